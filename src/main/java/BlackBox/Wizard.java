package BlackBox;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Label;
import java.awt.LayoutManager;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.InputStream;
import java.util.StringTokenizer;

/**
 * This class manages the main wizard user interface.
 */
public class Wizard extends Dialog implements 	ActionListener,
												WindowListener,
												KeyListener,
												ContainerListener {
  protected final String COMPANY;
  protected final String BUGSERVER;
  protected final String WEBSERVER;
  protected final String MAILSERVER;
  protected final String WizardTitle = "Crash Recovery Agent";
  protected final String Step1Image = "intro.jpg";
  protected final String Step2Image = "query.jpg";
  protected final String Step3aImage = "apply.jpg";
  protected final String Step3bImage = "input.jpg";
  protected final String Step4Image = "senddata.jpg";
  protected final String Step5Image = "done.jpg";
  protected final String InfoButtonLabel = "Help";
  protected final String BackButtonLabel = "< Back";
  protected final String NextButtonLabel = "Next >";
  protected final String CancelButtonLabel = "Cancel";
  protected final String ViewButtonLabel = "View";
  protected final String AnalyzerURL = "http://downloads.example/download/acrs/coroner-le/ISetup_CoronerLE_10.exe";

  protected final int INIT = 0;
  protected final int STEP1_Intro = 1;
  protected final int STEP2_ServerQuery = 2;
  protected final int STEP3A_PatchProgram = 3;
  protected final int STEP3B_ReportBug = 4;
  protected final int STEP4_SelectWay = 5;
  protected final int STEP5_Finish = 6;
  protected final int OuterMargin = 10;
  protected final int subPanelMargin = 5;
  protected final int ImageBorder = 2;

  // Layout and general appearance.
  protected final Color BackGroundColor = SystemColor.text;
  protected Font FONT = new Font("Dialog", Font.PLAIN, 11);

  // Internal local buffers for the values of the input fields.
  protected String m_szname = "";
  protected String m_szemail = "";
  protected String m_szdescription = "<Enter description here!>";
  protected int m_nSelectedChoiceIndex = 0;  // Selected index in SelectWayChoice.

  // Dimensions for the buttons.
  protected int buttonWidth = 58;
  protected int buttonHeight = 22;

  // Major user interface components.
  protected WideButton m_btnInfo = null;
  protected WideButton m_btnBack = null;
  protected WideButton m_btnNext = null;
  protected WideButton m_btnCancel = null;
  protected WideButton m_btnView = null;
  protected GridBagLayout m_WizardGB = new GridBagLayout();
  protected  GridBagConstraints m_WizardGBC = new GridBagConstraints();
  protected  GridBagLayout m_subPanel_GB = new GridBagLayout();
  protected  GridBagConstraints m_subPanel_GBC = new GridBagConstraints();
  protected  ImgBlock m_StepImg = new ImgBlock(this, this);
  protected  subPanel m_subPanel = null;
  protected  subPanelComponent m_step = null;

  // Components used for the progress display.
  protected Bar m_bar;
  protected Label m_TaskMsg;

  protected  int m_State = INIT;  // Keeps track of which step we are on.

  // Cursor used when busy.
  protected Cursor m_cursor;

  // References to the parent frame and the other module objects this
  // module is working with.
  protected Frame m_parentFrame;
  protected BlackBox m_BB;
  protected DRModule m_bboxAgent;
  protected Platform m_OS;
  protected CSC m_CSC;

  // Components in the query step.
  protected String rgKey[];
  protected int idIssue[] = new int[1];
  protected int idPatch[] = new int[1];
  protected int fShowArticle[] = new int[1];

  // Private buffers that need to be visible to the mail and send threads.
  protected boolean m_fpreview = false;
  protected boolean m_fbusy = false;

  // Component indices for subPanelComponents.
  protected int ViewKBACheckBoxIndex;
  protected int NameTextFieldIndex;
  protected int EmailTextFieldIndex;
  protected int DescriptionTextAreaIndex;
  protected int SelectWayChoiceIndex;

  // Private classes follow =================================================

  /**
   * Thread that submits, saves or previews the crash report.
   */
  private static class Step5 extends Thread {
    final Wizard wizard;

    /**
     * Thread constructor.
     */
    public Step5(Wizard parent, Wizard wz){
      wizard=parent;
      m_wz = wz;
    } // Step5

    /**
     * Thread execution code.
     */
    public void run(){
      String szMsg = "";
      int flags = 0;
      boolean success = false;
     
      // Step5 runs the slow send/save/view off the event thread. The buttons are disabled first so
      // the user cannot start a second operation while this one runs.
      m_wz.wizardBusy(); 
      m_wz.m_btnNext.setEnabled(false);
      m_wz.m_btnInfo.setEnabled(false);
      m_wz.m_btnBack.setEnabled(false);
      m_wz.m_btnView.setEnabled(false);
     
      m_wz.m_CSC.GetReportInfo(wizard.m_szname,wizard.m_szemail,wizard.m_szdescription);
     
      // Selected report submission method.
      if (m_wz.m_fpreview){
        // Preview bypasses the Choice and forces case 3, the view branch, whatever the user
        // selected.
        m_wz.m_nSelectedChoiceIndex = 3;
      }else {
        // Choice indices depend on whether the mail entry exists. With mail enabled they are
        // 0=web, 1=mail, 2=file. With mail disabled they are 0=web, 1=file.
        m_wz.m_nSelectedChoiceIndex=
          ((Choice) wizard.getPanelComponent(wizard.SelectWayChoiceIndex)).getSelectedIndex();
          
        // If MAILSERVER is disabled the mail entry is missing from the choice,
        // so shift the selected index past it.
        if (m_wz.MAILSERVER.equalsIgnoreCase("DISABLED") && m_wz.m_nSelectedChoiceIndex != 0){
          // With mail disabled, a choice index of 1 (file) becomes 2, so the switch below stays
          // the same in both layouts. Index 0 (web) is never shifted.
          m_wz.m_nSelectedChoiceIndex++;
        }
      }
    
      m_wz.ProgStart();
      
      // Send, save or view the report according to the selected method.
      switch(m_wz.m_nSelectedChoiceIndex){
        // The flags value separates network sends (1), whose failures are reported through
        // m_CSC.errno, from local save/view (0), which fail with a disk message.
        case 0:  // HTTP Mode
          flags = 1;
          // m_fbusy is true only during the transfer itself. While it is set, keyPressed and
          // actionPerformed ignore Enter and Next.
          m_wz.m_fbusy = true;
          success = m_wz.SendByHTTP();
          m_wz.m_fbusy = false;
          szMsg = "Thank you for reporting the bug!";
          break;
        case 1:  // SMTP Mode
          flags = 1;
          m_wz.m_fbusy = true;
          success = m_wz.SendBySMTP();
          m_wz.m_fbusy = false;
          szMsg = "Thank you for reporting the bug!";
          break;
        case 2:  // Save as file mode
          flags=0;
          m_wz.m_fbusy = true;
          success = m_wz.SaveToDisk();
          m_wz.m_fbusy = false;
          // Create informational message.
          szMsg = "The crash report has been saved.\n \n";
	      
          if (m_wz.MAILSERVER.equalsIgnoreCase("DISABLED")){ 
            // Mailserver disabled
            szMsg += "You can get information about where to send the file at:\n" +
                     wizard.m_BB.getCompanyURL();
          } else { // Mailserver enabled
            szMsg += "You can email the file to " + wizard.MAILSERVER + " or\n" +
                     "get information about where to send the file at\n" +
                     wizard.m_BB.getCompanyURL();
          } 
          break;
        case 3:  // View report.
          flags=0;
          m_wz.m_fbusy = true;
          success = wizard.ViewCrashReport();
          m_wz.m_fbusy = false;
          break;
      }
    
      // Step5 leaves the progress bar alone after a preview, which is started from step 4 and keeps the
      // user on that step.
      if (!m_wz.m_fpreview){
        m_wz.ProgStop();
      }
    
      // Update the wizard state.
      if (success){
        // On a successful preview, ViewCrashReport has already enabled Next, Back and Help, stopped
        // the progress bar and set the idle cursor. View is enabled again, and the method returns
        // before wizardIdle and FixWizard run.
        if (m_wz.m_fpreview){
          m_wz.m_btnView.setEnabled(true);
          m_wz.m_fpreview = false;
          return;
        }else {
          m_wz.step5(szMsg);
          m_wz.m_btnCancel.setLabel("Close");
          m_wz.m_State = wizard.STEP5_Finish;
          m_wz.m_StepImg.changeImage(wizard.Step5Image);
        }
      }else {
        // Report the error.
        if (flags != 0){
          // Only errno codes 1 to 4 produce a message, and each is cleared to 0 after it is shown.
          // Any other code gives no message, and the buttons are still re-enabled.
          switch(wizard.m_CSC.errno){
            case 1:  // Webserver failure
              MessageBox.Show(new Frame(),"Failed to send through webserver." +
            		       "\nPlease report in another way.","Crash Recovery Agent", MessageBox.MB_OK | MessageBox.MB_ICONERROR);
              wizard.m_CSC.errno=0;
              break;
            case 2:  // Connection timeout
              MessageBox.Show(new Frame(),"Connection timed out, try again.","Crash Recovery Agent", MessageBox.MB_OK | MessageBox.MB_ICONERROR);
              wizard.m_CSC.errno=0;
              break;
            case 3:  // Mailserver failure
              MessageBox.Show(new Frame(),"Failed to send mail through the mailserver." + 
            		       "\nPlease report in another way.","Crash Recovery Agent", MessageBox.MB_OK | MessageBox.MB_ICONERROR);
              wizard.m_CSC.errno=0;
              break;
            case 4:  // Streaming failure
              MessageBox.Show(new Frame(),"Failed to send the report.","Crash Recovery Agent", MessageBox.MB_OK | MessageBox.MB_ICONERROR);
              wizard.m_CSC.errno=0;
              break;
          }// switch
        }else{
          MessageBox.Show(new Frame(),"Failed to save the report to disk.","Crash Recovery Agent", MessageBox.MB_OK | MessageBox.MB_ICONERROR);
        }
       
        m_wz.m_btnView.setEnabled(true);
        m_wz.m_btnInfo.setEnabled(true);
        m_wz.m_btnBack.setEnabled(true);
        m_wz.m_btnNext.setEnabled(true);
        // This flag resets the preview state, so a later Next or Enter runs a real submission
        // again.
        m_wz.m_fpreview = false;
      }
      m_wz.wizardIdle();
      wizard.FixWizard();
    } // run
    
    Wizard m_wz;
  } // Class Step5

  /**
   * The image block for each step in the wizard.
   */
  private static class ImgBlock extends Label {
    final Wizard wizard;
    
    /**
     * Constructor.
     */
    public ImgBlock(Wizard parent, Dialog dlg){
      super(""); 
      wizard=parent;
      m_dlg = dlg;
    }
    
    /**
     * Paint routine.
     */
    public void paint(Graphics gc){
      // Nothing is drawn until an image has been created, so a failed load leaves an empty label.
      if (m_img != null){
        gc.setColor(wizard.BackGroundColor);
        gc.draw3DRect(0, 0,  m_cx-1, m_cy-1,  false);
        gc.drawImage(m_img, wizard.ImageBorder, wizard.ImageBorder, null);
      }
    } // paint
    
    /**
     * Load image from .jar package.
     */
    public synchronized void loadImage (String imgPath) {
      try (InputStream bin = getClass().getResourceAsStream (imgPath)) {
        Toolkit tool = Toolkit.getDefaultToolkit ();
        // If the resource is missing, bin is null, the exception is caught and the label just
        // repaints.
        byte[] pic = bin.readAllBytes ();
        m_img = tool.createImage (pic);
        // Asking for the height with this component as observer starts asynchronous image loading,
        // which ends in the imageUpdate callback below.
        m_img.getHeight(this);
      } // try
      catch (Throwable e) {
        repaint ();
      } // catch
    }
    
    /**
     * End of image load.
     */
    public boolean imageUpdate (Image img, int flName, int x, int y,
                                int w, int h) {
     switch (flName) {
        case ALLBITS:
          // Layout size is only known once the whole image has loaded (ALLBITS). Until then the
          // label keeps its default 120x200. The ImageBorder is added on both sides, so a 100x180
          // image gives 104x184.
          m_cx = m_img.getWidth (this)+wizard.ImageBorder*2;
          m_cy = m_img.getHeight (this)+wizard.ImageBorder*2;
          repaint ();
        break;
      }
      // Returning true keeps receiving updates until ALLBITS arrives.
      return true;
    }
    
    /**
     * Get preferred size.
     */
    public Dimension getPreferredSize() {
      return (new Dimension(m_cx, m_cy));
    } // getPreferredSize
    
    /**
     * Change image.
     */
    public void changeImage(String pic) {
      loadImage(pic);
    } // changeImage
    
    /**
     * Get minimum size.
     */
    public Dimension getMinimumSize() {
      return (new Dimension(m_cx, m_cy));
    } // getMinimumSize
    
    public Dimension getMaximumSize() {
      return (new Dimension(m_cx, m_cy));
    }

    Image m_img = null;
    Dialog m_dlg = null;
    int m_cx = 120;
    int m_cy = 200;
  } // Class ImgBlock
  
  /**
   * Formatted message drawing widget.
   */
  static class MsgLabel extends Label {
    final Wizard wizard;
    
     /**
     * Constructor.
     */
    public MsgLabel(Wizard parent, String szMsg){
      wizard=parent;
      m_nLineHeight = getToolkit().getFontMetrics(wizard.FONT).getHeight();
      setText(szMsg);
    } // MsgLabel
    
    /**
     * Paint routine.
     */
    public void paint(Graphics gc){
      // Draw all lines contained in szMsgText.
      int x = 0;
      int y = 2 * m_nMargin;
      int newMargin = 0;
      String szWord;
      StringTokenizer tokens;
     
      // Lines are stored in reverse order by setText, so walking the array from the end draws the
      // text top to bottom.
      for (int i = m_rgMsg.length-1; i >= 0; i--){
        tokens = new StringTokenizer(m_rgMsg[i], "\t");
        // Handle tabs.
        if (tokens.countTokens() > 1){
          while (tokens.hasMoreTokens()){
            szWord = tokens.nextToken();
            gc.drawString(szWord, x + m_nMargin/2, y);
            newMargin = getToolkit().getFontMetrics(wizard.FONT).stringWidth(szWord);
            // Moves x to the next multiple of m_nTabLength past the word. With tab length 16, a
            // 37-pixel word advances x by 37+16-5 = 48.
            x += newMargin + m_nTabLength - newMargin % m_nTabLength;
          }
        }else{
          gc.drawString(m_rgMsg[i], m_nMargin/2, y);
        }
        x = 0;
        y += m_nLineHeight;
      }
    }
    
    /**
     * Get preferred size.
     */
    public Dimension getPreferredSize() {
      return(new Dimension(m_cx, m_cy));
    }
   
    /**
     * Get minimum size.
     */
    public Dimension getMinimumSize() {
      return(new Dimension(m_cx, m_cy));
    }
   
    /**
     * Get maximum size.
     */
    public Dimension getMaximumSize() {
      return(new Dimension(m_cx, m_cy));
    }
    
    /**
     * Set the message text displayed in the component.
     */
    public void setText(String szMsgText){
      // The "\n" delimiter merges consecutive newlines, so blank lines in messages are written as
      // "\n \n" to keep them.
      StringTokenizer tokens = new StringTokenizer(szMsgText, "\n");
      int lines = tokens.countTokens();
      m_rgMsg = new String[lines];
      // Split string into an array.
      int i = lines;
      String newLine;
      int newTabs = 0;
      
      // Lines are filled from the last index downwards, so the array holds the message in reverse.
      // paint depends on this order.
      while (i-- > 0){
        try{
          newLine = tokens.nextToken();
          // Discover if the new line contains tabs.
          newTabs = 0;
          StringTokenizer tabTokens = new StringTokenizer(newLine, "\t");
          
          if (tabTokens.countTokens() > 1){
            while (tabTokens.hasMoreTokens()){
              String szWord = tabTokens.nextToken();
              int wordWidth = getToolkit().getFontMetrics(wizard.FONT).stringWidth(szWord);
              // Uses the same tab-stop rounding as paint, so the measured width matches the drawn
              // width.
              newTabs += wordWidth + (m_nTabLength - (wordWidth % m_nTabLength));
            }
          }else{
            newTabs = getToolkit().getFontMetrics(wizard.FONT).stringWidth(newLine);
          }
          
          // Discover the maximum of the found line widths.
          if (newTabs > m_cx-m_nMargin*2){
            m_cx = newTabs + m_nMargin*2;
          }
         
          // Add the new row to the array.
          m_rgMsg[i] = new String(newLine);
        }catch (Exception e){
          break;
        }
      }// while
      // Height allows one spare line plus margin. For 3 lines of height 14: 14*4+8 = 64.
      m_cy = m_nLineHeight * (m_rgMsg.length+1) + m_nMargin;
      setSize(m_cx,m_cy);
    } // setText
    
    String[] m_rgMsg;
    int m_nMargin = 8;
    int m_nTabLength = 16;
    int m_nLineHeight;
    int m_cx = 100;
    int m_cy = 100;
  } // Class MsgLabel

  /**
   * Subpanel containing the actual step in this wizard.
   */
  protected  static class subPanel extends Panel {
    final Wizard wizard;
    
    /**
     * Constructors.
     */
    public subPanel(Wizard parent){
      super();
      wizard=parent;
    }
   
    public subPanel(Wizard parent, LayoutManager layout){
      super(layout);
      wizard=parent;
    }
    
    /**
     * Support routine for preferred size handling.
     */
    public Dimension getPreferredSize() {
      return (new Dimension(m_cwidth, m_cheight));
    }
    
    /**
     * Support routine for minimum size handling.
     */
    public Dimension getMinimumSize() {
      return (new Dimension(m_cwidth, m_cheight));
    }
    
    public Dimension getMaximumSize() {
      return (new Dimension(m_cwidth, m_cheight));
    }
    
    /**
     * The fixed size keeps the content area the same for every step, whatever its text.
     */
    int m_cwidth = 340, m_cheight = 210;
  } // Class subPanel
  
  /**
   * Progress bar component.
   */
  protected static class Bar extends Label {
    final Wizard wizard;
    
    public Bar(Wizard parent){
      super("");
      wizard=parent;
    }
    
    public void paint(Graphics gc) { 
      Color face = SystemColor.text;
      // Filled width is the position's share of the full width minus 6. At m_pos=50, m_range=100,
      // m_cx=200 it is 94. m_range must not be 0.
      int n_cx = (m_cx * m_pos / m_range) - 6;
      Color text = Color.blue;
      
      gc.setColor(text);
      gc.fillRect(5, 5, n_cx, m_cy - 6);
      gc.setColor(face);
      gc.draw3DRect(4, 4, m_cx-5, m_cy-5, false);
    }
    
    public Dimension getPreferredSize() {
      return (new Dimension(m_cx, m_cy));
    }
    
    public Dimension getMinimumSize() {
      return (new Dimension(m_cx, m_cy));
    }
    
    public Dimension getMaximumSize() {
      return (new Dimension(m_cx, m_cy));
    }
    
    
    int m_cx = 100, m_cy = 18;
    int m_range = 100, m_pos = 0;
  } // Class Bar
  
  /**
   * This class is used for rendering a simple label type component that is inserted into each
   * step subpanel.
   */
  protected static class subPanelComponent extends Panel {
    public subPanelComponent(Wizard parent){
      super();
      wizard=parent;
      m_gb = new GridBagLayout();
	    m_gbc = new GridBagConstraints();
    
      this.setLayout(m_gb);
	    // Each component takes its own row, so child indices follow the order of adding.
	    // getPanelComponent relies on this order.
	    m_gbc.gridwidth = GridBagConstraints.REMAINDER;
	    m_gbc.anchor = GridBagConstraints.NORTHWEST;
	    this.setBackground(wizard.BackGroundColor);
     } // subPanelComponent
     
    public void makeOrdinaryLabel(String szLabelText, int align){
      Label lab = new Label(szLabelText,align);
	    m_gb.setConstraints(lab,m_gbc);
	    this.add(lab);
    }
     
    public void makeLabel(String szMsgText){
      MsgLabel lab = new MsgLabel(wizard,szMsgText);
	    m_gb.setConstraints(lab,m_gbc);
	    this.add(lab);
    }

    public GridBagLayout m_gb;
    public GridBagConstraints m_gbc;
	
	  final Wizard wizard;
  } // subPanelComponent
  
  /**
   * Create a nicer button labeling package.
   */
  static class WideButton extends Button {
	
    public WideButton(Wizard parent, String szText){
		super(szText);
		wizard=parent;
	}
	
	public Dimension getPreferredSize() {
		return (new Dimension(wizard.buttonWidth, wizard.buttonHeight));
	}
   
	public Dimension getMinimumSize() {
		return (new Dimension(wizard.buttonWidth, wizard.buttonHeight));
	}
  
	final Wizard wizard;
  } // WideButton

   
  // Event handling routines follow =========================================
   
  /**
   * Keyboard event handler.
   */
  public void keyPressed(KeyEvent kbd) {
    Component com = kbd.getComponent();
    
    if (kbd.getKeyCode() == KeyEvent.VK_ESCAPE){
      onCancel();
    }else if ((kbd.getKeyCode() == KeyEvent.VK_ENTER) &&
               !(com instanceof TextArea) &&
               !(com instanceof Button) &&
               (!m_fpreview) && (!m_fbusy)){
      onNext();
    }
  } // keyPressed

  /**
   * Main Windows event handling.
   */
  public void windowOpened(WindowEvent e) {} 
  public void windowClosed(WindowEvent e) {} 
  public void windowIconified(WindowEvent e) {}
  public void windowDeiconified(WindowEvent e) { }
  public void windowClosing(WindowEvent e) { dispose(); }
  public void windowActivated(WindowEvent e) { }
  public void windowDeactivated(WindowEvent e) { } 
  
  /**
   * Mouse action handling.
   */
  public void actionPerformed(ActionEvent evtArg) {
    if (evtArg.getSource().equals(m_btnInfo)){
      onInfo();
    }else if (evtArg.getSource().equals(m_btnBack)){
      onBack();
    }else if ((evtArg.getSource().equals(m_btnNext)) && !m_fbusy) {
      onNext();
    }else if (evtArg.getSource().equals(m_btnCancel)){
      onCancel();
    }else if ((evtArg.getSource().equals(m_btnView)) && !m_fpreview){
      onView();
    }
  } // actionPerformed

  /**
   * This function is called upon pressing the View button on
   * the bug reporting step in the wizard.
   */
  public void onView(){
    m_fpreview = true;
    new Step5(this,this).start();
  }
  
  /**
   * This function is called upon pressing the Info button on
   * each step in this wizard.
   */
  public void onInfo(){
    switch (m_State) {
      case STEP1_Intro:
        CSC.ShowDocument(m_BB.wzBase + "CrashRecovery.html");
        break;
      case STEP2_ServerQuery:
        CSC.ShowDocument(m_BB.wzBase + "CrashRecovery.html");
        break;
      case STEP4_SelectWay:
        CSC.ShowDocument(m_BB.wzBase + "CrashRecovery.html");
        break;
    }
  } // onInfo
  
  /**
   * This function is called upon pressing the Back button on
   * each step in this wizard.
   */
  public void onBack(){
    switch (m_State) {
      case STEP2_ServerQuery:
        wizardBusy();
        step1();
        m_State = STEP1_Intro;
        m_btnBack.setEnabled(false);
        m_StepImg.changeImage(Step1Image);
        wizardIdle();
        break;
      case STEP4_SelectWay:
        wizardBusy();
        // The choice is saved before the panel is replaced, so step4 can restore it on return.
        m_nSelectedChoiceIndex=
          ((Choice) getPanelComponent(SelectWayChoiceIndex)).getSelectedIndex();
        step3b();
        m_State = STEP3B_ReportBug;
        m_btnNext.setLabel("Next >");
        m_btnInfo.setEnabled(false);
        m_btnBack.setEnabled(false);
        m_StepImg.changeImage(Step3bImage);
        wizardIdle();
        break;
    } // switch
   
    FixWizard();
  } // onBack
  
  /**
   * This function is called upon pressing the Next button on
   * each step of the wizard.
   */
  public void onNext(){
    // Next drives the state machine from INIT through to STEP5_Finish. Steps 2 and 4 hand their
    // slow work to threads, which set m_State when they finish.
    String szStatusMsg = "";
   
    switch (m_State) {
      case INIT:
        wizardBusy();
        step1();
        m_State = STEP1_Intro;
        m_btnBack.setEnabled(false);
        m_StepImg.changeImage(Step1Image);
        wizardIdle();
        break;
      case STEP1_Intro:
        wizardBusy();
        step2();
        m_State = STEP2_ServerQuery;
        m_btnBack.setEnabled(true);
        m_StepImg.changeImage(Step2Image);
        wizardIdle();
        break;
      
      case STEP2_ServerQuery:
        Step3 step = new Step3(this,this);
        step.start();
        break;
      
      case STEP3A_PatchProgram:
        wizardBusy();
        m_btnInfo.setEnabled(false);
        m_btnBack.setEnabled(false);
        m_btnNext.setEnabled(false);
       
        Checkbox cb = (Checkbox) getPanelComponent(ViewKBACheckBoxIndex);
        // The article checkbox selects the article. Otherwise the patch is fetched, which is only
        // possible when the patch option was enabled.
        if (cb.getState()){  // Read Knowledge Base article
          m_CSC.BboxGet(idIssue[0], null);
          szStatusMsg = "The Knowledge Base Article is opened in your default browser.";
        }else {  // Fetch a bug patch
          m_CSC.BboxGetPatch(idPatch[0]);
          szStatusMsg = "Your program has been patched!";
        }
       
        step5(szStatusMsg);
        m_btnCancel.setLabel("Close");
        m_State = STEP5_Finish;
        m_StepImg.changeImage(Step5Image);
        wizardIdle();
        break;
      case STEP3B_ReportBug:
        wizardBusy();
        m_btnInfo.setEnabled(false);
        m_btnBack.setEnabled(false);
        m_btnNext.setEnabled(false);
        
        // Get info from edit controls.
        m_szname = ((TextField) getPanelComponent(NameTextFieldIndex)).getText();
        m_szemail = ((TextField) getPanelComponent(EmailTextFieldIndex)).getText();
        m_szdescription = ((TextArea) getPanelComponent(DescriptionTextAreaIndex)).getText();
       
        step4();
       
        // View stays disabled while a preview from an earlier visit may still be running.
        if (m_fpreview){
          m_btnView.setEnabled(false);
        }
       
        m_btnBack.setEnabled(true);
        m_btnInfo.setEnabled(true);
        m_btnNext.setEnabled(true);
        m_btnNext.setLabel("Finish");
        m_State = STEP4_SelectWay;
        m_StepImg.changeImage(Step4Image);
        wizardIdle();
        break;
      
      case STEP4_SelectWay:
        new Step5(this,this).start();
        break;
    }

    // This may run before a started thread finishes. The thread calls FixWizard again when it is
    // done.
    FixWizard();
  } // onNext

  /**
   * This function is called upon pressing the Cancel button on
   * each step on the wizard.
   */
  public void onCancel(){
    dispose();
  } // onCancel

  /**
   * Called when an element is dropped from a container.
   */
  public void componentRemoved(ContainerEvent e) {
  } // componentRemoved
  
  /**
   * Called when an element is added to a container.
   */
  public void componentAdded(ContainerEvent e) {
  	Component comp = e.getChild();
  	if (comp instanceof Container)
  		((Container)comp).addContainerListener(this);
  	comp.addKeyListener(this);
  } // componentAdded
  
  /**
   * Keyboard event handling.
   */
  public void keyReleased(KeyEvent kbd) {} 
  public void keyTyped(KeyEvent kbd) {}
  
  /**
   * Handle the setting of the cursor. When wizard is busy the cursor
   * is set to a wait cursor.
   */
  public void wizardIdle(){
    m_cursor = new Cursor(Cursor.DEFAULT_CURSOR);
	setCursor(m_cursor);
  } // wizardIdle
  
  public void wizardBusy(){
    m_cursor = new Cursor(Cursor.WAIT_CURSOR);
	setCursor(m_cursor);
  } // wizardBusy

  /**
   * Initial setup step of wizard.
   */
  public void step1(){
    String szMsg = "";
    subPanelComponent newStep = new subPanelComponent(this);
   
    // Get application exception parameters.
    rgKey = new String[BlackBox.KEY_MAX];
    m_bboxAgent.RetrieveKey(rgKey);
   
    // Compile presentation message string.
    szMsg = "Welcome to Aims Crash Recovery Agent!\n \n" +
            "A software defect has been encoutered in " +
            rgKey[BlackBox.KEY_APP] + ".\n" +
            "This wizard will help you repair the defect or report the problem\n" +
            "to " + COMPANY + " by:\n \n" +
            "1.\tchecking with a remote server to see if this is a known defect.\n \n" +
            "2.\tdownloading a software update or read about the defect,\n \t" +
            "if it is a known defect.\n \n" +
            "3.\tor letting you report the problem back to " + COMPANY + ".\n \n \n" +
            "To read more detailed information click \"Help\".\n";
								
    // m_step is null only on the first call from INIT. On a Back from step 2 there is a panel to
    // remove.
    if (m_step != null){
      m_subPanel.remove(m_step);
    }
   
    m_step = newStep;
    setPanelConstraints();
    m_subPanel.add(m_step);
   
    newStep.makeLabel(szMsg);
  } // step1
  
  /**
   * Query server for crash handling options.
   */
  public void step2(){
    String szMsg = "";
    subPanelComponent newStep = new subPanelComponent(this);
   
    // Get application exception parameters.
    rgKey = new String[BlackBox.KEY_MAX];
    m_bboxAgent.RetrieveKey(rgKey);
   
    // Swap in the new panel, and set the constraints for it.
    m_subPanel.remove(m_step);
    m_step = newStep;
    setPanelConstraints();
    m_subPanel.add(m_step);
   
    // Create the step specific message.
    szMsg = "We will now ask the server " + BUGSERVER + "\n" +
            "if this is a known defect.\n \n \n" +
            "These data will be sent to the server:\n \n" +
          	"Application:\t" + rgKey[BlackBox.KEY_APP] + "\n" +
	          "Exception:\t" + rgKey[BlackBox.KEY_XCPT] + "\n" +
  	        "Address:\t \t" + rgKey[BlackBox.KEY_ADDR] + "\n" +
		        "Check sum:\t" + rgKey[BlackBox.KEY_CCS] + "\n" +
		        "Version:\t \t" + rgKey[BlackBox.KEY_VER] + "\n \n \n" +
		        "To read more detailed information click \"Help\".";
   
		    newStep.makeLabel(szMsg);
  } // step2
  
  /**
   * Worker thread that queries the bug server off the event thread, then moves to step 3a (known
   * bug) or step 3b (report it).
   */
  private static class Step3 extends Thread {
    final Wizard wizard;
    public Step3(Wizard parent, Wizard wz){
      wizard=parent;
      m_wz = wz;
    } // Step3
    
    public void run(){
      // Query the server through HTTP whether this is a known bug.
      m_wz.wizardBusy();
      m_wz.m_btnInfo.setEnabled(false);
      m_wz.m_btnBack.setEnabled(false);
      m_wz.m_btnNext.setEnabled(false);
      
      // Abort if the HTTP mode could not be set up.
      if (!m_wz.m_CSC.SetHttpMode()){
        MessageBox.Show(new Frame(), "Failed to connect to server.",
                         "Crash Recovery Agent", MessageBox.MB_OK | MessageBox.MB_ICONERROR);
        
        m_wz.m_btnInfo.setEnabled(true);
        m_wz.m_btnBack.setEnabled(true);
        m_wz.m_btnNext.setEnabled(true);
        m_wz.wizardIdle();
        return;
      }
      
      switch(m_wz.m_CSC.BBoxQuery(m_wz.rgKey, m_wz.idIssue, m_wz.idPatch, m_wz.fShowArticle)){
      	case -1:  // We know something about it.
      		// A patch id of -1 means no patch is available, so only the article option is offered.
      		m_wz.step3a(m_wz.idPatch[0] != -1);
      		m_wz.m_btnNext.setLabel("Finish");
      		m_wz.m_State = m_wz.STEP3A_PatchProgram;
      		m_wz.m_StepImg.changeImage(m_wz.Step3aImage);
      		break;
      	// A failed query (1) shows a warning and then falls through to case 0, so the user can
      	// still report the bug as unknown.
      	case 1: 
      		MessageBox.Show(new Frame(), "Failed to connect to server.\n" + "Assuming this is an unknown bug...",
          		"Crash Recovery Agent", MessageBox.MB_OK | MessageBox.MB_ICONERROR);
      	case 0: 
      		m_wz.step3b();
      		m_wz.m_State = m_wz.STEP3B_ReportBug;
      		m_wz.m_StepImg.changeImage(m_wz.Step3bImage);
        break;
      }
      // After the query only Next is enabled. Back and Help stay disabled on steps 3a and 3b.
      m_wz.m_btnInfo.setEnabled(false);
      m_wz.m_btnBack.setEnabled(false);
      m_wz.m_btnNext.setEnabled(true);
      m_wz.wizardIdle();
      wizard.FixWizard();
    } // run
      
    Wizard m_wz;
  } // Step3
  
  /**
   * Bug reporting step in the Wizard.
   */
  public void step3b(){
    String szMsg = "";
    subPanelComponent newStep = new subPanelComponent(this);
    subPanelComponent oldStep = m_step;
   
    m_step = newStep;
    setPanelConstraints();
    m_subPanel.add(m_step);
   
    szMsg = "The problem is not a known defect! Please help us resolve it by\n" +
            "providing a description of what you did before the program crashed.\n";
    newStep.makeLabel(szMsg);
    
    // A gridwidth of 4 keeps "Name:" and its field on the same row as the email pair instead of
    // each taking a full row.
    newStep.m_gbc.gridwidth=4;
    newStep.makeOrdinaryLabel("Name:", Label.LEFT);
    TextField tf = new TextField(m_szname,15);
    tf.setEditable(true);
    // The negative bottom inset moves the name row closer to the row below.
    newStep.m_gbc.insets=new Insets(0,0,-8,0);
    newStep.m_gb.setConstraints(tf,newStep.m_gbc);
    newStep.add(tf);
    // Index 2 follows from the add order: 0 is the intro MsgLabel, 1 the "Name:" label, 2 this
    // field.
    NameTextFieldIndex=2;
   
    newStep.m_gbc.insets=new Insets(0,0,0,0);
    newStep.m_gbc.gridwidth=GridBagConstraints.RELATIVE;
    newStep.makeOrdinaryLabel("Email:", Label.RIGHT);
    tf = new TextField(m_szemail,18);
    tf.setEditable(true);
    newStep.m_gbc.gridwidth=GridBagConstraints.REMAINDER;
    newStep.m_gb.setConstraints(tf,newStep.m_gbc);
    newStep.add(tf);
    // Index 4 follows from the add order, after the "Email:" label at 3.
    EmailTextFieldIndex=4;
    
    newStep.makeOrdinaryLabel("Description of what you did:", Label.LEFT);
    TextArea ta = new TextArea(m_szdescription,7,52,
                               TextArea.SCROLLBARS_VERTICAL_ONLY);
    ta.setEditable(true);
    newStep.m_gbc.gridwidth=GridBagConstraints.REMAINDER;
    newStep.m_gb.setConstraints(ta,newStep.m_gbc);
    newStep.add(ta);
    // Index 6 follows from the add order, after the description label at 5.
    DescriptionTextAreaIndex=6;
    
    // The old panel is removed only after the new one is built, so a Back from step 4 and the
    // entry from step 3 both work, whichever panel was showing.
    m_subPanel.remove(oldStep);
  } // step3b
   
  /**
   * Select way of reporting step.
   */
  public void step4(){
    String szMsg = "";
    subPanelComponent newStep = new subPanelComponent(this);
          
    m_subPanel.remove(m_step);
    m_step = newStep;
    setPanelConstraints();
    
    m_subPanel.add(m_step);
    newStep.makeOrdinaryLabel("How would you like to report the bug?", Label.LEFT);
    
    // Create a choice list for the mode of data delivery.
    Choice choice = new Choice();
    
    choice.add("Send data to webserver: " + WEBSERVER);
    if (!MAILSERVER.equalsIgnoreCase("DISABLED")){
      choice.add("Mail data to: " + MAILSERVER);
    }
    choice.add("Save data to file");
    // Restores the selection saved when the user went Back from this step. The index refers to the
    // current choice layout, so it must be within range for the number of entries.
    choice.select(m_nSelectedChoiceIndex);
    newStep.m_gb.setConstraints(choice, newStep.m_gbc);
    newStep.add(choice);
    // Index 1 follows from the add order, after the question label at 0.
    SelectWayChoiceIndex = 1;
    
    szMsg=" \n" +
          "The data may contain sensitive information. Click \"View\" to view the\n" +
          "information or \"Help\" to read more about ACRS crash reports.";
    newStep.makeLabel(szMsg);
    
    // The View button is created again on every visit to this step. Step5 enables and disables
    // whichever instance is current.
    m_btnView = new WideButton(this,ViewButtonLabel);
    m_btnView.addActionListener(this);
    newStep.m_gb.setConstraints(m_btnView, newStep.m_gbc);
    newStep.add(m_btnView);
    
    newStep.makeOrdinaryLabel("", Label.LEFT);
    
    // Progress message and bar are added hidden. ProgStart shows them and ProgStop hides them, and
    // pack() changes the dialog size each time.
    m_TaskMsg = new Label("Preparing to create report...");
    m_TaskMsg.setVisible(false);
    newStep.m_gb.setConstraints(m_TaskMsg,newStep.m_gbc);
    newStep.add(m_TaskMsg);
    m_bar = new Bar(this);
    m_bar.setVisible(false);
    newStep.m_gb.setConstraints(m_bar,newStep.m_gbc);
    newStep.add(m_bar);
  } // step4
   
  /**
   * Displays the progress indicator.
   */
  public void ProgStart(){
    // The bar is sized to its parent's width minus 10, so the parent must be laid out before the
    // progress display starts.
    m_bar.m_cx = m_bar.getParent().getBounds().width - 10;
    ProgSetPos(0);
    m_TaskMsg.setVisible(true);
    m_bar.setVisible(true);
    
    pack();
    repaint();
  } // ProgStart
  
  /**
   * Destroy progress indicator.
   */
  public void ProgStop(){
    m_TaskMsg.setVisible(false);
    m_bar.setVisible(false);
    pack();
    repaint();
  }
  
  /**
   * Step 3a of the wizard implementation. Called separately when
   * entering the step to differ between errors in communication
   * with the server and whether or not a patch was found for the bug.
   */
  public void step3a(boolean hasPatch){
    subPanelComponent newStep = new subPanelComponent(this);
    String szMsg = "";
   
    m_subPanel.remove(m_step);
    m_step = newStep;
    setPanelConstraints();
    m_subPanel.add(m_step);
    
    // Set the current message text according to the results.
    if (hasPatch){
      szMsg = "The problem you experienced is a known bug.\n \n" +
              "There is a patch for this bug and you can either\n" +
              "automatically patch your program now or\n" +
              "do it manually by reading the Knowledge Base Article\n" +
              "concerning this bug (advanced users only).\n \n";
    }else{
      szMsg = "The problem you experienced is a known bug.\n \n" +
              "There is not a patch available for this bug or\n" +
              "a patch is not needed to fix this bug.\n" +
              "Please read the Knowledge Base Article to learn more about it.\n \n";
    }
    
    newStep.makeLabel(szMsg);
   
    // Create appropriate UI for patching.
    CheckboxGroup cbg = new CheckboxGroup();
    Checkbox patchProgram = new Checkbox("Patch program now", cbg, hasPatch);
    Checkbox viewKBA = new Checkbox("View Knowledge Base Article", cbg, !hasPatch);
    patchProgram.setEnabled(hasPatch);
        
    newStep.m_gb.setConstraints(patchProgram, newStep.m_gbc);
    newStep.add(patchProgram);
    newStep.m_gb.setConstraints(viewKBA, newStep.m_gbc);
    newStep.add(viewKBA);
    // Index 2 follows from the add order: 0 is the message, 1 the patch checkbox, 2 the article
    // checkbox. setFocus uses index 1 for the patch box.
    ViewKBACheckBoxIndex = 2;
  }// step3a
  
  /**
   * Finishing of wizard.
   */
  public void step5(String szMsg){
    subPanelComponent newStep = new subPanelComponent(this);
    m_subPanel.remove(m_step);
    m_step = newStep;
    setPanelConstraints();
    m_subPanel.add(m_step);
    newStep.makeLabel(szMsg + "\n \n" + "The Wizard is done!");
  } // step5
  
  /**
   * Constructor; builds the dialog and starts the first step of the wizard.
   */
  public Wizard(Frame frame, BlackBox bbox, DRModule bboxagent,
                Platform os, CSC csc){
  	super(frame, "", true);
    m_parentFrame = frame;
    m_BB = bbox;
    m_bboxAgent = bboxagent;
    m_OS = os;
    m_CSC = csc;
    
    COMPANY = m_BB.getCompany();
    BUGSERVER = m_CSC.getBugServer();
    WEBSERVER = m_CSC.getWebServer();
    
    // Validate mailserver entry before we assign it.
    StringTokenizer tokens = new StringTokenizer(m_CSC.getMailUser(), "@");
    // The mail user must split on "@" into exactly two parts, or mail reporting is turned off with
    // the marker "DISABLED", which step4 and Step5 test for case-insensitively.
    MAILSERVER = (tokens.countTokens() == 2) ? m_CSC.getMailUser() : "DISABLED";
     
	  // Create the basic dialog.
	  Rectangle dlgSize = this.getBounds();  // Get dialog size.
	  Dimension scrSize = this.getToolkit().getScreenSize(); // Get screen size.
	  
	  this.addWindowListener(this);
	  this.addContainerListener(this);
	  // Dividing by 4 places the dialog toward the upper left instead of centering it. The bounds
	  // here are from before layout.
	  this.setLocation((scrSize.width - dlgSize.width) / 4,
	  				   (scrSize.height - dlgSize.height) / 4);
	  this.setLayout(m_WizardGB);
	  this.setTitle(WizardTitle);
    this.setBackground(BackGroundColor);
    this.setFont(FONT);
  	
    // Create the image window on the left part of the dialog.
		m_WizardGBC.gridwidth = GridBagConstraints.RELATIVE;
		m_WizardGBC.insets = new Insets(OuterMargin,OuterMargin,0,subPanelMargin);
		m_WizardGBC.fill = GridBagConstraints.BOTH;
	  m_WizardGB.setConstraints(m_StepImg, m_WizardGBC);
    this.add(m_StepImg);
	  
	  // Create the content subpanel on the right side of the dialog.
	  m_subPanel = new subPanel(this, m_subPanel_GB);
   	m_subPanel.setBackground(BackGroundColor);
    m_WizardGBC.gridwidth = GridBagConstraints.REMAINDER;
		m_WizardGBC.insets = new Insets(OuterMargin,subPanelMargin,0,0);
		m_WizardGBC.fill = GridBagConstraints.NONE;
   	m_WizardGBC.anchor = GridBagConstraints.NORTHWEST;
	  m_WizardGB.setConstraints(m_subPanel, m_WizardGBC);
    this.add(m_subPanel);
   
    // Create the button layout on the bottom of the dialog.
    Panel pane = new Panel(new BorderLayout());
    Panel infoPane = new Panel(new FlowLayout());
    Panel wizardPane = new Panel(new FlowLayout());

    m_WizardGBC.insets = new Insets(OuterMargin,OuterMargin,OuterMargin,OuterMargin);
    m_WizardGBC.fill = GridBagConstraints.BOTH;
    m_WizardGB.setConstraints(pane,m_WizardGBC);
    this.add(pane);
    
    pane.add(infoPane,BorderLayout.WEST);
    pane.add(wizardPane,BorderLayout.EAST);
    
    m_btnInfo = new WideButton(this,InfoButtonLabel);
    m_btnInfo.addActionListener(this);
    infoPane.add(m_btnInfo);
    m_btnBack = new WideButton(this,BackButtonLabel);
    m_btnBack.addActionListener(this);
    wizardPane.add(m_btnBack);
    m_btnNext = new WideButton(this,NextButtonLabel);
    m_btnNext.addActionListener(this);
    wizardPane.add(m_btnNext);
    m_btnCancel = new WideButton(this,CancelButtonLabel);
    m_btnCancel.addActionListener(this);
    wizardPane.add(m_btnCancel);
    this.setResizable(false);
    // Moves from INIT to the intro step, so the dialog opens already showing step 1.
    onNext();
  } // Wizard constructor
  
  /**
   * Rests final positioning and focussing of the wizard dialog.
   */
  public void FixWizard(){
     this.pack();
     setFocus();
  } // FixWizard
  
  /**
   * Paints the dialog.
   */
  public void paint(Graphics gc){
    gc.setColor(BackGroundColor);
    // Draws the separator line just above the button row, 55 pixels from the bottom.
    gc.fill3DRect(OuterMargin, getSize().height-55, getSize().width-OuterMargin*2, 2, false);
  } // paint

  /**
   * The GridBag constraint positioning of subpanel components.
   */
  public void setPanelConstraints() {
  	 m_subPanel_GBC.gridwidth = GridBagConstraints.REMAINDER;
	m_subPanel_GBC.anchor = GridBagConstraints.NORTHWEST;
	m_subPanel_GBC.weightx = 1;
	m_subPanel_GBC.weighty = 1.0;
	m_subPanel_GB.setConstraints(m_step, m_subPanel_GBC);
  } // setPanelConstraints
  
  /**
   * Returns the range of the progress bar.
   */
  public int ProgGetRange(){
  	return(m_bar.m_range);
  } // ProgGetRange
    
  /**
   * Sets the range of the progress bar.
   */
  public boolean ProgSetRange(int nRange){
    m_bar.m_range = nRange;
    return(true);
  } // ProgSetRange
  
  /**
   * Responsible for step the progress indicator one unit up.
   */
  public boolean ProgStepIt(){
   m_bar.m_pos++;
   m_bar.repaint();
   repaint();
   return (true);
  } // ProgStepIt
  
  /**
   * Sets the current position of the progress indicator.
   */
  public boolean ProgSetPos(int nPos){
    m_bar.m_pos = nPos;
    m_bar.repaint(20);
    return (true);
  } // ProgSetPos
   
  /**
   * Sets text to display below progress indicator. This is used
   * to show what the thread is currently doing.
   */
  public void ProgSetText(String szText){
    m_TaskMsg.setText(szText);
    m_TaskMsg.invalidate();
    m_step.doLayout();
    m_TaskMsg.repaint();
  } // ProgSetText
  
  /**
   * Returns the current position of the progress indicator.
   */
  public int ProgGetPos(){
    return(m_bar.m_pos);
  } // ProgGetPos
  
  /**
   * Streams the crash report and the user information through the
   * current CSC transport mode.
   */
  private boolean sendData(){
    // The order matters: open the stream, stream the agent's data, stop the agent, add the user
    // info, then close. Agent failures set errno 4. The other calls are expected to set errno
    // themselves.
    if (!m_CSC.BboxBeginStream(rgKey)){
      return(false);
    }
    
    if (!m_bboxAgent.StartStream(m_BB)){
      m_CSC.errno = 4; 
      return(false);
    }
    
    if (!m_bboxAgent.Stop()){
      m_CSC.errno = 4;
      return(false);
    }
    
    if (!m_CSC.StreamUserInfo()){
      return(false);
    }
      
    if (!m_CSC.BboxEndStream()){
      return(false);
    }
    
    return(true);
  } // sendData
  
  /**
   * Sends the report through the webserver.
   */
  protected boolean SendByHTTP(){
    if (!m_CSC.SetHttpMode()){
      return(false);
    }
    return(sendData());
  } // SendByHTTP
  
  /**
   * Sends the report through the mailserver.
   */
  protected boolean SendBySMTP(){
    if (!m_CSC.SetSmtpMode()){
      return(false);
    }
    return(sendData());
  } // SendBySMTP
  
  /**
   * Saves the report to a file.
   */
  boolean SaveToDisk(){
    return(m_BB.SaveToDisk(m_bboxAgent, m_parentFrame, rgKey));
  } // SaveToDisk
  
  /**
   * Shows the report to the user.
   */
  boolean ViewCrashReport(){
    return(m_BB.ViewCrashReport(m_bboxAgent, m_parentFrame, rgKey));
  } // ViewCrashReport
  
  // Fetches and returns components from the specific steps panel.
  public Component getPanelComponent(int index){
    return(m_step.getComponent(index));
	} // getPanelComponent
  
  /**
   * This function sets the initial focus on the correct component
   * for the current step.
   */
  public void setFocus(){
    switch (m_State) {
      case INIT:
        m_btnNext.requestFocus();
        break;
      case STEP1_Intro:
        m_btnNext.requestFocus();
        break;
      case STEP2_ServerQuery:
        m_btnNext.requestFocus();
        break;
      case STEP3A_PatchProgram:
        // Index ViewKBACheckBoxIndex-1 is the patch checkbox. It gets focus only when a patch
        // exists, because it is disabled otherwise.
        if (getPanelComponent(ViewKBACheckBoxIndex-1).isEnabled()){
          getPanelComponent(ViewKBACheckBoxIndex-1).requestFocus();
        }else {
          m_btnNext.requestFocus();
        }
        break;
      case STEP3B_ReportBug:
        getPanelComponent(NameTextFieldIndex).requestFocus();
        break;
      case STEP4_SelectWay:
        getPanelComponent(SelectWayChoiceIndex).requestFocus();
        break;
      case STEP5_Finish:
        m_btnCancel.requestFocus();
        break;
    }
  } // setFocus
} // Class Wizard
