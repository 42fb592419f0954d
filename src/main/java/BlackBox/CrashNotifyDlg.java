/*
 * Shows a modal crash prompt built on MessageBox with Yes, No, Cancel and Help buttons, an image
 * read from the class's resources, and a countdown label. The constructor ends by starting a Timer
 * thread. That thread counts down in one-second steps, rewrites the label each step, and once the
 * count reaches zero or below stores IDTIMEOUT as the result and disposes the dialog. Pressing a
 * button earlier ends the dialog through MessageBox with that button's result instead.
 */
package BlackBox;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.Image;
import java.awt.Label;
import java.awt.Toolkit;
import java.awt.image.ImageObserver;
import java.io.InputStream;

public class CrashNotifyDlg extends MessageBox
{
	Label m_lblLeft;

	Timer m_timer = null;

	/**
	 * Result left in m_resId when the countdown, not the user, closes the dialog; 4 differs from
	 * the button results 1, 2 and 3.
	 */
	static final int IDTIMEOUT = 4;

	public void ods(String s)
	{
		System.out.println(s);
	}
	
	public CrashNotifyDlg(Frame f, String szApp, int nWaitTS, String sBasePath)
	{		
		super(f, "A crash occured in application: " + szApp + ".\nWould you like to automatically repair the defect?", "Crash Recovery Agent", MB_YESNOCANCELHELP, sBasePath + "CrashRecovery.html");

		ods("loading image");

		Image img = loadImage("beacon.gif");

		ImgBlock lblImg = null;
		if (img != null) lblImg = new ImgBlock(this, img, this);

		// REMAINDER makes each component added next fill a whole row.
		setGridWidth(GridBagConstraints.REMAINDER);
		
		// MB_YESNOCANCELHELP sets no icon bits, so the base dialog holds the message at index 0
		// and the buttons at 1. Inserting here and then at 2 gives the order image, message,
		// countdown, buttons.
		if (lblImg != null) add(lblImg, 0);
		else add(new Label(), 0);
		
		// Integer division: 2500 ms shows "2 seconds".
		add(m_lblLeft = new Label("Proceeding in " + (nWaitTS / 1000) + " seconds."), 2);

		m_timer = new Timer(this, this, nWaitTS); m_timer.start();
	}

	/**
	 * A missing resource gives a null stream; readAllBytes then throws, and the inner catch turns
	 * that into a null result.
	 */
	private synchronized Image loadImage(String sName)
	{
		try (InputStream is = getClass().getResourceAsStream(sName))
		{
			Toolkit tk = Toolkit.getDefaultToolkit();

			Image img = null;

			try
			{
				byte rg[] = is.readAllBytes();
				img = tk.createImage(rg);
			}
			catch (Throwable t)
			{	
				img = null;
			}

			return img;
		}
		catch (Exception e)
		{
			System.out.println(e);
		}
		
		return null;
	}

	private static class Timer extends java.lang.Thread
	{
		int m_nWait = 1000;
		CrashNotifyDlg m_dlg = null;

		public Timer(CrashNotifyDlg dlg, CrashNotifyDlg dlgCrash, int nWait)
		{
			m_dlg = dlgCrash;
			m_nWait = nWait;
		}

		public void run()
		{
			try
			{
				while (m_nWait > 0)
				{
					// With a wait that is not a multiple of 1000, such as 2500, m_nWait goes 1500,
					// 500, -500 and the label reads 1, 0, 0 seconds before the timeout.
					sleep(1000); m_nWait -= 1000;
					
					m_dlg.m_lblLeft.setText("Proceeding in " + (m_nWait / 1000) + " seconds.");
				}

				m_dlg.m_resId = IDTIMEOUT;			
				m_dlg.dispose(); return;				
			}
			catch (Exception e)
			{
			}
		}
	}

	private static class ImgBlock extends Label
	{
		Image m_img = null;
		MessageBox m_dlg = null;
		int m_cx = 145; int m_cy = 153;

		public ImgBlock(CrashNotifyDlg dlg, Image img, MessageBox w)
		{
			super("");

			m_img = img; m_dlg = w;
			// Asking for the width registers this label as the image's observer, so imageUpdate
			// runs while the image loads.
			m_img.getWidth(this);
		}

		public void paint(Graphics g)
		{
			g.drawImage(m_img, 4, 4, null);
		}

		public boolean imageUpdate(Image img, int flags, int x, int y, int w, int h)
		{
			// A case matches only when flags is exactly that single bit; a call carrying several
			// bits changes nothing.
			switch (flags)
			{
			case ImageObserver.WIDTH:
				m_cx = w; break;

			case ImageObserver.HEIGHT:
				m_cy = h; break;

			// Adding 8 gives the image drawn at offset 4,4 a 4-pixel margin on each side; the
			// dialog is then re-laid out and packed to the new size.
			case ImageObserver.ALLBITS:
				m_cx = img.getWidth(this) + 8; m_cy = img.getHeight(this) + 8;
				m_dlg.doLayout(); m_dlg.pack();
				repaint(); break;

			case ImageObserver.ERROR:
				m_cx = -1; m_cy = -1; break;

			case ImageObserver.ABORT:				
				break;
			}

			// Returning true asks for further load updates.
			return true;
		}

		public Dimension getPreferredSize()
		{
			return new Dimension(m_cx, m_cy);
		}

		public Dimension getMinimumSize()
		{
			return new Dimension(m_cx, m_cy);
		}

		public Dimension getMaximumSize()
		{
			return new Dimension(m_cx, m_cy);
		}
	}
}
