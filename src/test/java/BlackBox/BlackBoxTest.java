/*
 * Starts the crash agent three ways: HandleCrash for a module the registry lacks, a crash with the
 * system disk pointed at /proc, and BlackBox.main in a separate JVM running this class's main.
 * Each test answers the expected dialog through Gui and joins the agent's thread or process, so a
 * dialog left open makes it time out.
 */
package BlackBox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Test;

/**
 * The agent's start (BlackBox.Start and main) on the beacon stand-in.
 */
public class BlackBoxTest
{
	@After
	public void tearDown()
	{
		Gui.Close();
	}

	@Test(timeout = 60000)
	public void moduleNotInRegistryEndsWithoutWizard() throws Exception
	{
		Gui.Registry();
		Thread t = Gui.Run(() -> BlackBox.HandleCrash("nosuch.exe", "BlackBox.PlatformWin32"));
		Gui.Click(Gui.WaitBox("Internal error: Failed to determine where to"), "OK");
		// a wizard would hold the agent here
		t.join();
	}

	@Test(timeout = 60000)
	public void fullSystemDiskWarnsAndShowsLowSpacePage() throws Exception
	{
		// /proc reports no free space, so the warning shows 0 MB.
		Gui.Registry("systemdisk=/", "systemdisk=/proc");
		Thread t = Gui.Crash();
		MessageBox box = Gui.WaitBox("memory and/or disk space has been exhausted.");
		assertTrue(Gui.Text(box).contains(" MB virtual memory left, and 0 MB"));
		Gui.Click(box, "Yes");
		Gui.Click(Gui.Wait(Wizard.class), "Cancel");
		t.join();
		// Answering Yes then cancelling leads to the low space help page, which the browser log
		// records.
		Gui.WaitBrowsed("http://localhost:" + Gui.Server() + "/bbox/help/lowspace.html");
	}

	@Test(timeout = 60000)
	public void nativeCrashThroughMainOpensWizardOnRecordsApplication() throws Exception
	{
		Gui.Registry();
		File out = File.createTempFile("main", ".txt");
		// A fresh JVM runs this class's main with the same class and library paths, its output
		// going to a file the test reads.
		Process p = new ProcessBuilder(Gui.Java(), "-cp", System.getProperty("java.class.path"),
			"-Djava.library.path=" + System.getProperty("java.library.path"),
			"BlackBox.BlackBoxTest", "demo.exe", "BlackBox.PlatformWin32").redirectErrorStream(true).redirectOutput(out).start();
		try
		{
			assertTrue(p.waitFor(50, TimeUnit.SECONDS));
			assertEquals(0, p.exitValue());
			assertTrue(Files.readString(out.toPath()).contains("A software defect has been encoutered in demo.exe."));
		}
		finally
		{
			p.destroyForcibly();
		}
	}

	// the agent's own start, run by the test above: prints the wizard's step 1 and closes it
	public static void main(String[] argv)
	{
		Gui.Run(() ->
		{
			Wizard w = Gui.Wait(Wizard.class);
			System.out.println(Gui.Text(w.m_step));
			Gui.Click(w, "Cancel");
		});
		BlackBox.main(argv);
	}
}
