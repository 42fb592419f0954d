package BlackBox;

public interface Platform
{
	/**
	 * Fixed ids 0 through 10; their values stay unique.
	 */
	final static int APID_AGENT = 0;
	final static int APID_MODULE = 1;
	final static int APID_SMTP = 2;
	final static int APID_SMTP_USER = 3;
	final static int APID_HTTP = 4;

	final static int APID_HTTP_USER = 5;

	final static int APID_HTTP_TYPE = 6;
	final static int APID_HTTP_CONFIG = 7;

	final static int APID_KB = 8;
	final static int APID_BUGS = 9;
    final static int APID_BASEURL = 10;

	/**
	 * Returns false if the log write fails.
	 */
	boolean WriteErrorLog(String szMsg);

	boolean IsGUIAvailable();

	/**
	 * Each array is an out-parameter; the value goes in element 0.
	 */
	boolean GetSystemInformation(int[] ant_cpu,
										  int[] memory_in_percent,
										  int[] ms_current_uptime,
										  int[] os_major,
										  int[] os_minor,
										  int[] os_build);

	boolean GetApplicationInformation(String szKey,
		String[] modulename,
		int[] moduleaddress);

	boolean QueryRegisterCrash(String szUrl);

	boolean ApplyHotFix(String szHotFixId);

	String GetTempFileName();
	
}
