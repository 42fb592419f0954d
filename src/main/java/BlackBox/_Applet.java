/*
 * Declares the init, parameter-info and action-handling calls that implementers provide.
 */
package BlackBox;

import java.awt.event.ActionEvent;

public interface _Applet {
	void init();
	String[][] getParameterInfo();
	void actionPerformed(ActionEvent ae);
}
