/*
 * Keeps a small in-memory log of checkpoints and failed assertions, captures System.err into it,
 * and passes a caught throwable and that log to the crash-reporting classes. The constructor
 * creates a companion object whose class name is "_" plus the wrapped object's class name, puts
 * the wrapped object in its public field "that", and calls init. The buffer, start time and module
 * name are static, so every BB instance shares them, and ODS does nothing until init has run.
 */
package BlackBox;

import java.awt.Frame;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Date;

public class BB
{
	protected Object m_this;
		
	protected static ByteArrayOutputStream	m_sw		= null;
	protected static long					m_started	= -1;
	protected static String					m_name		= null;
	
	private static void ODS(String typ, String text, String assemblyLine, int cMax)
	{
		if (m_sw == null)
			return;
		
		try
		{
			String msg = typ + 
						"at " + ((new Date().getTime() - m_started) / 1000) + "s - " +
						text + "\n";
				
			m_sw.write(msg.getBytes());
		}
		catch (Throwable e)
		{
		}
		finally
		{
			int dwSize = 4096;
			// When fewer than 256 of 4096 bytes remain, the oldest 256 bytes are dropped: a size
			// of 3900 leaves 196 free, so bytes 256 to 3899 are kept and the size becomes 3644.
			if ((dwSize - m_sw.size()) < 256)
			{
				byte[] b = m_sw.toByteArray();
				m_sw.reset();
				for (int i = 256; i < b.length; i++)
					m_sw.write(b[i]);
			}
		}
	}

	public void assertMsg(Object sw, boolean e, String msg) { Assert(sw, e, msg); }

	public void assert_(Object sw, boolean e) { Assert(sw, e); }
	public static void Assert(Object sw, boolean e)
	{
		if (e != true)
			ODS("Assert", "", "file", 0);
	}

	public static void Assert(Object sw, boolean e, String msg)
	{
		if (e != true)
			ODS("Assert", msg, "file", 0);
	}

	public void checkpoint(Object sw, String msg) { Checkpoint(sw, msg); }
	public static void Checkpoint(Object sw, String msg) { ODS("Checkpoint", msg, "file", 0); }

	public BB(Object that)
	{
		try {
			// Any failure here is swallowed, so m_this stays null, init is skipped and logging
			// stays a no-op.
			m_this = Class.forName("_" + that.getClass().getName()).newInstance();
			m_started = ((new Date()).getTime());
			m_this.getClass().getField("that").set(m_this, that);
			init(that.getClass().getName() + ".class");		
		}
		catch (Throwable e) { }
	}

	protected void HandleCrash(Throwable e) { HandleCrash(e, m_this); }
	protected static void HandleCrash(Throwable e, Object that)
	{
		try {
			BlackBox bbox = (BlackBox)Class.forName("BlackBox.BlackBox").newInstance();
			((DRJava)Class.forName("BlackBox.DRJava").newInstance()).SetContext(e, that, m_sw);
			BlackBox.HandleCrash(m_name, "BlackBox.PlatformJava");
		}
		catch (Throwable b)
		{
			MessageBox.Show(new Frame(), "An internal error occurred while reporting" + "\n" + "the crash to the Crash Recovery Server.", "BBox", 0x00);
			b.printStackTrace();
		}
	}
		
	public void init( String szModule)
	{
		m_sw =	new ByteArrayOutputStream(4096);
		m_name = szModule;
		System.setErr(new PrintStream(m_sw, true));
	}
}
