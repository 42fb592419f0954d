package BlackBox;

import java.awt.Button;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Container;
import java.awt.FileDialog;
import java.awt.Label;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Test helper: drives the agent's dialogs from the test's thread (finds them, presses their
 * buttons, reads their text), and sets up the beacon registry and the crash server stand-in.
 */
class Gui
{
	interface Job { void run() throws Exception; }

	static int m_nPort = -1;
	static Path m_data;

	static Thread Run(Job job)
	{
		// Checked exceptions are rethrown unchecked so they end the thread. Daemon threads cannot
		// keep the JVM alive after a test.
		Thread t = new Thread(() -> { try { job.run(); } catch (Exception e) { throw new RuntimeException(e); } });
		t.setDaemon(true);
		t.start();
		return t;
	}

	// the wrapped applet crashes as its button's press does: BB hands it to the agent
	static Thread Crash()
	{
		BBApplet applet = new BBApplet();
		return Run(() -> applet.actionPerformed(null));
	}

	static <T extends Window> T Wait(Class<T> cls) throws InterruptedException
	{
		// Polls every 100 ms with no limit; the tests' timeouts bound it.
		for (;; Thread.sleep(100))
			for (Window w : Window.getWindows())
				if (cls.isInstance(w) && w.isShowing())
					return cls.cast(w);
	}

	static MessageBox WaitBox(String szText) throws InterruptedException
	{
		for (;; Thread.sleep(100))
			for (Window w : Window.getWindows())
				if (w instanceof MessageBox && w.isShowing() && Text((MessageBox)w).contains(szText))
					return (MessageBox)w;
	}

	static void WaitState(Wizard w, int nState) throws InterruptedException
	{
		// Reads the wizard's state from the test thread by polling.
		while (w.m_State != nState)
			Thread.sleep(100);
	}

	static Button Find(Container c, String szLabel)
	{
		for (Component comp : c.getComponents())
		{
			// Labels are trimmed, so " OK " matches "OK".
			if (comp instanceof Button && ((Button)comp).getLabel().trim().equals(szLabel))
				return (Button)comp;
			Button btn = comp instanceof Container ? Find((Container)comp, szLabel) : null;
			if (btn != null)
				return btn;
		}
		return null;
	}

	// presses the button once it is there and enabled
	static void Click(Container c, String szLabel) throws InterruptedException
	{
		Button btn;
		while ((btn = Find(c, szLabel)) == null || !btn.isEnabled())
			Thread.sleep(100);
		// Posted to the event queue so the listener runs on the event thread, as it would for a
		// real press.
		Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(new ActionEvent(btn, ActionEvent.ACTION_PERFORMED, szLabel));
	}

	static String Text(Container c)
	{
		StringBuilder sb = new StringBuilder();
		for (Component comp : c.getComponents())
		{
			String rg[] = comp instanceof Wizard.MsgLabel ? ((Wizard.MsgLabel)comp).m_rgMsg
				: comp instanceof MessageBox.MsgLabel ? ((MessageBox.MsgLabel)comp).m_rgMsg : new String[0];
			// the labels keep their lines in reverse
			for (int i = rg.length - 1; i >= 0; i--)
				sb.append(rg[i]).append('\n');
			if (comp instanceof Label)
				sb.append(((Label)comp).getText()).append('\n');
			if (comp instanceof Container)
				sb.append(Text((Container)comp));
		}
		return sb.toString();
	}

	// from step 1 to step 4: the query answers unknown, and the user describes the crash
	static void ReportBug(Wizard w) throws InterruptedException
	{
		Click(w, "Next >");
		WaitState(w, w.STEP2_ServerQuery);
		Click(w, "Next >");
		WaitState(w, w.STEP3B_ReportBug);
		Click(w, "Next >");
		WaitState(w, w.STEP4_SelectWay);
	}

	// step 4's "Save data to file" into a new file, which the user names in the file dialog
	static File Save(Wizard w) throws Exception
	{
		File f = new File(Files.createTempDirectory("bbox").toFile(), "Saved.crf");
		((Choice)w.getPanelComponent(w.SelectWayChoiceIndex)).select("Save data to file");
		Click(w, "Finish");
		FileDialog fd = Wait(FileDialog.class);
		fd.setFile(f.getPath());
		Click(fd, "Save");
		WaitState(w, w.STEP5_Finish);
		return f;
	}

	static String Read(Path p) throws Exception
	{
		// ISO-8859-1 maps each byte to one char, so binary headers such as \0\0\0\r compare as
		// strings.
		return new String(Files.readAllBytes(p), StandardCharsets.ISO_8859_1);
	}

	static void WaitBrowsed(String szUrl) throws Exception
	{
		Path log = Paths.get(System.getenv("BROWSER_LOG"));
		while (!Files.exists(log) || !Read(log).contains(szUrl))
			Thread.sleep(100);
	}

	static int FreePort() throws Exception
	{
		try (ServerSocket s = new ServerSocket(0))
		{
			return s.getLocalPort();
		}
	}

	static String Java()
	{
		return System.getProperty("java.home") + "/bin/java";
	}

	// the crash server stand-in, started once on a free port with a new data folder
	static synchronized int Server() throws Exception
	{
		if (m_nPort < 0)
		{
			m_data = Files.createTempDirectory("bbox-data");
			m_nPort = FreePort();
			Process p = new ProcessBuilder(Java(), "stubs/server/CrashServer.java", "" + m_nPort, m_data.toString())
				.redirectErrorStream(true).start();
			Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
			// Blocks until the server prints its first line, so it is listening before the port is
			// used.
			new BufferedReader(new InputStreamReader(p.getInputStream())).readLine();
		}
		return m_nPort;
	}

	// a new try: the example registry with the replacements given, pointed at the server
	// stand-in, and the browser's log emptied
	static void Registry(String... rgsz) throws Exception
	{
		Files.deleteIfExists(Paths.get(System.getenv("BROWSER_LOG")));
		String sz = Read(Paths.get("stubs/beacon/registry.txt"))
			.replace("record=crash.txt", "record=" + Paths.get("stubs/beacon/crash.txt").toAbsolutePath());
		// Arguments come in pairs: text to find, then its replacement. An odd count throws.
		for (int i = 0; i < rgsz.length; i += 2)
			sz = sz.replace(rgsz[i], rgsz[i + 1]);
		// The example's port is replaced last, after the caller's replacements.
		Files.writeString(Paths.get(System.getenv("BEACON_REGISTRY")), sz.replace("localhost:8089", "localhost:" + Server()));
	}

	static void Close()
	{
		// Disposes every window, including any left open by a failed test.
		for (Window w : Window.getWindows())
			w.dispose();
	}
}
