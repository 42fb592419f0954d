/*
 * Declares host services: error logging, GUI availability, system and application information,
 * crash registration, ApplyHotFix and temp file names. The int[] and String[] parameters carry
 * results back to the caller; PlatformJava writes into element 0 of its arrays. The APID_
 * constants are numeric identifiers declared alongside.
 */
package BlackBox;

public interface Platform
{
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

	boolean WriteErrorLog(String szMsg);

	boolean IsGUIAvailable();

	boolean GetSystemInformation(int[] RAM_Free,
										  int[] RAM_Total,
										  int[] Virtual_Free,
										  int[] Virtual_Total,
										  int[] Disk_Free,
										  int[] ResourcePercentage);

	boolean GetApplicationInformation(String szModule,
		String[] wzKey,
		int[] dwFlags);

	boolean QueryRegisterCrash(String szModule);

	boolean ApplyHotFix(String wzFileName);

	String GetTempFileName();
	
}
