/*
 * Checks that a crash from the applet's button brings up the wizard and that a report saved from
 * it holds the checkpoint init records.
 */
package BlackBox;

import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import org.junit.After;
import org.junit.Test;

/**
 * BBApplet started as the host starts it, crashed by its own button.
 */
public class AppletTest
{
	@After
	public void tearDown()
	{
		Gui.Close();
	}

	@Test(timeout = 60000)
	public void crashButtonOpensWizardAndReportHoldsCheckpoint() throws Exception
	{
		Gui.Registry();
		Frame frame = new Frame();
		BBApplet applet = new BBApplet();
		frame.add(applet);
		// Called by hand after adding to the frame, as a host would.
		applet.init();
		applet.start();
		frame.setVisible(true);

		Gui.Click(applet, "Crash");
		Wizard w = Gui.Wait(Wizard.class);
		assertTrue(Gui.Text(w.m_step).contains("A software defect has been encoutered in _BlackBox.class."));
		Gui.ReportBug(w);
		String szReport = Gui.Read(Gui.Save(w).toPath());
		Gui.Click(w, "Close");
		// Name, zero byte and the count's three high bytes, so any small event count matches.
		assertTrue(szReport.contains("Events\0\0\0\0"));
		assertTrue(szReport.contains("Checkpointat 0s - BBApplet: init done\n"));
	}
}
