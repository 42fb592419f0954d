/*
 * Drives the report wizard end to end from a crash of the wrapped applet or from HandleCrash,
 * clicking its buttons through Gui and waiting on its state. Reports are checked where each
 * transport puts them: the server's data folder under the test's bugs name, a GreenMail SMTP
 * server, a saved file, and the preview file in user.home. The registry is rewritten before each
 * test and tearDown disposes every window left open.
 */
package BlackBox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;
import java.awt.Choice;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;

/**
 * The wizard's report jobs end to end, through BlackBox.Start with the beacon stand-in and the
 * crash server stand-in, driven by the wizard's own buttons.
 */
public class WizardTest
{
	@Rule
	public TestName m_name = new TestName();

	/**
	 * Folder under Gui.m_data where the server files this test's reports.
	 */
	String m_szBugs;

	@Before
	public void setUp() throws Exception
	{
		// a bugs DSN of the test's own, so every test starts from no known bug
		m_szBugs = m_name.getMethodName();
		Gui.Registry("bugs=bbox_bugs", "bugs=" + m_szBugs);
	}

	@After
	public void tearDown()
	{
		Gui.Close();
	}

	static void AssertReport(String szReport)
	{
		// Names every full report carries, plus the description sent when the test types none.
		for (String sz : new String[] { "Key", "Application", "Process", "Callstack", "SysInfo", "UserInfo", "<Enter description here!>" })
			assertTrue(sz, szReport.contains(sz));
	}

	@Test(timeout = 90000)
	public void unknownBugSentToWebServerThenKnownBugOpensArticle() throws Exception
	{
		Thread t = Gui.Crash();
		Wizard w = Gui.Wait(Wizard.class);
		Gui.ReportBug(w);
		Gui.Click(w, "Finish");
		Gui.WaitState(w, w.STEP5_Finish);
		Gui.Click(w, "Close");
		t.join();
		// The first report in an empty bugs folder gets id 1.
		AssertReport(Gui.Read(Gui.m_data.resolve(m_szBugs).resolve("1.crf")));

		t = Gui.Crash();
		w = Gui.Wait(Wizard.class);
		// The same crash is now listed in bugs.txt, so the query answers known and the wizard
		// moves to STEP3A.
		Gui.Click(w, "Next >");
		Gui.WaitState(w, w.STEP2_ServerQuery);
		Gui.Click(w, "Next >");
		Gui.WaitState(w, w.STEP3A_PatchProgram);
		Gui.Click(w, "Finish");
		Gui.WaitState(w, w.STEP5_Finish);
		Gui.Click(w, "Close");
		t.join();
		// The article address carries the encoded settings and id 1 from the first report.
		Gui.WaitBrowsed("http://localhost:" + Gui.Server() + "/bbox/article?kb=bbox_kb&bugs=" + m_szBugs + "&type=ODBC&config=foo%3Dbar%3B&id=1");
	}

	@Test(timeout = 90000)
	public void mailedReportReachesMailServer() throws Exception
	{
		int nPort = Gui.FreePort();
		GreenMail mail = new GreenMail(new ServerSetup(nPort, "localhost", ServerSetup.PROTOCOL_SMTP));
		mail.start();
		try
		{
			// Also points the mail server setting at GreenMail's free port.
			Gui.Registry("bugs=bbox_bugs", "bugs=" + m_szBugs, "localhost:3025", "localhost:" + nPort);
			Thread t = Gui.Crash();
			Wizard w = Gui.Wait(Wizard.class);
			Gui.ReportBug(w);
			((Choice)w.getPanelComponent(w.SelectWayChoiceIndex)).select("Mail data to: bbox@localhost");
			Gui.Click(w, "Finish");
			Gui.WaitState(w, w.STEP5_Finish);
			Gui.Click(w, "Close");
			t.join();

			MimeMessage rg[] = mail.getReceivedMessages();
			// Exactly one message, to the mail user, whose second body part holds the report.
			assertEquals(1, rg.length);
			assertEquals("bbox@localhost", rg[0].getAllRecipients()[0].toString());
			AssertReport(new String(((MimeMultipart)rg[0].getContent()).getBodyPart(1).getInputStream().readAllBytes(), StandardCharsets.ISO_8859_1));
		}
		finally
		{
			mail.stop();
		}
	}

