/*
 * Drives crash reporting for a named module. It loads a Platform to look up where reports go,
 * builds settings and a CSC, and then either registers the crash quietly in service mode or shows
 * a Wizard to the user. Start must run first, because the streaming and progress methods forward
 * to m_csc and w, which only Start creates. A DRModule agent writes report data back through
 * BeginGroup, BeginValue and Stream. These go to whichever CSC output mode (HTTP, SMTP or file)
 * was set before StartStream.
 */
package BlackBox;

import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.io.File;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;

public class BlackBox
{
	/**
	 * Values read from the platform's info; in Start only BBOX_SERVICE_QUERY changes the path
	 * taken, and BBOX_QUERY_USER is forced when lookup fails.
	 */
	public static final int BBOX_QUERY_USER     = 1;
	public static final int BBOX_QUIET			= 2;
	public static final int BBOX_SERVICE_QUERY	= 3;
	
	/**
	 * Indices into the key array filled by DRModule.RetrieveKey; KEY_MAX is its length.
	 */
	public static final int KEY_APP  = 0;
	public static final int KEY_XCPT = 1;
	public static final int KEY_ADDR = 2;
	public static final int KEY_CCS  = 3;
	public static final int KEY_VER  = 4;
	public static final int KEY_MAX  = 5;
	
	DRModule bboxAgent;
	CSC m_csc = null;
	
	Frame parentFrame = new Frame("Crash Recovery Agent");
	String wzBase;
	Wizard w;

	public static void main(String[] argv)
	{
		// Expects the module name and then the platform class name; with fewer than two arguments
		// this throws before anything runs.
		HandleCrash(argv[0], argv[1]);
		// the hidden parent frame keeps the process alive otherwise
		System.exit(0);
	}

	public BlackBox()
	{
	}

	public String getCompany() { return bboxAgent.GetCompany(); }
	public String getCompanyURL() { return bboxAgent.GetCompanyURL(); }

