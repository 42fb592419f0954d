package _BlackBox;

import BlackBox.BB;
import java.awt.Button;
import java.awt.event.ActionEvent;

/**
 * The applet's own code, which BlackBox.BBApplet wraps: a button whose press crashes.
 */
public class BBApplet implements BlackBox._Applet
{
	/**
	 * Must be set by the wrapper before init, which uses it both as the button's listener and as
	 * its container.
	 */
	public BlackBox.BBApplet that;

	public BBApplet()
	{
	}

	public void init()
	{
		Button btn = new Button("Crash");
		// the wrapper hands the event on to actionPerformed
		btn.addActionListener(that);
		that.add(btn);
		BB.Checkpoint(this, "BBApplet: init done");
	}

	public String[][] getParameterInfo()
	{
		// reads no parameters
		return new String[0][];
	}

	public void actionPerformed(ActionEvent ae)
	{
		String szText = null;
		// the crash the applet exists to show
		szText.length();
	}
}
