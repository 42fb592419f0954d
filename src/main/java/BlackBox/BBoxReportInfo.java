/*
 * Holds name, email and description strings, each starting out empty.
 */
package BlackBox;

public class BBoxReportInfo {
	public String m_wzName;
	public String m_wzEmail;
	public String m_wzDesc;
	
	public BBoxReportInfo() {
		m_wzName = new String("");
		m_wzEmail = new String("");
		m_wzDesc = new String("");		
	}
}
