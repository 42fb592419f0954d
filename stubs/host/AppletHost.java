/*
 * Stand-in for the host that starts an applet (this JDK has no applet viewer): a Frame that holds
 * the applet named on the command line, calls init() and start(), and ends the process when the
 * frame is closed.
 * Start: java -cp target/classes stubs/host/AppletHost.java BlackBox.BBApplet
 */
import java.applet.Applet;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class AppletHost
{
	public static void main(String[] args) throws Exception
	{
		Frame frame = new Frame(args[0]);
		Applet applet = (Applet)Class.forName(args[0]).getDeclaredConstructor().newInstance();
		frame.add(applet);
		frame.addWindowListener(new WindowAdapter()
		{
			// Ends without calling stop() or destroy(), unlike an applet viewer.
			public void windowClosing(WindowEvent e) { System.exit(0); }
		});
		applet.init();
		applet.start();
		frame.setSize(320, 200);
		frame.setVisible(true);
	}
}
