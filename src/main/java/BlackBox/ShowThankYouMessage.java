/*
 * Shows a fixed message with an OK button confirming that a bug was registered. Show builds and
 * displays a new box on each call.
 */
package BlackBox;

import java.awt.Frame;

public class ShowThankYouMessage extends MessageBox
{
	// constructor
	public ShowThankYouMessage(Frame owner)
	{
		super(	owner, "The bug has been registered.\n" +
					"Thank you for your help!", 
					"AIMS Crash Recovery Agent", MB_OK | MB_ICONINFORMATION);
	}
	

	// static methods
	public static void Show(Frame owner) {
		new ShowThankYouMessage(owner).ShowAndLayout();
	}

}
