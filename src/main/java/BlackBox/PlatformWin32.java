/*
 * Wraps the native beacon library behind the Platform interface. The constructor tries to load the
 * library and records the outcome in the static m_libLoaded flag. Every wrapper except
 * GetTempFileName checks that flag before calling into the nested stub class, and returns false
 * without touching native code when the library is missing. GetTempFileName uses no native code
 * and returns a fixed path.
 */
package BlackBox;

public class PlatformWin32 implements Platform {

	public boolean WriteErrorLog(String log) {
		if (m_libLoaded && PlatformWin32Stubs.WriteErrorLog(log))
			return true;
		else return false;
	}

	// methods inherited from Platform
	public boolean IsGUIAvailable() { 
		if (m_libLoaded && PlatformWin32Stubs.IsGUIAvailable())
				return true;
		else return false;
	}

	public boolean GetSystemInformation(int[] RAM_Free, 
										int[] RAM_Total, 
										int[] Virtual_Free, 
										int[] Virtual_Total,
										int[] Disk_Free, 
										int[] ResourcePercentage) {
		// The arrays are passed to native code as they are, so anything it writes into them is
		// visible in the caller's arrays.
		if (m_libLoaded && PlatformWin32Stubs.GetSystemInformation(
											RAM_Free,
											RAM_Total,
											Virtual_Free,
											Virtual_Total,
											Disk_Free,
											ResourcePercentage))
			return true;
		else return false;
	}

	public boolean GetApplicationInformation(String szModule,
											String[] wzKey,
											int[] dwFlags) {

		if (m_libLoaded && PlatformWin32Stubs.GetApplicationInformation(
											szModule, wzKey, dwFlags))
			return true;
		else return false;
	}

	public boolean QueryRegisterCrash(String szModule) {
		if (m_libLoaded && PlatformWin32Stubs.QueryRegisterCrash(szModule))
			return true;
		else return false;
	}

	public boolean ApplyHotFix(String wzFileName) {
		if (m_libLoaded && PlatformWin32Stubs.ApplyHotFix(wzFileName))
			return true;
		else return false;
	}

 	public String GetTempFileName() {
 		return new String("C:\\temp\\hot.fix");
 	}



	// constructor
	public PlatformWin32() { 
		try {
			// When the library cannot be found, loadLibrary throws UnsatisfiedLinkError, which is
			// an Error rather than an Exception; that is why there is a second catch clause.
			System.loadLibrary("beacon"); 
			m_libLoaded = true; 
		} catch (Exception e) { 
			m_libLoaded = false; 
			System.out.println("Error - PlatformWin32: Beacon was not loaded."); 
		} catch (Error e) { 
			m_libLoaded = false; 
			System.out.println("Error: Beacon was not loaded."); 
		} 
	}




/**
 * The flag is static, so a successful load serves all instances. A later construction whose load
 * fails sets it back to false for every instance.
 */
public static boolean m_libLoaded = false;
static class PlatformWin32Stubs {

	public native static boolean WriteErrorLog(String log);

	public native static boolean IsGUIAvailable();
	
	public native static boolean GetSystemInformation(
										int[] RAM_Free, 
										int[] RAM_Total, 
										int[] Virtual_Free, 
										int[] Virtual_Total,
										int[] Disk_Free, 
										int[] ResourcePercentage);

	public native static boolean GetApplicationInformation(
										String szModule,
										String[] wzKey,
										int[] dwFlags);

	public native static boolean QueryRegisterCrash(String szModule);

	public native static boolean ApplyHotFix(String wzFileName);

}




}
