/*
 * Builds a dialog that asks the user for a name, an email address and a free-text description
 * after an unknown crash, with OK and Cancel buttons. GetResult returns which button was chosen.
 * Only on OK, and only when it is given a report object, it copies the three entries into that
 * object.
 */
package BlackBox;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.Label;
import java.awt.TextArea;
import java.awt.TextField;

public class ReportInfoDlg extends MessageBox
{
	TextField	m_fldName = null;
	TextField	m_fldEmail = null;
	TextArea	m_txtDesc = null;

	// constructor
	public ReportInfoDlg(Frame owner)
	{
		super(	owner, 
				"The problem you experienced is not a known bug.\n\n" +
				"Please help us by providing a short description\n" +
				"of what you did before the program crashed. If you\n" +
				"give your email address in the field below you will\n" +
				"receive an email if and when the problem has been\n" +
				"fixed and a patch is available.",
				"Crash Recovery Agent",
				MB_OKCANCEL | MB_ICONQUESTION);

		// Each row pairs a right-aligned label spanning three cells with a left-aligned field that
		// fills the rest of the row.
		this.setGridAnchor(GridBagConstraints.EAST);
		this.setGridWidth(3);
		this.add(new Label("Name:"), 4);
		this.setGridAnchor(GridBagConstraints.WEST);
		this.setGridWidth(GridBagConstraints.REMAINDER);
		this.add(m_fldName = new TextField("", 40), 5);
		this.setGridAnchor(GridBagConstraints.EAST);
		this.setGridWidth(3);
		this.add(new Label("Email:"), 6);
		this.setGridAnchor(GridBagConstraints.WEST);
		this.setGridWidth(GridBagConstraints.REMAINDER);
		this.add(m_fldEmail = new TextField("", 40), 7);

		// The anchor and width are not reset here, so the description label and text area reuse
		// the remainder-width, west-anchored settings.
		this.add(new Label("Description of actions:"), 8);
		this.add(m_txtDesc = new TextArea("<Enter description here!>", 10, 53), 9);


	}

	// public methods
	public int GetResult(BBoxReportInfo userInfo) {
		int result = this.getSelected();
		if (result == IDOK) {
			if (userInfo != null) {
				userInfo.m_wzDesc = m_txtDesc.getText();
				userInfo.m_wzEmail = m_fldEmail.getText();
				userInfo.m_wzName = m_fldName.getText();
			}
		}
		return result;
	}

}
