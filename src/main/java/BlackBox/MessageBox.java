/*
 * Builds a modal AWT dialog on a GridBagLayout. It has an optional row of spacer, icon and spacer,
 * a multi-line message ending that row, and a centred panel of buttons chosen by bits of nBtns.
 * getSelected lays out, centres and shows the dialog, blocking until a button handler stores a
 * result in m_resId and disposes it. Subclasses add or replace components through overrides that
 * apply the shared m_gbc, so its gridwidth and anchor must be set before each add.
 */
package BlackBox;

import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.ImageObserver;
import java.io.InputStream;
import java.util.StringTokenizer;

public class MessageBox extends Dialog implements ActionListener
{
	WideButton m_btnOk = null;

	WideButton m_btnCancel = null;
	WideButton m_btnNo = null;
	WideButton m_btnYes = null;
	WideButton m_btnHelp = null;

	String m_szHelpUrl = null;

	MsgLabel m_lblMsg;
	/**
	 * Stays IDOK unless a button handler changes it.
	 */
	int m_resId = IDOK, m_nLines = 0;
	
	public final static int IDOK = 1;
	public final static int IDCANCEL = 2;
	
	/**
	 * IDYES and IDOK share the value 1.
	 */
	public final static int IDYES = 1;
	public final static int IDNO = 3;

	public final static int MB_ICONQUESTION		= 1;
	public final static int MB_ICONERROR		= 2;
	public final static int MB_ICONWARNING		= 4;
	public final static int MB_ICONINFORMATION	= 8;	
	public final static int MB_ICON				= 1 | 2 | 4 | 8;

	/**
	 * The switch compares whole values, so nBtns & MB_BTNS must equal exactly one of the button
	 * sets below.
	 */
	public final static int MB_BTNS				= 0x0FF0;
	
	public final static int MB_OK				= 0x0010;
	public final static int MB_OKCANCEL			= 0x0020;
	public final static int MB_YESNO			= 0x0040;
	public final static int MB_YESNOCANCEL		= 0x0080;
	public final static int MB_YESNOCANCELHELP	= 0x0100;
	public final static int MB_CANCEL			= 0x0200;

	GridBagLayout m_gb = new GridBagLayout();
	GridBagConstraints m_gbc = new GridBagConstraints();

	public int getSelected()
	{
		ShowAndLayout(); return m_resId;
	}

	public void setGridWidth(int w)
	{
		m_gbc.gridwidth = w;
	}
	
	public void setGridAnchor(int a)
	{
		m_gbc.anchor = a;
	}
	
