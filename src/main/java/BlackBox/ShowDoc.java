/*
 * Opens a URL in an external browser on a new thread. It tries iexplore first and netscape only if
 * starting iexplore throws, and it ignores a second failure.
 */
package BlackBox;

public class ShowDoc implements Runnable
{
	
	String m_url = null;

	// constructor
	public ShowDoc(String url)
	{
		m_url = url;
	}
	


	// static methods
	static void Show(String url) {
		new Thread(new ShowDoc(url)).start();
	}

	public void run() {
		// launch iexplore, falling back to netscape
		Runtime rt = Runtime.getRuntime();
		try {
			rt.exec(new String[] { "iexplore", m_url });
		} catch (Exception ex1) {
			try	{
				rt.exec(new String[] { "netscape", m_url });
			} catch (Exception ex2) {
			}
		}
	}
	


}
