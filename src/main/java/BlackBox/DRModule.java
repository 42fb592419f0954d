/*
 * Operations a crash-report module provides: key retrieval, report streaming, stopping and company
 * details.
 */
package BlackBox;

public interface DRModule
{	
	public abstract boolean RetrieveKey(java.lang.String keys[]);
	public abstract boolean StartStream(Object o);	
	public abstract boolean Stop();

	public abstract String GetCompany();
	public abstract String GetCompanyURL();
}
