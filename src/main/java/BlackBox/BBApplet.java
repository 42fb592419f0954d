/*
 * Applet that forwards getParameterInfo, actionPerformed and init to BB's companion object, cast
 * to _Applet, and routes any throwable to BB's crash handler; getParameterInfo then returns null.
 */
package BlackBox;

import java.applet.Applet;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class BBApplet extends Applet implements ActionListener {
	private BB m_bbox = new BB(this);

	public String[][] getParameterInfo() {
		try
		{
			return ((_Applet)m_bbox.m_this).getParameterInfo(); 
		}
		catch (Throwable e)
		{
			m_bbox.HandleCrash(e);
		}
		return null;
	}

	public void actionPerformed(ActionEvent e) {
		try
		{
			 ((_Applet)m_bbox.m_this).actionPerformed(e); 
		}
		catch (Throwable ex)
		{
			m_bbox.HandleCrash(ex);
		}
	}
	
	public void init() {
		try
		{
			((_Applet)m_bbox.m_this).init(); 
		}
		catch (Throwable e)
		{
			m_bbox.HandleCrash(e);
		}
	}
}