	@Test(timeout = 60000)
	public void serverDownKeepsWizardUsable() throws Exception
	{
		// Points the web server at a port nothing listens on, so leaving step 2 fails to connect.
		Gui.Registry("localhost:8089", "localhost:" + Gui.FreePort());
		Thread t = Gui.Crash();
		Wizard w = Gui.Wait(Wizard.class);
		Gui.Click(w, "Next >");
		Gui.WaitState(w, w.STEP2_ServerQuery);
		Gui.Click(w, "Next >");
		Gui.Click(Gui.WaitBox("Failed to connect to server."), "OK");
		// After the error box, Back must still reach step 1 and Cancel must end the agent.
		Gui.Click(w, "< Back");
		Gui.WaitState(w, w.STEP1_Intro);
		Gui.Click(w, "Cancel");
		t.join();
	}

	@Test(timeout = 90000)
	public void savedAndViewedReportsHoldTheReport() throws Exception
	{
		Thread t = Gui.Crash();
		Wizard w = Gui.Wait(Wizard.class);
		Gui.ReportBug(w);
		File f = Gui.Save(w);
		Gui.Click(w, "Close");
		t.join();
		AssertReport(Gui.Read(f.toPath()));

		Path home = Files.createTempDirectory("home");
		// A fresh home folder lets the test find the viewed report's temporary file.
		System.setProperty("user.home", home.toString());
		t = Gui.Crash();
		w = Gui.Wait(Wizard.class);
		Gui.ReportBug(w);
		Gui.Click(w, "View");
		Gui.Click(Gui.WaitBox("You need the crash report viewer tool."), "Cancel");
		// the report that was viewed can still be sent, once the preview is over
		while (w.m_fpreview)
			Thread.sleep(100);
		Gui.Click(w, "Finish");
		Gui.WaitState(w, w.STEP5_Finish);
		Gui.Click(w, "Close");
		t.join();
		AssertReport(Gui.Read(home.resolve("_tmpcrashfile.crf")));
		// The report sent after viewing is still complete.
		AssertReport(Gui.Read(Gui.m_data.resolve(m_szBugs).resolve("1.crf")));
	}

	@Test(timeout = 60000)
	public void serviceModeRegistersNewBugInEventLog() throws Exception
	{
		// Flags 3 for demo.exe replace the wizard: only ReportInfoDlg appears and the outcome goes
		// to events.log.
		Gui.Registry("bugs=bbox_bugs", "bugs=" + m_szBugs, "[demo.exe]\nflags=1", "[demo.exe]\nflags=3");
		Path events = Paths.get(System.getenv("BEACON_REGISTRY")).resolveSibling("events.log");
		Files.deleteIfExists(events);
		Thread t = Gui.Run(() -> BlackBox.HandleCrash("demo.exe", "BlackBox.PlatformWin32"));
		Gui.Click(Gui.Wait(ReportInfoDlg.class), "OK");
		t.join();

		String szReport = Gui.Read(Gui.m_data.resolve(m_szBugs).resolve("1.crf"));
		// The length byte \n is 10, the ten characters of 0x0040123A.
		assertTrue(szReport, szReport.contains("Exception Address\0\0\0\0\n0x0040123A"));
		AssertReport(szReport);
		assertTrue(Gui.Read(events).contains("Crash in module demo.exe. This is a new bug. A bug report has been registered.\n"));

		// the same crash again is a known bug
		BlackBox.HandleCrash("demo.exe", "BlackBox.PlatformWin32");
		// The second crash matches the listed bug, so the log points to the web server instead.
		assertTrue(Gui.Read(events).contains("Crash in module demo.exe. This is a known bug. Check out http://localhost:" + Gui.Server()
			+ "/bbox for more information about patches etc.\n"));
	}
}
