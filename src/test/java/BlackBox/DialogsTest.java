/*
 * Builds each dialog or helper directly: CrashNotifyDlg timing out or answered Yes, the file and
 * line DRJava puts in the key's address, ApplyDelayDlg counting down, ProgressBar stepping, the
 * thank-you box, and Ziper extracting one zip entry. Buttons are pressed from a Gui thread while
 * the test's thread waits in the dialog's call.
 */
package BlackBox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.junit.After;
import org.junit.Test;

/**
 * CrashNotifyDlg's answers, DRJava's key address, and the public classes that no job reaches.
 */
public class DialogsTest
{
	@After
	public void tearDown()
	{
		Gui.Close();
	}

	@Test(timeout = 60000)
	public void crashNotifyAnswersTimeoutOrYes() throws Exception
	{
		// 2000 ms without an answer gives IDTIMEOUT; the second case needs another thread to
		// answer because getSelected waits for the box to close.
		assertEquals(CrashNotifyDlg.IDTIMEOUT, new CrashNotifyDlg(new Frame(), "demo.exe", 2000, "http://localhost/").getSelected());

		Gui.Run(() -> Gui.Click(Gui.WaitBox("A crash occured in application: demo.exe."), "Yes"));
		assertEquals(MessageBox.IDYES, new CrashNotifyDlg(new Frame(), "demo.exe", 60000, "http://localhost/").getSelected());
	}

	@Test
	public void drJavaKeyAddressIsFileAndLineOfThrowingFrame()
	{
		// Created on this line, so its top frame's line number is the address expected in key[2].
		Throwable e = new Throwable();
		String key[] = new String[5];
		DRJava dr = new DRJava();
		dr.SetContext(e, this, null);
		dr.RetrieveKey(key);
		assertEquals("DialogsTest.java:" + e.getStackTrace()[0].getLineNumber(), key[2]);
	}

	@Test(timeout = 60000)
	public void applyDelayCountsDownToOk() throws Exception
	{
		ApplyDelayDlg dlg = new ApplyDelayDlg(new Frame(), 2000);
		assertEquals(ApplyDelayDlg.IDOK, dlg.getSelected());
		assertTrue(Gui.Text(dlg).contains("a patch to fix the problem in 0 seconds."));
	}

	@Test(timeout = 60000)
	public void progressBarStepsAndShowsText()
	{
		ProgressBar pb = new ProgressBar(new Frame());
		int nPos = pb.ProgGetPos();
		pb.ProgStepIt();
		pb.SetText("Streaming the report");
		assertEquals(nPos + 1, pb.ProgGetPos());
		assertTrue(Gui.Text(pb).contains("Streaming the report"));
	}

	@Test(timeout = 60000)
	public void thankYouClosesOnOk()
	{
		Gui.Run(() -> Gui.Click(Gui.WaitBox("The bug has been registered."), "OK"));
		ShowThankYouMessage.Show(new Frame());
	}

	@Test
	public void unzipExtractsEntryAndFailsOnMissingOne() throws Exception
	{
		File zip = File.createTempFile("patch", ".zip"), out = File.createTempFile("hot", ".fix");
		try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zip)))
		{
			zos.putNextEntry(new ZipEntry("fix/hot.fix"));
			zos.write("patched".getBytes());
		}
		assertTrue(new Ziper().Unzip(zip.getPath(), "fix/hot.fix", out.getPath()));
		assertEquals("patched", Files.readString(out.toPath()));
		// Lists this process's open descriptors on Linux to check that Unzip closed the zip.
		for (File fd : new File("/proc/self/fd").listFiles())
			assertFalse("zip left open", fd.getCanonicalPath().equals(zip.getCanonicalPath()));
		// A missing entry gives false rather than an exception.
		assertFalse(new Ziper().Unzip(zip.getPath(), "fix/none.fix", out.getPath()));
	}
}