	public boolean Start(String szModule, String szPlatformClass)
	{
		ods("Crash: " + szModule + " on " + szPlatformClass);

		try
		{
			Platform platform;
			// An unknown class or a failed instantiation falls back to PlatformJava.
			try { platform = (Platform)Class.forName(szPlatformClass).newInstance(); }
			catch (Exception e) { platform = new PlatformJava(); }

			// Sized so APID_BASEURL is the last index; info is a one-element out-parameter for the
			// flags.
			String wzKey[] = new String[Platform.APID_BASEURL+1];
			int[] info = new int[1]; info[0] = 0;
			boolean fKnown = platform.GetApplicationInformation(szModule, wzKey, info);
			ods("GAI: " + fKnown);
			// If lookup fails, the user is told and fixed defaults fill the keys. APID_AGENT and
			// APID_BASEURL stay null, so the agent load below falls back to DRJava and wzBase is
			// null.
			if (fKnown != true)
			{
				MessageBox.Show(new Frame(), "Internal error: Failed to determine where to" + "\n" + "forward crash report for application " + szModule, "Crash Recovery Agent", MessageBox.MB_OK);
				wzKey[Platform.APID_SMTP] = "linux";
				wzKey[Platform.APID_SMTP_USER] = "bbox";
				wzKey[Platform.APID_KB] = "bbox_kb";
				wzKey[Platform.APID_BUGS] = "bbox_bugs";
				wzKey[Platform.APID_HTTP] = "linux/Aims";
				wzKey[Platform.APID_HTTP_TYPE] = "MySQL";
				wzKey[Platform.APID_HTTP_CONFIG] = "";
				info[0] = BBOX_QUERY_USER;
			}

			int dwFlags = info[0];

			bboxAgent = null;
			// Any failure, including a null class name, prints the trace and uses DRJava.
			try { bboxAgent = (DRModule)Class.forName(wzKey[Platform.APID_AGENT]).newInstance(); }
			catch (Throwable e) { e.printStackTrace(); bboxAgent = new DRJava(); }

			BBoxSettings bboxSettings = new BBoxSettings(wzKey[Platform.APID_SMTP], wzKey[Platform.APID_SMTP_USER], wzKey[Platform.APID_KB], wzKey[Platform.APID_BUGS], wzKey[Platform.APID_HTTP], wzKey[Platform.APID_HTTP_TYPE], wzKey[Platform.APID_HTTP_CONFIG]);

			wzBase = wzKey[Platform.APID_BASEURL];

			m_csc = new CSC(bboxSettings);

			boolean fServiceMode = dwFlags == BBOX_SERVICE_QUERY;
			
			// The platform can decline registration. Start returns true on this and every other
			// path, even after an internal error.
			if (platform.QueryRegisterCrash(szModule) != true)
				return true;
			
			if (fServiceMode == true)
				RegisterServiceCrash(bboxAgent, parentFrame, platform, bboxSettings);
			else
			{
				// The result is ignored, so a low-resource warning never stops the wizard.
				CheckMemoryStatus(platform, parentFrame, wzBase);

				// A missing resource yields a null stream, and the resulting exception is
				// swallowed, so the frame keeps its default icon.
				try (InputStream is = getClass().getResourceAsStream("bbox_icon.gif"))
				{
					Toolkit tk = Toolkit.getDefaultToolkit();
					byte[] b = is.readAllBytes();
					Image icon = tk.createImage(b);
					parentFrame.setIconImage(icon);
				}
				catch (Exception e) { }
				parentFrame.setLocation(-32,-100);
				parentFrame.setVisible(true);

				w = new Wizard(parentFrame, this, bboxAgent, platform, m_csc);
				w.show();
			}
				return true;
			}
		catch (Throwable e)
		{
			// Shows the exception and its full stack trace to the user instead of letting it
			// escape.
			ods("***** Internal Error: " + e);
			StringWriter s = new StringWriter();
			e.printStackTrace(new PrintWriter(s));
			String ss = s.getBuffer().toString();
			MessageBox.Show(new Frame(), "An internal error occured in the Crash Recovery Agent" + "\n" + " " + "\n" + e + "\n" + ss + "end.", "Crash Recovery Agent", MessageBox.MB_OK | MessageBox.MB_ICONERROR);
		}
		return true;
	}

	/**
	 * Re-checks registration with the agent's own application key and tries HTTP first. Only when
	 * HTTP returns false does it fall back to mail, and an error-log entry is written if mail
	 * succeeds.
	 */
	private boolean RegisterServiceCrash(DRModule a, Frame frame, Platform platform, BBoxSettings bboxSettings)
	{
		String[] key = new String[KEY_MAX];
		a.RetrieveKey(key);

		if (platform.QueryRegisterCrash(key[KEY_APP]) != true)
			return true;

		if (SendByHttp(a, platform, frame, bboxSettings, key, false, true) != true)
		{
			if (SendByMail(a, frame, bboxSettings, key) == true)
				platform.WriteErrorLog("Crash in module " + key[KEY_APP] + ". This is a new bug. A bug report has been registered.");
		}
		
		return true;
	}

