/*
 * Turns a caught Throwable and the last object in use into a crash report streamed through
 * BlackBox. SetContext must run first, because it fills static fields that RetrieveKey and
 * StartStream read, so every instance shares one context. StartStream writes the marker "JAVA" and
 * four fixed bytes, then three groups (Key, Process, SysInfo), each a header followed by its
 * values. It advances the progress step between sections.
 */
package BlackBox;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;

public class DRJava implements DRModule
{
	static java.lang.Throwable m_err = null;
	static java.lang.Object m_target = null;
	static ByteArrayOutputStream m_ods = null;
	public void SetContext(java.lang.Throwable err, java.lang.Object objectLast, ByteArrayOutputStream ods)
	{
		m_err = err;
		m_target = objectLast;
		m_ods = ods;
	}

	public boolean RetrieveKey(String keys[])
	{
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);

		m_err.printStackTrace(pw);
		String s = sw.getBuffer().toString();

		// Splitting on newlines and tabs makes the first token the exception's own line and the
		// second the top stack frame, such as "at Demo.run(Demo.java:12)".
		StringTokenizer st = new StringTokenizer(s, "\n\t");
		st.nextToken();

		s = st.nextToken();

		// Skips the leading "at " and cuts at the first dot, so the frame above gives
		// "Demo.class"; for a class inside a package only the first package segment is kept.
		keys[BlackBox.KEY_APP] = s.substring(3, s.indexOf('.')) + ".class";
		// Cuts at the closing paren: "(Cls.java:12)" gives "Cls.java:12".
		keys[BlackBox.KEY_ADDR] = s.substring(s.indexOf('(') + 1, s.indexOf(')'));
		// The Throwable instance's hashCode, written in hex.
		keys[BlackBox.KEY_CCS] = Integer.toHexString(m_err.hashCode());
		keys[BlackBox.KEY_VER] = "1.0.0.0";

		// Class.toString, so the value reads like "class java.lang.NullPointerException".
		keys[BlackBox.KEY_XCPT] = m_err.getClass().toString();


		return true;
	}

	public boolean Stop()
	{	
		return true;
	}

	public boolean StartStream(Object o)
	{
		BlackBox bb = (BlackBox)o;
		bb.ProgStepIt();

		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);

		m_err.printStackTrace(pw);
		String sCallStack = sw.getBuffer().toString();
		
		bb.Stream("JAVA".getBytes());
		byte rgJunk[] = {1, 0, 1, 0};
		bb.Stream(rgJunk);

		bb.ProgStepIt();

		String rgKey[] = new String[BlackBox.KEY_MAX];
		this.RetrieveKey(rgKey);


		// The int after a group name is the number of WriteValue calls that follow it: three here,
		// three for Process, one for SysInfo.
		WriteGroup(bb, "Key", 3);
		WriteValue(bb, "Application", rgKey[BlackBox.KEY_APP] + ":" + rgKey[BlackBox.KEY_VER] + ":" + rgKey[BlackBox.KEY_CCS]);
		WriteValue(bb, "Exception Address", rgKey[BlackBox.KEY_ADDR]);
		WriteValue(bb, "Exception Code", rgKey[BlackBox.KEY_XCPT]);
		
		bb.ProgStepIt();

		Field rgf[]; String s = "";
		try
		{
			// getFields lists public fields only, and final ones are skipped below. Any exception,
			// such as a null target, replaces the whole text with the fallback.
			rgf = (m_target.getClass()).getFields();

			s += m_target.toString() + "\n";

			for (int i = 0; i < rgf.length; ++i)
			{
				if (!Modifier.isFinal(rgf[i].getModifiers()))
				{
					// Each line holds the field name, its modifier bits as a number, and its
					// current value.
					s += "\t" + rgf[i].getName() + "(" + rgf[i].getModifiers()
						+ ")\t" + rgf[i].get(m_target) + "\n";
				}
			}
		}
		catch (Exception e)
		{
			s = "\tNo state available.";
		}

		bb.ProgStepIt();

		WriteGroup(bb, "Process", 3);
		WriteValue(bb, "Callstack", sCallStack);
		WriteValue(bb, "Objects", s);

		WriteValue(bb, "Events", m_ods.toString());

		// SysInfo
		bb.ProgStepIt();

		WriteGroup(bb, "SysInfo", 1);
		s = "";
		try
		{
			Properties prop = System.getProperties();			
			Enumeration e = prop.propertyNames();

			while (e.hasMoreElements())
			{
				String key = (String) e.nextElement();
				String value = System.getProperty(key);

				s += "\t" + key + "\t\t: " + value + "\n";
			}
		}
		catch (Exception e)
		{
		}


		WriteValue(bb, "Properties", s);


		return true;
	}

	private boolean WriteGroup(BlackBox bb, String name, int type)
	{
		byte _type[] = {0};
		System.out.println("\n" + name);
		// Record layout: the name's bytes, one zero byte, then a 4-byte big-endian int.
		bb.Stream(name.getBytes()); bb.Stream(_type); bb.Stream(IntToBytes(type));

		return true;
	}

	private boolean WriteValue(BlackBox bb, String name, byte data[])
	{
		byte rgType[] = {0};

		bb.Stream(name.getBytes()); bb.Stream(rgType);
		bb.Stream(IntToBytes(data.length));
		bb.Stream(data);

		System.out.println(name + ": " + data);

		return true;
	}

	private boolean WriteValue(BlackBox bb, String name, String sz)
	{
		byte rgType[] = {0};
		byte byData[] = sz.getBytes();

		bb.Stream(name.getBytes()); bb.Stream(rgType);
		// length prefix must count the encoded bytes that follow
		bb.Stream(IntToBytes(byData.length));
		bb.Stream(byData);

		System.out.println(name + ": " + sz);

		return true;
	}
	/**
	 * Big-endian: 300 (0x12C) gives {0, 0, 1, 44}. The byte cast keeps only the low 8 bits of each
	 * shifted value, so negative numbers also encode byte by byte.
	 */
	private byte[] IntToBytes(int i)
	{
		byte ret[] = new byte[4];

		ret[0] = (byte)((i & 0xFF000000) >> 24);
		ret[1] = (byte)((i & 0x00FF0000) >> 16);
		ret[2] = (byte)((i & 0x0000FF00) >> 8);
		ret[3] = (byte)(i & 0x000000FF);

		return ret;
	}

	public String GetCompanyURL()
	{
		return "";
	}

	public String GetCompany()
	{
		return "";
	}
	
	public int m_nisse = -1;
	public static int m_stina = -1;

	static
	{
		m_stina = 1;
	}

	public DRJava()
	{
		m_nisse = 1;
	}
}
