/*
 * Takes the inherited system figures and returns false if that call fails. Otherwise it replaces
 * free and total RAM with the JVM heap sizes in kilobytes.
 */
package BlackBox;

public class PlatformJava extends PlatformWin32
{
	public boolean GetSystemInformation(int[] RAM_Free,
		int[] RAM_Total,
		int[] Virtual_Free,
		int[] Virtual_Total,
		int[] Disk_Free,
		int[] ResourcePercentage)
	{
		if (!super.GetSystemInformation(RAM_Free, RAM_Total, Virtual_Free, Virtual_Total, Disk_Free, ResourcePercentage)) return false;
	
		Runtime runtime = Runtime.getRuntime();

		// Divides before the int cast: 268435456 bytes gives 262144.
		RAM_Free[0] = (int)(runtime.freeMemory() / 1024);			// free mem (kBytes)
		RAM_Total[0] = (int)(runtime.totalMemory() / 1024);		// total mem (kBytes)

		return true;
	}
}