	private boolean CheckMemoryStatus(Platform platform, Frame frame, String wzBase)
	{
		int[] RAM_Free = new int[1];
		int[] RAM_Total = new int[1];
		int[] Virtual_Free = new int[1];
		int[] Virtual_Total = new int[1];
		int[] ResourcePercentage = new int[1];
		int[] Disk_Free = new int[1];

		// Warns when free RAM or free virtual memory is under one twentieth of the total, or disk
		// space is under 32768 units. With RAM_Total 1000 and RAM_Free 49, 980 < 1000 triggers it.
		// The message divides by 1024 and prints MB, so 32768 shows as 32 MB.
		if (platform.GetSystemInformation(RAM_Free, RAM_Total, Virtual_Free, Virtual_Total, Disk_Free, ResourcePercentage) &&
			((RAM_Free[0] * 20) < RAM_Total[0] || (Virtual_Free[0] * 20) < Virtual_Total[0] || Disk_Free[0] < (1024*32)))
		{
			if (MessageBox.Show(frame, "Your computer may be behaving erratic because" + "\n" + "memory and/or disk space has been exhausted." + "\n" + " " + "\n" +
									"(There is " + (Virtual_Free[0]/1024) + " MB virtual memory left, and " + (Disk_Free[0]/1024) + " MB" + "\n" + "of free space remains on your system disk.)" + "\n" +
									" " + "\n" + "Would you like to learn how to prevent this from" + "\n" + "happening again?", "Crash Recovery Agent", MessageBox.MB_YESNO | MessageBox.MB_ICONQUESTION) == MessageBox.IDYES)
				ShowDoc.Show(wzBase + "lowspace.html");

			return false;
		}
		return true;
	}

	/**
	 * Queries the server with the crash key. Result 1 returns false so the caller can fall back.
	 * Result 0 is a new bug: report info is gathered and streamed. Result -1 is a known bug: in
	 * service mode it is logged, otherwise the bug page or a patch is offered. Any other result
	 * also returns false.
	 */
	private boolean SendByHttp(DRModule a, Platform platform, Frame frame, BBoxSettings bboxSettings, String[] key, boolean fSilent, boolean fServiceMode)
	{
		boolean ret = false;
		int[] dwBugId = new int[1];
		int[] dwPatch = new int[1];
		int[] dwMsg = new int[1];

		// The do/while(false) block lets any failed step break straight to the return with ret
		// still false.
		do
		{
			if (m_csc.SetHttpMode() != true)
				break;

			ret = false;
			int fHandleResult = m_csc.BBoxQuery(key, dwBugId, dwPatch, dwMsg);

			if (fHandleResult == 1)
				ret = false;			
			else if (fHandleResult == 0)
			{
				if (m_csc.GetReportInfo(frame) != true) break;
				if (m_csc.BboxBeginStream(key) != true) break;

				a.StartStream(this);
				m_csc.StreamUserInfo();
				m_csc.BboxEndStream();

				if (fServiceMode == true)
				{
					platform.WriteErrorLog("Crash in module " + key[KEY_APP] + ". This is a new bug. A bug report has been registered.");
				}
				ret = true;
			}
			else
				if (fServiceMode == false && fHandleResult == -1)
				{
					if (fSilent != true)
					{
						if (MessageBox.Show(frame, "This is a known bug. Would you like to view\n" +
							"more info about this problem and possibly\n" +
							"download a patch to fix it?", "Crash Recovery Agent", MessageBox.MB_YESNO | MessageBox.MB_ICONQUESTION) == MessageBox.IDYES)
								m_csc.BboxGet(dwBugId[0], null);
					}
					else
						if (dwPatch[0] != -1)
						{
							// The countdown sets the result to IDOK after 60 seconds, so
							// BboxGetPatch runs unless the user cancels first.
							if (new ApplyDelayDlg(frame, 60*1000).getSelected() == MessageBox.IDOK)
								m_csc.BboxGetPatch(dwPatch[0]);
						}
						else
							m_csc.BboxGet(dwBugId[0], null);

					ret = true;
				}
				else
					if (fHandleResult == -1)
					{
						platform.WriteErrorLog("Crash in module " + key[KEY_APP] + ". This is a known bug. Check out http://" + m_csc.getWebServer() + " for more information about patches etc.");
						ret = true;
					}
		} while (false);

		return ret;
	}
	
