/*
 * Builds a non-modal dialog with a blue bar and a task label under the message text. The dialog's
 * methods read and set the nested Bar's range and position fields and repaint it. The bar's drawn
 * length is its position as a fraction of the range, scaled to the bar's fixed width.
 */
package BlackBox;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.Label;

public class ProgressBar extends MessageBox
{
	Bar			m_lblProgress;
	Label		m_lblTask;

	public static class Bar extends Label {
		final ProgressBar	owner;
		int		m_cx = 100;
		int 	m_cy = 18;
		int		m_range = 100;
		int		m_pos = 50; 

		// constructor
		public Bar(ProgressBar parent, int cx) { 
			super("");
			owner = parent;
			m_cx = cx; 
		} 
	
		// overrides
		public void paint(Graphics g) {
			g.setColor(Color.blue);
			// Uses integer math. With position 50, width 100 and range 100, the length is
			// 50*100/100 - 4 = 46 pixels starting at x 4. A range of zero makes the division
			// throw.
			g.fillRect(4, 4, m_pos*m_cx/m_range - 4, m_cy - 4);
			g.draw3DRect(4, 4, m_pos*m_cx/m_range - 4, m_cy - 4, false);
		}
		public Dimension getPreferredSize() {return new Dimension(m_cx, m_cy);}
		public Dimension getMinimumSize() {return new Dimension(m_cx, m_cy);}
		public Dimension getMaximumSize() {return new Dimension(m_cx, m_cy);}
	
	}

	public boolean ProgStepIt() {
		m_lblProgress.m_pos++; 
		m_lblProgress.repaint();
		this.repaint();
		return true;
	}

	// constructor
	public ProgressBar(Frame owner)
	{
		super(owner, "Please stand by while this operation is being completed:",
						"Crash Recovery Agent", MB_CANCEL | MB_ICONINFORMATION);
		try {

			this.setGridWidth(GridBagConstraints.REMAINDER);
			this.setModal(false);
			this.ShowAndLayout();

			// The bar takes its width from the dialog's width as measured after the first
			// ShowAndLayout pass.
			m_lblProgress = new Bar(this, super.getBounds().width);
			this.setGridWidth(GridBagConstraints.REMAINDER);
			this.setGridAnchor(GridBagConstraints.WEST);
			this.add(m_lblProgress, 4);

			this.setGridAnchor(GridBagConstraints.CENTER);
			super.add(m_lblTask = new Label(""), 4);

			this.ShowAndLayout();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public boolean ProgSetRange(int range) {
		m_lblProgress.m_range = range;
		return true;
	}

	public boolean ProgSetPos(int pos) {
		m_lblProgress.m_pos = pos;
		m_lblProgress.repaint(20);
		return true;
	}

	public int ProgGetPos() {
		return(m_lblProgress.m_pos);
	}

	public int ProgGetRange() { 
		return(m_lblProgress.m_range);
	}

	public void SetText(String txt) {
		m_lblTask.setText(txt);
		// Invalidating the label and laying the dialog out again lets the label resize to fit the
		// new text.
		m_lblTask.invalidate();
		this.doLayout();
		m_lblTask.repaint();
	}

}
