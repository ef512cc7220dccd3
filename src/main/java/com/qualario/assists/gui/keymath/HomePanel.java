/*
 * Builds the home screen as a vertical stack of six image buttons. Each button forwards its clicks
 * to the shared Application instance, and most swap to a rollover icon and fill the panel's tip
 * text when the mouse enters, then restore both on exit. The Essential Resources button first
 * checks for its PDF repository and then opens a two-item popup whose items switch to the
 * resources panels, with or without a selected test record. While that popup is showing, this
 * panel, as its PopupMenuListener, forces the button's model into rollover. updateControls decides
 * which buttons are enabled or visible from the application's availability, admin and registration
 * state.
 */
package com.qualario.assists.gui.keymath;

import com.qualario.assists.gui.keymath.component.ERButtonModel;
import com.qualario.assists.gui.keymath.component.ERCustomButton;
import com.qualario.assists.util.Utility;
import com.melvivik.assists.er.database.Directory;
import com.melvivik.assists.er.database.ERIndex;
import com.melvivik.assists.framework.gui.components.JCustomButton;
import com.solvalio.pdfViewer.PDFViewerBean;

import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.ButtonModel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public class HomePanel extends com.melvivik.assists.framework.gui.HomePanel implements PopupMenuListener
{
	/**
	 * Popup shown beside erBtn and its two items; all three are created in initERMenu, which the
	 * constructor calls.
	 */
	private JPopupMenu erPopupMenu = null;
	private JMenuItem withoutTestRecordMI = null;
	private JMenuItem withTestRecordMI = null;
	/**
	 * Model of erBtn, saved once in the constructor so the popup callbacks can force its rollover
	 * state without reaching through the button.
	 */
	private ButtonModel erButtonModel = null;
    // Variables declaration
    private JCustomButton addBtn;
    /**
     * Like addBtn, these button fields have no initializer, so Java will not reset a value given
     * to them while the superclass constructor runs.
     */
    private JCustomButton adminSetupBtn;
    private JCustomButton erBtn;
    private JCustomButton importExportBtn;
    private JCustomButton reportsBtn;
    private JCustomButton selectOrEditBtn;
    // End of variables declaration
    
    public HomePanel()
	{
		// A failed logo read is only printed; appLogo keeps whatever value it had and construction
		// carries on.
		try 					{this.appLogo = this.getAppLogo();}
		catch (IOException ioe)	{System.out.println("Unable to load logo images for Home Panel: " + ioe.getMessage()); }
		
		// erBtn must already exist here, since initComponents builds it as an ERCustomButton over
		// an ERButtonModel; its model is captured before the popup listener can fire.
		erButtonModel = this.erBtn.getModel();
		initERMenu();
		erPopupMenu.addPopupMenuListener(this);
		// Starts hidden; updateControls shows it only when the current user is an admin.
		adminSetupBtn.setVisible(false);
	}
	
	/**
	 * Creates the popup and its two items, which appear in that order, and wires each item's
	 * action plus mouse-enter and mouse-exit handlers.
	 */
	private void initERMenu()
	{
	erPopupMenu = new JPopupMenu();
	withTestRecordMI = new JMenuItem("Use Essential Resources with a selected KeyMaths-3 test record");
	withoutTestRecordMI = new JMenuItem("Use Essential Resources");
	erPopupMenu.add(withTestRecordMI);
	erPopupMenu.add(withoutTestRecordMI);
	// Records student_panel/home_panel as the place the admin-selection panel returns to, and only
	// then switches to the er_select_admin card of er_main_panel.
	withTestRecordMI.addActionListener(new ActionListener()
	{
		public void actionPerformed(ActionEvent evt)
		{
			Application app = HomePanel.getApplication();
			app.getERSelectAdminPanel().setReturnAppPanelName("student_panel");
			app.getERSelectAdminPanel().setReturnChildPanelName("home_panel");
			app.selectPanel("er_main_panel", "er_select_admin");
		}
	});
	// Goes straight to the resources: swaps in the resources toolbar, loads the default index
	// tree, shows its home view, sets the PDF viewer key, and selects the selection_panel card.
	withoutTestRecordMI.addActionListener(new ActionListener()
	{
		public void actionPerformed(ActionEvent evt)
		{
			Application app = HomePanel.getApplication();
			app.changeToolBar(Application.ER_TOOLBAR);
			app.getERSelectionPanel().setTree(ERIndex.DEFAULT);
			app.getERSelectionPanel().displayHomePanel();
			PDFViewerBean.setKey("YOUR_PDF_VIEWER_KEY");
			app.selectPanel("er_main_panel", "selection_panel");
		}
	});
	// Hovering either item shows the same Essential Resources tip text as the button, and leaving
	// clears it.
	withTestRecordMI.addMouseListener(new MouseAdapter()
	{
		public void mouseEntered(MouseEvent evt) {showERToolTip();}
		public void mouseExited(MouseEvent evt) {buttonMouseExited(evt);}
	});
	withoutTestRecordMI.addMouseListener(new MouseAdapter()
	{
		public void mouseEntered(MouseEvent evt) {showERToolTip();}
		public void mouseExited(MouseEvent evt) {buttonMouseExited(evt);}
	});
	}
	
	/**
	 * Lays the buttons out in one GridBagLayout column at rows 0 to 5, each fixed at 200x34 with a
	 * leading-aligned icon and label, and wires each to its own enter, exit and action handlers.
	 */
	private void initComponents() 
	{
        addBtn = new JCustomButton();
        selectOrEditBtn = new JCustomButton();
        reportsBtn = new JCustomButton();
        importExportBtn = new JCustomButton();
        adminSetupBtn = new JCustomButton();
		erBtn = new ERCustomButton(new ERButtonModel());
        java.awt.GridBagConstraints gridBagConstraints;

        setBackground(Application.getColor("color_pnl"));
        setBorder(javax.swing.BorderFactory.createBevelBorder(javax.swing.border.BevelBorder.RAISED));

        setName("home_panel");
        setPreferredSize(new java.awt.Dimension(800, 600));
        setLayout(new java.awt.GridBagLayout());

        addBtn.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/qualario/assists/gui/graphics/toolbar/new.png")));
        addBtn.setText("Add New Examinee");
        addBtn.setFont(Application.getFont("font_plain_11"));
        addBtn.setHorizontalAlignment(javax.swing.SwingConstants.LEADING);
        addBtn.setMaximumSize(new java.awt.Dimension(200, 34));
        addBtn.setMinimumSize(new java.awt.Dimension(200, 34));
        addBtn.setPreferredSize(new java.awt.Dimension(200, 34));
        addBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                addBtnActionPerformed(evt);
            }
        });
        addBtn.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseExited(java.awt.event.MouseEvent evt) {
                addBtnMouseExited(evt);
            }
            public void mouseEntered(java.awt.event.MouseEvent evt) {
                addBtnMouseEntered(evt);
            }
        });

        // Row 0 has a top inset of 5, while rows 1 to 5 use 3, so only the first button sits
        // farther from the panel edge.
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 2, 0);
        add(addBtn, gridBagConstraints);

        selectOrEditBtn.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/qualario/assists/gui/graphics/toolbar/open.png")));
        selectOrEditBtn.setText("Open/Edit Examinee Data");
        selectOrEditBtn.setFont(Application.getFont("font_plain_11"));
        selectOrEditBtn.setHorizontalAlignment(javax.swing.SwingConstants.LEADING);
        selectOrEditBtn.setMaximumSize(new java.awt.Dimension(200, 34));
        selectOrEditBtn.setMinimumSize(new java.awt.Dimension(200, 34));
        selectOrEditBtn.setPreferredSize(new java.awt.Dimension(200, 34));
        selectOrEditBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                selectOrEditBtnActionPerformed(evt);
            }
        });
        selectOrEditBtn.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseExited(java.awt.event.MouseEvent evt) {
                selectOrEditBtnMouseExited(evt);
            }
            public void mouseEntered(java.awt.event.MouseEvent evt) {
                selectOrEditBtnMouseEntered(evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(3, 5, 2, 0);
        add(selectOrEditBtn, gridBagConstraints);

        reportsBtn.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/qualario/assists/gui/graphics/toolbar/print.png")));
        reportsBtn.setText("Run Reports");
        reportsBtn.setFont(Application.getFont("font_plain_11"));
        reportsBtn.setHorizontalAlignment(javax.swing.SwingConstants.LEADING);
        reportsBtn.setMaximumSize(new java.awt.Dimension(200, 34));
        reportsBtn.setMinimumSize(new java.awt.Dimension(200, 34));
        reportsBtn.setPreferredSize(new java.awt.Dimension(200, 34));
        reportsBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                reportsBtnActionPerformed(evt);
            }
        });
        reportsBtn.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseExited(java.awt.event.MouseEvent evt) {
                reportsBtnMouseExited(evt);
            }
            public void mouseEntered(java.awt.event.MouseEvent evt) {
                reportsBtnMouseEntered(evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(3, 5, 2, 0);
        add(reportsBtn, gridBagConstraints);

        importExportBtn.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/qualario/assists/gui/graphics/toolbar/merge_arrows.png")));
        importExportBtn.setText("Import/Export Data");
        importExportBtn.setFont(Application.getFont("font_plain_11"));
        importExportBtn.setHorizontalAlignment(javax.swing.SwingConstants.LEADING);
        importExportBtn.setMaximumSize(new java.awt.Dimension(200, 34));
        importExportBtn.setMinimumSize(new java.awt.Dimension(200, 34));
        importExportBtn.setPreferredSize(new java.awt.Dimension(200, 34));
        importExportBtn.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseEntered(java.awt.event.MouseEvent evt) {
                importExportBtnMouseEntered(evt);
            }
            public void mouseExited(java.awt.event.MouseEvent evt) {
                importExportBtnMouseExited(evt);
            }
        });
        importExportBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                importExportBtnActionPerformed(evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(3, 5, 2, 0);
        add(importExportBtn, gridBagConstraints);

        adminSetupBtn.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/melvivik/assists/framework/gui/graphics/toolbar/adminSetup.png")));
        adminSetupBtn.setText("Administration Setup");
        adminSetupBtn.setHorizontalAlignment(javax.swing.SwingConstants.LEADING);
        adminSetupBtn.setMaximumSize(new java.awt.Dimension(200, 34));
        adminSetupBtn.setMinimumSize(new java.awt.Dimension(200, 34));
        adminSetupBtn.setPreferredSize(new java.awt.Dimension(200, 34));
        adminSetupBtn.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseEntered(java.awt.event.MouseEvent evt) {
                adminSetupBtnMouseEntered(evt);
            }
            public void mouseExited(java.awt.event.MouseEvent evt) {
                adminSetupBtnMouseExited(evt);
            }
        });
        adminSetupBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                adminSetupBtnActionPerformed(evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(3, 5, 2, 0);
        add(adminSetupBtn, gridBagConstraints);

		// Unlike the other buttons, erBtn also gets a Swing rollover icon, so its enter handler
		// only sets the tip text and does not swap the icon.
		erBtn.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/qualario/assists/gui/graphics/toolbar/er.png")));
		erBtn.setText("Essential Resources");
		erBtn.setFont(Application.getFont("font_plain_11"));
		erBtn.setHorizontalAlignment(javax.swing.SwingConstants.LEADING);
		erBtn.setMaximumSize(new java.awt.Dimension(200, 34));
		erBtn.setMinimumSize(new java.awt.Dimension(200, 34));
		erBtn.setPreferredSize(new java.awt.Dimension(200, 34));
		erBtn.setRolloverIcon(new javax.swing.ImageIcon(getClass().getResource("/com/qualario/assists/gui/graphics/toolbar/er_r.png")));
        erBtn.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseEntered(java.awt.event.MouseEvent evt) {
                erBtnMouseEntered(evt);
            }
            public void mouseExited(java.awt.event.MouseEvent evt) {
                erBtnMouseExited(evt);
            }
        });
		erBtn.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				erBtnActionPerformed(evt);
			}
		});

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 5;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		// Only this last cell carries weight, so it takes up all spare width and height; the
		// NORTHWEST anchors keep the stack packed in the top-left corner.
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		gridBagConstraints.insets = new java.awt.Insets(3, 5, 2, 0);
		add(erBtn, gridBagConstraints);
    }

	// implements PopupMenuListener
	public void popupMenuCanceled(PopupMenuEvent e){}
	/**
	 * popupMenuCanceled does nothing, because the popup still becomes invisible and this method
	 * clears the forced rollover then; the source check limits the effect to erPopupMenu.
	 */
	public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
	{
		if (e != null && e.getSource() == erPopupMenu)
		{
			setERButtonForceRollover(false);
		}
	}
	/**
	 * Forces rollover while the menu is open, so erBtn stays highlighted even after the mouse
	 * moves onto the menu.
	 */
	public void popupMenuWillBecomeVisible(PopupMenuEvent e)
	{
		if (e != null && e.getSource() == erPopupMenu)
		{
			setERButtonForceRollover(true);
		}
	}
	
	/**
	 * Acts only when the saved model is an ERButtonModel, which is the only type that has
	 * setForceRollover; any other model is left unchanged.
	 */
	private void setERButtonForceRollover(boolean value)
	{
		if (erButtonModel != null && erButtonModel instanceof ERButtonModel)
		{
			((ERButtonModel)erButtonModel).setForceRollover(value);
		}
	}
	
	/**
	 * Exit handlers always restore the plain icon, even for a disabled button, and then clear the
	 * tip text through buttonMouseExited.
	 */
	private void erBtnMouseExited(MouseEvent evt)									{this.erBtn.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/qualario/assists/gui/graphics/toolbar/er.png"))); buttonMouseExited(evt);}
	private void importExportBtnMouseExited(MouseEvent evt)							{this.importExportBtn.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/qualario/assists/gui/graphics/toolbar/merge_arrows.png"))); buttonMouseExited(evt);}
	private void reportsBtnMouseExited(MouseEvent evt)								{this.reportsBtn.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/qualario/assists/gui/graphics/toolbar/print.png"))); buttonMouseExited(evt);}
	private void selectOrEditBtnMouseExited(MouseEvent evt)							{this.selectOrEditBtn.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/qualario/assists/gui/graphics/toolbar/open.png"))); buttonMouseExited(evt);}
	private void addBtnMouseExited(MouseEvent evt)									{this.addBtn.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/qualario/assists/gui/graphics/toolbar/new.png"))); buttonMouseExited(evt);}
	/**
	 * Clearing the tip and repainting removes the hover description the panel draws.
	 */
	private void buttonMouseExited(MouseEvent evt)									{this.setTipText(null); this.repaint();}
	/**
	 * Enter handlers act only on enabled buttons: they swap to the matching "_r" icon, set a tip
	 * of a title plus bullet lines, and repaint.
	 */
	private void addBtnMouseEntered(MouseEvent evt)									{if (this.addBtn.isEnabled()) {this.addBtn.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/qualario/assists/gui/graphics/toolbar/new_r.png"))); this.setTipText("Add New Examinee\n\n-  Add new examinee\n-  Add new test record(s)"); this.repaint(); } }
	/**
	 * Click handlers hold no logic and pass the event to the matching Application method.
	 */
	private void addBtnActionPerformed(ActionEvent evt)								{Application.getInstance().addBtnActionPerformed(evt);}
	private void erBtnMouseEntered(MouseEvent evt)									{if (this.erBtn.isEnabled()) {showERToolTip(); } }
	/**
	 * Builds the Essential Resources description and appends the ordering line only when
	 * erIsRegistered is false; it sets the tip text without repainting.
	 */
	private void showERToolTip()													{StringBuffer sb = new StringBuffer(); sb.append("The KeyMaths-3 Essential Resources is a comprehensive maths instructional\nprogramme aligned to the content in the KeyMaths-3 DA.\n\nThis programme includes numerous lessons, student practice materials, and\nbrief assessments that can be used as a supplement to regular maths\ninstruction or as part of an intervention programme. Content is divided into\ntwo levels (kindergarten \u2013 Year 2 and Years 3 \u2013 5). Each level consists\nof 10 strands that correspond to the ten KeyMaths-3 DA subtests.\n\n"); if (!Application.getInstance().erIsRegistered()) {sb.append("For more information about this programme, including pricing and ordering,\ngo to publisher.example."); } this.setTipText(sb.toString()); }
	private void erBtnActionPerformed(ActionEvent evt)
	{
		// Checks for the PDF repository before opening the menu, so without it the user gets an
		// error dialog and no menu.
		if (!Directory.pdfRepositoryExists())
		{
			Utility.displayError(this, "Essential Resources Media Not Found", "The Essential Resources media could not be found. Please install this media with the KeyMaths-3 Essential Resources install CD. If this problem persists, " + Application.getTechnicalSupportMessage());
			return;
		}
		// Shows the menu at the button's right edge, level with its top (x = button width, y = 0),
		// then gives the popup focus and repaints.
		erPopupMenu.show(this.erBtn, this.erBtn.getWidth(), 0);
		erPopupMenu.requestFocus();
		this.repaint();
	}
    private void importExportBtnActionPerformed(ActionEvent evt) 	{Application.getInstance().importBtnActionPerformed(evt);}
	private void importExportBtnMouseEntered(MouseEvent evt)        {if(this.importExportBtn.isEnabled()){this.importExportBtn.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/qualario/assists/gui/graphics/toolbar/merge_arrows_r.png"))); this.setTipText("Import/Export Data\n\n-  Import or export KeyMaths\u2122\u20133 ASSIST data\n-  Merge data with another KeyMaths\u2122\u20133 ASSIST application"); this.repaint(); } }
    private void reportsBtnMouseEntered(MouseEvent evt)             {if(this.reportsBtn.isEnabled()){this.reportsBtn.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/qualario/assists/gui/graphics/toolbar/print_r.png"))); this.setTipText("Run Reports\n\n-  Generate a score summary\n-  Select optional reports"); this.repaint(); } }
    private void selectOrEditBtnMouseEntered(MouseEvent evt)        {if(this.selectOrEditBtn.isEnabled()){this.selectOrEditBtn.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/qualario/assists/gui/graphics/toolbar/open_r.png"))); this.setTipText("Open/Edit Examinee\n\n-  Select an examinee and open his or her test record(s)\n-  Add a new examinee\n-  Edit an examinee\n-  Delete an examinee\n"); this.repaint(); } }
    private void reportsBtnActionPerformed(ActionEvent evt)         {Application.getInstance().reportBtnActionPerformed(evt);}
    private void selectOrEditBtnActionPerformed(ActionEvent evt)    {Application.getInstance().openBtnActionPerformed(evt);}
    private void adminSetupBtnMouseEntered(MouseEvent evt)          {if (this.adminSetupBtn.isEnabled()) {this.adminSetupBtn.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/melvivik/assists/framework/gui/graphics/toolbar/adminSetup_r.png"))); this.setTipText("Administration Setup\n\n-    Add or edit users"); this.repaint(); } }
    private void adminSetupBtnMouseExited(MouseEvent evt)           {this.adminSetupBtn.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/melvivik/assists/framework/gui/graphics/toolbar/adminSetup.png"))); buttonMouseExited(evt);}
    /**
     * Uses the static getApplication cast, because handleEditUser is called on this package's
     * Application type.
     */
    private void adminSetupBtnActionPerformed(ActionEvent evt)      {getApplication().handleEditUser();}
    
    /**
     * Sets the same enabled state on every direct child of the panel, including adminSetupBtn
     * while it is hidden.
     */
    public void enableButtons(boolean enableButtons)
    {
        Component[] panelComponents = this.getComponents();

        for (int i=0; i<panelComponents.length; i++)
        {
            panelComponents[i].setEnabled (enableButtons);
        }
    }
   
    /**
     * Enables all buttons only when Application.isAvailable is true, shows adminSetupBtn only for
     * admins, and lets erBtn stay enabled only if the ER module is also registered.
     */
    public void updateControls()
    {
        boolean enableButtons = true;
        
        if (! Application.isAvailable())
        {
            enableButtons = false;
        }
       
        this.enableButtons(enableButtons);
        this.adminSetupBtn.setVisible(Application.getInstance().isAdmin());
		boolean erRegistered = Application.getInstance().erIsRegistered();
		// This must follow enableButtons, which would otherwise re-enable erBtn. For example, an
		// available application with ER unregistered leaves five buttons enabled and erBtn
		// disabled.
		this.erBtn.setEnabled(enableButtons && erRegistered);
    }
    
    protected void initializeComponents()
	{
		initComponents();
	}
    
	/**
	 * Lists the focusable buttons top to bottom, leaving out adminSetupBtn.
	 */
	protected Component[] generateFocusList()
	{
		return new Component[]
		{
			addBtn,
			selectOrEditBtn,
			reportsBtn,
			importExportBtn,
			erBtn
		};
	}
 
	/**
	 * Loads the logo from the classpath; because the method is final, the constructor always runs
	 * this version.
	 */
	protected final BufferedImage getAppLogo() throws IOException {return ImageIO.read(getClass().getResource("/com/qualario/assists/gui/keymath/graphics/KM3_ASSIST_logo.png"));}
	/**
	 * Draws the logo with its top-left corner at x = 200, y = 0 of the panel.
	 */
	protected void drawAppLogo(Graphics2D g2d){g2d.drawImage(this.appLogo, 200, 0, this);}
	protected void drawPearsonLogo(Graphics2D g2d){super.drawPearsonLogo(g2d);}
	
	/**
	 * Bottom edge of the last row; for example, erBtn at y = 180 with height 34 gives 214.
	 */
	protected int getLowestComponentY(){return this.erBtn.getY() + this.erBtn.getHeight();}
    
	/**
	 * Casts the shared static instance to this package's Application so that ER-specific methods
	 * such as getERSelectAdminPanel can be called.
	 */
	private static Application getApplication(){return (Application)Application.instance;}
}