	public MessageBox(Frame f, String szMsg, String sTitle, int nBtns, String szHelpUrl)
	{
		super(f, sTitle, true);

		m_szHelpUrl = szHelpUrl;

		// Cases without break fall through. MB_OKCANCEL gives Cancel and OK; MB_YESNOCANCELHELP
		// gives Help, Cancel, Yes and No; MB_YESNOCANCEL gives Cancel, Yes and No. Any unlisted
		// value, including MB_OK or 0, reaches default and gets OK alone.
		switch (nBtns & MB_BTNS)
		{
		case MB_OKCANCEL:
			m_btnCancel = new WideButton(this, "Cancel");
			m_btnCancel.addActionListener(this);

		default:
			
			m_btnOk = new WideButton(this, "    OK    ");
			m_btnOk.addActionListener(this);

			break;
		case MB_YESNOCANCELHELP:
			
			m_btnHelp = new WideButton(this, "Help");
			m_btnHelp.addActionListener(this);

		case MB_YESNOCANCEL:
			
			m_btnCancel = new WideButton(this, "Cancel");
			m_btnCancel.addActionListener(this);

		case MB_YESNO:

			m_btnYes = new WideButton(this, "  Yes  ");
			m_btnNo = new WideButton(this, "No");
			
			m_btnYes.addActionListener(this);
			m_btnNo.addActionListener(this);
			
			break;

		case MB_CANCEL:
			
			m_btnCancel = new WideButton(this, "Cancel");
			m_btnCancel.addActionListener(this);

			break;
		}

		this.setLayout(m_gb);

		Image img = null;
		if ((nBtns & MB_ICON) != 0)
		{
			// Blank labels before and after the icon act as spacers. With the default gridwidth of
			// 1, the icon row takes three cells before the message.
			add(new Label(""));

			Label lbl = null;
			// Checked in this order, so error wins over question and question over information.
			// MB_ICONWARNING alone gets neither an image nor a fallback label, only the two
			// spacers.
			if ((nBtns & MB_ICONERROR) != 0)
			{
				img = loadImage("stop.gif");
				if (img == null)
				{
					lbl = new Label("!"); lbl.setBackground(Color.red);
				}
			}
			else if ((nBtns & MB_ICONQUESTION) != 0)
			{
				img = loadImage("question.gif");
				if (img == null)
				{
					lbl = new Label("?"); lbl.setBackground(Color.yellow);
				}
			}
			else if ((nBtns & MB_ICONINFORMATION) != 0)
			{
				img = loadImage("info.gif");
				if (img == null)
				{
					lbl = new Label("(i)"); lbl.setBackground(Color.green);
				}
			}

			if (img != null)
			{
				add(new ImgBlock(this, img, this));
			}
			else if (lbl != null)
			{
				lbl.setFont(new Font("Dialog", Font.BOLD, 24));
				lbl.setAlignment(Label.CENTER); add(lbl);
			}

			add(new Label(""));
		}

		m_lblMsg = new MsgLabel(this, szMsg);
		// REMAINDER makes the message the last cell of its row, so the button panel starts a new
		// row.
		m_gbc.gridwidth = GridBagConstraints.REMAINDER;
		add(m_lblMsg);

		// Four cells match spacer, icon, spacer and message above; without an icon row the message
		// is a single cell.
		m_gbc.gridwidth = ((nBtns & MB_ICON) != 0 ? 4 : 1);
		m_gbc.anchor = GridBagConstraints.CENTER;

		Panel panel = new Panel(new FlowLayout(FlowLayout.CENTER, 5, 5));

		// OK is placed if it exists, otherwise Yes; No, Cancel and Help follow in that order.
		if (m_btnOk != null)
		{
			panel.add(m_btnOk);
		}
		else if (m_btnYes != null)
		{
			panel.add(m_btnYes);
		}

		if (m_btnNo != null)
		{
			panel.add(m_btnNo);
		}

		if (m_btnCancel != null)
		{
			panel.add(m_btnCancel);
		}

		if (m_btnHelp != null)
		{
			panel.add(m_btnHelp);
		}

		add(panel);
		
		pack();
	}

	/**
	 * Constraints are taken from m_gbc at the moment of adding, so later changes to m_gbc affect
	 * only components added afterwards.
	 */
	public Component add(Component comp)
	{
		m_gb.setConstraints(comp, m_gbc);
		return super.add(comp);
	}
	
	public Component add(Component comp, int i)
	{
		m_gb.setConstraints(comp, m_gbc);
		return super.add(comp, i);
	}
	
	public MessageBox(Frame f, String szMsg, String sTitle, int nBtns)
	{
		this(f, szMsg, sTitle, nBtns, null);		
	}
	
	/**
	 * Removes the component at index i and inserts comp at the same index with the current
	 * constraints; i must be a valid index.
	 */
	public Component replace(Component comp, int i)
	{
		super.remove(super.getComponent(i));

		m_gb.setConstraints(comp, m_gbc);
		return super.add(comp, i);
	}

