/*
 * Shows an OK/Cancel message box that counts down and closes itself once the wait runs out. A
 * background Timer thread wakes each second, lowers the remaining time, rewrites and repaints the
 * message label, and at the end sets the dialog's result to IDOK and disposes it.
 */
package BlackBox;

import java.awt.Frame;

public class ApplyDelayDlg extends MessageBox {
	Timer				   m_timer;

	public ApplyDelayDlg(Frame parent, int nWaitTime) {
		super(parent, "The AIMS Crash Recovery Agent will\n" +
                "automatically apply the patch in " + nWaitTime / 1000 + " seconds.",
				"AIMS Crash Recovery Agent", MB_OKCANCEL | MB_ICONINFORMATION);

		m_timer = new Timer(this, this, nWaitTime);
		m_timer.start();
	}

	private static class Timer extends Thread {
		int m_nWait = 1000;
		MessageBox m_dlg = null;

		public Timer(ApplyDelayDlg owner, MessageBox parent, int nWaitTime) {
			m_dlg = parent;
			m_nWait = nWaitTime;
		}

		public void run() {
			try {
				// The wait is counted down 1000 ms per pass: 60000 gives 60 passes, and a value
				// that is not a multiple of 1000 drops below zero, which also ends the loop.
				while (m_nWait > 0) {
					Thread.sleep(1000);
					m_nWait -= 1000;
					m_dlg.m_lblMsg.setText("The AIMS Crash Recovery Agent will apply\n" +
							"a patch to fix the problem in " + m_nWait / 1000 + " seconds.");
					m_dlg.invalidate();
					m_dlg.doLayout();
					m_dlg.m_lblMsg.repaint();
				}
				m_dlg.m_resId = IDOK;
				m_dlg.dispose();
			} catch (Exception e) {
				System.err.println(e);
			}
		}
	}
}