	/**
	 * Switches the CSC to HTTP. If a hot fix is reported, it downloads it to a platform temp file
	 * and has the platform apply it.
	 */
	private boolean CheckForHotFix(Platform platform, boolean fSilent, String[] wzKey)
	{
		boolean ret = false;
		do
		{
			if (m_csc.SetHttpMode() != true)
				break;

			if (m_csc.QueryHotFix())
			{
				String wzFileName = platform.GetTempFileName();
				m_csc.DownloadHotFix(wzFileName);
				platform.ApplyHotFix(wzFileName);
				ret = true;
			}
		} while (false);

		return ret;
	}
	

	private boolean SendByMail(DRModule a, Frame frame, BBoxSettings bboxSettings, String[] key)
	{
		boolean ret = false;
		do
		{
			if (m_csc.SetSmtpMode() != true)
				break;
			if (m_csc.GetReportInfo(frame) != true)
				break;

			if (m_csc.BboxBeginStream(key) != true)
				break;

			// The agent calls back into BeginGroup, BeginValue and Stream, which reach m_csc in
			// the mode just set. The order is: mode, begin, agent data, user info, end.
			a.StartStream(this);
			m_csc.StreamUserInfo();
			m_csc.BboxEndStream();
				ret=true;
		} while (false);
	
		return ret;
	}

	
	public boolean BeginGroup(byte[] data, int length)
	{
		return m_csc.BeginGroup(data, length);
	}

	public boolean BeginValue(byte[] data, int ntype)
	{
		return m_csc.BeginValue(data, ntype);
	}

	public boolean Stream(byte[] data)
	{
		return m_csc.Stream(data, data.length);
	}

	/**
	 * Passes n as the length, while the one-argument form above passes the whole array's length.
	 */
	public boolean Stream(byte[] data, int n)
	{
		return m_csc.Stream(data, n);
	}

	/**
	 * The progress methods need the Wizard built on the interactive path; w is null in service
	 * mode.
	 */
	public boolean ProgSetRange( int n ) 
	{
		return w.ProgSetRange  (n); 
	}
	
	public boolean ProgSetPos  ( int n ) 
	{
		return w.ProgSetPos  ( n ); 
	}
	
	public boolean ProgStepIt  (       ) 
	{
		return w.ProgStepIt  (   ); 
	}
	
	public int ProgGetRange(             ) 
	{
		return w.ProgGetRange(     ); 
	}
	
	public int ProgGetPos  (             ) 
	{
		return w.ProgGetPos  (     ); 
	}

	public void ProgSetText( String wz ) 
	{
		w.ProgSetText( wz);
	}

	public boolean SaveToDisk(DRModule a, Frame wndRef, String[] key)
	{
		File f = null;
		FileDialog fd = null;
		boolean ret = false;
		do
		{
			fd = new FileDialog(wndRef);
			fd.setFile("Crash.crf");
			fd.setMode(FileDialog.SAVE);

			// default to 300 X 200 size if zero size
			Rectangle    center_rect = fd.getBounds();
			// A dialog that is not yet sized reports 0x0, so 300x200 is assumed for placement.
			if( center_rect.width == 0 && center_rect.height == 0 )
			{   center_rect.width   = 300;
				center_rect.height  = 200;
			}

			// place the dialog towards the upper left of the screen
			Dimension screen_dim = fd.getToolkit().getScreenSize();

			// For a 1920x1080 screen and a 300x200 dialog this gives (405, 220).
			fd.setLocation(((screen_dim.width - center_rect.width) / 4),
                                       ((screen_dim.height - center_rect.height) / 4));

			fd.show();
			String wzFile;
			// A cancelled dialog returns null, which ends here with false.
			if ((wzFile = fd.getFile()) != null)
			{
				ods("Got file name: " + wzFile);

				// "Crash" becomes "Crash.crf", while any name already containing ".crf" anywhere
				// is kept as typed.
				if (wzFile.indexOf(".crf") < 0)
					wzFile += ".crf";

				f = new File(fd.getDirectory(), wzFile);
			} else break;

			// A file that does not exist yet passes; only an existing read-only file stops the
			// save.
			if (f.exists() && !f.canWrite())
			{
				ods("Can not write to file");
				break;
			}

			ods("Got file handle");
		
			try
			{
				if (m_csc.SetFileMode(f) != true)
				{
					ods("Failed to set file mode");
					break;
				}

				m_csc.BboxBeginStream(key);
				ods("Start stream");
				a.StartStream(this);
				ods("Stop stream");
				// The agent is stopped after streaming and before the user info is appended.
				a.Stop();
				m_csc.StreamUserInfo();
				ods("End Stream");
				m_csc.BboxEndStream();
				ret = true;
			} catch (Exception e)
			{
				ods("Error: " + e);
				break;
			}
		} while (false);
	
		return ret; 
	}



