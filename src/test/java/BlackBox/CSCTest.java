/*
 * Tests CSC without a server: file mode's bytes read back from the file, mail mode failing against
 * a port nothing listens on, and SetSmtpMode refused for settings without an account.
 */
package BlackBox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import org.junit.Test;

/**
 * CSC's own rules that need no server: the file transport's encoding, and a failed mail send.
 */
public class CSCTest
{
	/**
	 * Five entries, as KeyArgs and Mail index them.
	 */
	static final String KEY[] = { "demo.exe", "0xC0000005", "0x0040123A", "5e1f09a3", "1.0.0.0" };

	@Test
	public void fileReportReadsBackInDRJavasEncoding() throws Exception
	{
		File f = File.createTempFile("report", ".crf");
		CSC csc = new CSC(new BBoxSettings("localhost", "bbox", "kb", "bugs", "localhost/bbox", "", ""));
		assertTrue(csc.SetFileMode(f));
		assertTrue(csc.BboxBeginStream(KEY));
		csc.Stream("JAVA!".getBytes(), 4);
		csc.BeginGroup("Key".getBytes(), 1);
		csc.BeginValue("Application".getBytes(), 3);
		csc.Stream("app".getBytes(), 3);
		csc.GetReportInfo("Ann", "ann@localhost", "Pressed Crash");
		assertTrue(csc.StreamUserInfo());
		assertTrue(csc.BboxEndStream());

		// Each header is name, zero byte, four-byte count: \1 for one Key value, \3 for "app" and
		// for UserInfo's three values, \r for 13 bytes.
		assertEquals("JAVAKey\0\0\0\0\1Application\0\0\0\0\3app"
			+ "UserInfo\0\0\0\0\3Name\0\0\0\0\3AnnEmail\0\0\0\0\rann@localhostDescription\0\0\0\0\rPressed Crash",
			Gui.Read(f.toPath()));
	}

	@Test
	public void mailSendToClosedPortFailsWithErrno3AndNoAccountTurnsMailOff() throws Exception
	{
		// FreePort closes its socket before returning, so nothing listens there and the send
		// fails.
		CSC csc = new CSC(new BBoxSettings("localhost:" + Gui.FreePort(), "bbox", "kb", "bugs", "localhost/bbox", "", ""));
		assertTrue(csc.SetSmtpMode());
		assertTrue(csc.BboxBeginStream(KEY));
		assertFalse(csc.BboxEndStream());
		assertEquals(3, csc.errno);

		assertFalse(new CSC(new BBoxSettings("localhost", "", "kb", "bugs", "localhost/bbox", "", "")).SetSmtpMode());
	}
}
