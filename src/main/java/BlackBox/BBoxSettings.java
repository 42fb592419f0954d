/*
 * Holds mail, account, database and web server settings; a null or empty type becomes "ODBC" and a
 * null or empty config becomes "foo=bar;".
 */
package BlackBox;

public class BBoxSettings {
	String m_wzMailServer;
	String m_wzAccount;
	String m_wzDsn_kb;
	String m_wzDsn_bugs;
	String m_wzWebServer;
	String m_wzType;
	String m_wzConfig;
	
	public BBoxSettings(String wzMailServer, String wzAccount, String wzDsn_kb, String wzDsn_bugs, String wzWebServer, String wzType, String wzConfig) {
		m_wzMailServer = wzMailServer;
		m_wzAccount = wzAccount;
		m_wzDsn_kb = wzDsn_kb;
		m_wzDsn_bugs = wzDsn_bugs;
		m_wzWebServer = wzWebServer;
		m_wzType = (wzType != null && wzType.length() != 0)? wzType: "ODBC";
		m_wzConfig = (wzConfig != null && wzConfig.length() != 0)? wzConfig: "foo=bar;";
	}
}