	/**
	 * Writes the report to a fixed file in the user's home, re-enables the wizard buttons, then
	 * runs the file path as a command and waits for it. If that throws, it offers the analyzer
	 * download and retries once after the user confirms installation. It returns true once the
	 * report is written, whether or not viewing works.
	 */
	public boolean ViewCrashReport(DRModule a, Frame frame, String[] key)
	{
		//created a temp file for viewing, so the user does not create.crf file
		File f = null;
		Process p;
		boolean ret = false;
		do
		{
			// The fixed name means each view overwrites the last one; the file is deleted only
			// after the viewer process exits.
			f = new File(System.getProperty("user.home"), "_tmpcrashfile.crf");

			if (f.exists() && !f.canWrite())
			{
				ods("Can not write to file");
				break;
			}

			ods("Got file handle");
	
			try
			{
				if (m_csc.SetFileMode(f) != true)
				{
					ods("Failed to set file mode");
					break;
				}
				m_csc.BboxBeginStream(key);
				ods("Start stream");
				a.StartStream(this);
				ods("Stop stream");
				a.Stop();
				m_csc.StreamUserInfo();
				ods("End Stream");
				m_csc.BboxEndStream();
			} catch (Exception e)
			{
				ods("Error: " + e);
				break;
			}
			
			ret = true;
			try
			{
				w.m_btnInfo.setEnabled(true);
				w.m_btnBack.setEnabled(true);
				w.m_btnNext.setEnabled(true);
				w.ProgStop();
				w.wizardIdle();

				p = Runtime.getRuntime().exec(f.getAbsolutePath());
				p.waitFor();
				f.delete();
			} catch (Exception e)
			{
				if (MessageBox.Show(new Frame(), "You need the crash report viewer tool." + "\n" + "Click \"Ok\" to download it from:" + "\n" + "\"" + w.AnalyzerURL + "\".", "Crash Report Agent", MessageBox.MB_OKCANCEL | MessageBox.MB_ICONINFORMATION) == MessageBox.IDOK)
				{
					CSC.ShowDocument(w.AnalyzerURL);
					if (MessageBox.Show(new Frame(), "Click \"Ok\" when installation has completed.", "Crash Report Agent", MessageBox.MB_OK | MessageBox.MB_ICONINFORMATION) == MessageBox.IDOK)
					{
						try
						{
							p = Runtime.getRuntime().exec(f.getAbsolutePath());
							p.waitFor();
							f.delete();
						} catch (Exception ex)
						{
							MessageBox.Show(new Frame(), "An error occured. The crash report file could not be viewed" + "\n" + "Try to save the file to disk and open the file in the viewer.", "Crash Report Agent", MessageBox.MB_OK | MessageBox.MB_ICONINFORMATION);
						}
					}
				}
			}

		} while (false);

		return ret; 
	}

	/**
	 * Each call builds a fresh instance, so no state carries over between crashes.
	 */
	static public boolean HandleCrash(String szModule, String szPlatformClass)
	{
		return (new BlackBox()).Start(szModule, szPlatformClass);
	}

	public void ods(String sz)
	{
		// Goes to standard output, which BB.init leaves alone, since it only replaces System.err.
		System.out.println(sz);
	}


}
