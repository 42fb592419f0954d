/*
 * Implements DRModule by forwarding each call to native methods of the "beacon" library, which the
 * constructor tries to load. Until a load succeeds, each method returns false or an empty string
 * instead of calling native code.
 */
package BlackBox;

public class DRWin32 implements DRModule
{
	/**
	 * Static, so every instance sees the outcome of the latest construction; a failed load in a
	 * new instance clears the flag for all of them.
	 */
	static public boolean m_libLoaded = false;
	
	static class DRWin32Stubs
	{
		public static native boolean RetrieveKey(String rgsz[]);	
		public static native boolean StartStream(Object o);	
		public static native boolean Stop();
		public static native String GetCompany();
		public static native String GetCompanyURL();
	}


	public String GetCompanyURL()
	{
		if (m_libLoaded) return DRWin32Stubs.GetCompanyURL();
		return "";
	}

	public boolean RetrieveKey(String rgsz[])
	{
		if (!m_libLoaded || !DRWin32Stubs.RetrieveKey(rgsz)) return false;
		return true;
	}

	public DRWin32()
	{
		
		try
		{
			System.loadLibrary("beacon");

			m_libLoaded = true;
		}	
		catch (Exception e)
		{
			m_libLoaded = false;
			
			System.out.println("Error - DRWin32: Beacon was not loaded.");
		}
		catch (Error e)
		{
			// System.loadLibrary reports a missing library as an Error (UnsatisfiedLinkError),
			// which this second handler catches.
			m_libLoaded = false;
			
			System.out.println("Error: Beacon was not loaded.");
		}
	}

	public boolean Stop()
	{
		if (!m_libLoaded || !DRWin32Stubs.Stop()) return false;
		return true;
	}

	public boolean StartStream(Object o)
	{
		if (!m_libLoaded || !DRWin32Stubs.StartStream(o)) return false;
		return true;
	}

	public String GetCompany()
	{
		if (m_libLoaded) return DRWin32Stubs.GetCompany();
		return "";
	}
}