	/**
	 * Any failure, including a missing resource whose stream is null, yields null so callers can
	 * fall back to text labels.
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
			return null;
		}		
	}

	
	/**
	 * Centres using the size from the earlier pack: a 300x150 dialog on a 1920x1080 screen is
	 * placed at 810, 465. For a modal dialog show() blocks until dispose, so getSelected reads
	 * m_resId only after a button has been handled.
	 */
	public void ShowAndLayout()
	{
		doLayout(); setResizable(false);
		
		Rectangle r = getBounds();

		Dimension dim = getToolkit().getScreenSize(); 
		setLocation((dim.width - r.width) / 2, (dim.height - r.height) / 2);
		
		pack(); show();
	}

	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource().equals(m_btnOk))
		{
			m_resId = IDOK;
		}
		else if (e.getSource().equals(m_btnNo))
		{
			m_resId = IDNO;
		}
		else if (e.getSource().equals(m_btnYes))
		{
			m_resId = IDYES;
		}
		else if (e.getSource().equals(m_btnHelp))
		{
			ShowDoc.Show(m_szHelpUrl);
			return;
		}
		else
		{
			// Reached by the Cancel button and any other source.
			m_resId = IDCANCEL;
		}

		dispose();
	}

	public static int Show(Frame f, String szMsg, String szTitle, int nBtns)
	{
		return new MessageBox(f, szMsg, szTitle, nBtns).getSelected();
	}

	static class WideButton extends Button
	{
		MessageBox owner;
		
		public WideButton(MessageBox owner, String szText)
		{
			super(szText); this.owner = owner;
		}
		
		/**
		 * Fixed 58x22 whatever the label text.
		 */
		public Dimension getPreferredSize()
		{
			return new Dimension(58, 22);
		}

		public Dimension getMinimumSize()
		{
			return new Dimension(58, 22);
		}
	}

	private static class ImgBlock extends Label
	{
		MessageBox owner;
		Image m_img = null;
		MessageBox m_dlg = null;
		/**
		 * A fixed 52x51 cell; unlike the CrashNotifyDlg version, this one only repaints when
		 * loading finishes and never resizes.
		 */
		int m_cx = 52; int m_cy = 51;

		public ImgBlock(MessageBox owner, Image img, MessageBox w)
		{
			super("");

			m_img = img; m_dlg = w;
			// getWidth(this) registers this label as the image's observer, so imageUpdate is
			// called.
			if (img != null) m_img.getWidth(this);
		}

		public void paint(Graphics g)
		{
			if (m_img != null)
			{
				g.drawImage(m_img, 4, 4, null);
			}
		}

		public boolean imageUpdate(Image img, int flags, int x, int y, int w, int h)
		{
			switch (flags)
			{
			case ImageObserver.ALLBITS:
				repaint(); break;

			case ImageObserver.ERROR:
				break;

			case ImageObserver.ABORT:				
				break;
			}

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

	static class MsgLabel extends Label
	{
		MessageBox owner;
		String m_rgMsg[];
		Font m_font = new Font("Dialog", Font.PLAIN, 11);
		/**
		 * Starting size; setText widens m_cx to fit the widest line and sets m_cy from the line
		 * count.
		 */
		int m_cx = 100; int m_cy = 100;

		public MsgLabel(MessageBox owner, String msg)
		{
			super();
			this.owner = owner;

			setText(msg);
		}

		public void paint(Graphics g)
		{
			// lines are stored in reverse order
			for (int y = 16, i = m_rgMsg.length - 1; i >= 0; --i, y += 14) g.drawString(m_rgMsg[i], 4, y);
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

		public void setText(String msg)
		{
			// Counts lines by calling nextToken until it throws. StringTokenizer merges
			// consecutive newlines, so "a\n\nb" counts 2 and empty lines disappear.
			StringTokenizer st = new StringTokenizer(msg, "\n");
			
			int i = 0;
			for (i = 0;; ++i)
			{
				try
				{
					st.nextToken();
				}
				catch (Exception e)
				{
					break;
				}
			}

			st = new StringTokenizer(msg, "\n"); m_rgMsg = new String[i];
			
			while (i > 0)
			{
				try
				{
					String sLine;
					// The first token lands at the last index and later tokens at lower indices.
					m_rgMsg[--i] = new String(sLine = st.nextToken());
					
					int stringWidth = getToolkit().getFontMetrics(m_font).stringWidth(sLine);
					
					if (stringWidth > (m_cx - 16)) m_cx = stringWidth + 16;
				}
				catch (Exception ex)
				{
					break;
				}
			}

			// Gives 14 pixels per line, plus one spare line and 8 pixels. Two lines give
			// (2+1)*14+8 = 50, and an empty message gives 22.
			m_cy = (m_rgMsg.length + 1) * 14 + 8;

			setSize(m_cx, m_cy);
		}
	}
}
