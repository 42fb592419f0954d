package BlackBox;

import java.awt.Button;
import java.awt.Frame;
import java.awt.Label;

public class ShowThankYouMessage extends MessageBox
{
	Button		m_btnOk;
	Button		m_btnCancel;
	Label		m_lblMsg;
	int			m_resId = 1;
	int			m_nLines = 0;
	
	final static int IDYES = 1;
	final static int IDNO = 2;
	final static int IDTIMEOUT = 3;

	// constructor
	public ShowThankYouMessage(Frame owner)
	{
		// The message is built but only shown by Show.
		super(	owner, "The bug has been registered.\n" +
					"Thank you for your help!", 
					"AIMS Crash Recovery Agent", MB_OK | MB_ICONINFORMATION);
	}
	

	// static methods
	public static void Show(Frame owner) {
		// Each call creates a new dialog.
		new ShowThankYouMessage(owner).ShowAndLayout();
	}

}
