package BlackBox;

public class PlatformJava extends PlatformWin32
{
	public boolean GetSystemInformation(int[] ant_cpu,
		int[] memory_in_percent,
		int[] ms_current_uptime,
		int[] os_major,
		int[] os_minor,
		int[] os_build)
	{
		// The base values are kept only if the base call succeeds; the memory slots are then
		// overwritten.
		if (!super.GetSystemInformation(ant_cpu, memory_in_percent, ms_current_uptime, os_major, os_minor, os_build)) return false;
	
		Runtime runtime = Runtime.getRuntime();

		// Slot names don't match their contents: ant_cpu gets free heap in KiB, and
		// memory_in_percent gets total heap in KiB.
		ant_cpu[0] = (int)(runtime.freeMemory() / 1024);			// free mem (kBytes)
		memory_in_percent[0] = (int)(runtime.totalMemory() / 1024);		// total mem (kBytes)

		return true;
	}
}
