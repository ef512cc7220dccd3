/*
 * Builds and runs the main window of the KeyMaths assessment program, which starts either in full
 * mode or in an ER-only mode chosen by a command-line argument or the isEROnly system property.
 * The constructor builds two toolbars, installs named cards into a CardLayout content panel and
 * hands the remaining start-up work to an InitThread, after which toolbar buttons and ER callbacks
 * switch cards through selectPanel. The isERApplicationOnly flag, set first in the constructor,
 * steers the title, the registration checks, the restart string and which cards exist, while
 * toolBarID records which toolbar is shown and picks the help manual. The product-id methods turn
 * registration state into arrays of ids that the registration checks compare against.
 */
package com.qualario.assists.gui.keymath;

import com.qualario.assists.database.keymath.Admin;
import com.qualario.assists.database.keymath.Database;
import com.qualario.assists.gui.AppPanel;
import com.qualario.assists.gui.ChildPanel;
import com.qualario.assists.gui.GenericTableModel;
import com.qualario.assists.gui.UserPrefsDialog;
import com.qualario.assists.platform.Platform;
import com.qualario.assists.registration.DBInfo;
import com.qualario.assists.registration.Registration;
import com.qualario.assists.update.Updater;
import com.qualario.assists.util.PreferencesException;
import com.qualario.assists.util.Utility;
import com.talvinex.util.GColor;
import com.melvivik.assists.er.database.Directory;
import com.melvivik.assists.er.database.ERTreeNode;
import com.melvivik.assists.er.gui.MainPanel;
import com.melvivik.assists.er.gui.SaveERIndexDialog;
import com.melvivik.assists.er.gui.SelectionPanel;
import com.melvivik.assists.er.gui.toolbar.ERToolBar;
import com.melvivik.assists.er.gui.toolbar.ERToolBarCallback;
import com.melvivik.assists.framework.database.Examiner;
import com.melvivik.assists.framework.database.InvalidProductException;
import com.melvivik.assists.framework.database.MaintenanceException;
import com.melvivik.assists.framework.database.MixedCaseException;
import com.melvivik.assists.framework.database.ParameterException;
import com.melvivik.assists.framework.database.Student;
import com.melvivik.assists.framework.database.StudentProductFilter;
import com.melvivik.assists.framework.database.User;
import com.melvivik.assists.framework.gui.AdministrationSetupPanel;
import com.melvivik.assists.framework.gui.StudentSelectScreen;
import com.solvalio.pdfViewer.PDFViewerBean;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JToolBar;

/**
  * Encapsulates <code>JFrame</code> handling for the KeyMaths application.
  */
public class Application extends com.qualario.assists.gui.Application implements ERToolBarCallback
{
    /* Bundle name. */
    public static final String APP_BUNDLE = "com/qualario/assists/gui/keymath/keymath";
    

    //properties
    public static final String TITLE_SAVE          = "Save Confirmation";
	public static final String TXT_SAVE_SUCCESS    = "Data has been saved.";
	public static final String TXT_SAVE_FAIL       = "The attempt to save data has failed.";

    /*The color red for backgrounds*/
    public static final java.awt.Color BACK_RED = GColor.getColor(Utility.getString(APP_BUNDLE, "color_background_red"), Color.PINK);        
        
    /**
      * Returns a reference to the main app 
      * @return the application 
      */
    public static Application getInstance() {
        // The cast relies on the constructor having stored this subclass in the inherited static
        // instance field; called before any Application constructor has reached that assignment,
        // it returns whatever that field held before.
        return (Application)instance;
    }
    
    //toolBar selectors
    private ERToolBar erToolBar;
    /**
     * Card holding the ER screens; it is added to contentPnl in both modes, and the ER callbacks
     * reach the ER selection panel and admin panel through it.
     */
    private MainPanel erMainPanel;   
    /**
     * Records which toolbar is currently shown; only changeToolBar writes it, and getHelpFileURL
     * reads it so that Help opens the ER manual while the ER toolbar is up.
     */
    private int toolBarID = KEYMATH_TOOLBAR;
    /**
     * These are the only two values changeToolBar accepts; any other id makes it throw
     * IllegalArgumentException before any state changes.
     */
    public final static int KEYMATH_TOOLBAR = 1; 
    public final static int ER_TOOLBAR = 2;
    /**
     * Product ids of the three ER levels, compared alongside getDefaultProductId's 15 in
     * productIsRegistered, the registration checks and getProductIds.
     */
    public static final int ER_LEVEL_1 = 20;
    public static final int ER_LEVEL_2 = 21;
    public static final int ER_LEVEL_3 = 22;        
    private static final String KEYMATH_NAME = "KeyMaths\u20133 DA ASSIST";
    public static final String ER_LEVEL_1_NAME = "KeyMaths\u20133 ER Level I";
    public static final String ER_LEVEL_2_NAME = "KeyMaths\u20133 ER Level II";  
    public static final String ER_LEVEL_3_NAME = "KeyMaths\u20133 ER Level III"; 
    
    private AdministrationSetupPanel adminSetupPanel = new AdministrationSetupPanel(instance, true);

    /**
      * Constructs the application.
      * @exception  PreferencesException Thrown if an error occurred during preferences loading. 
      */
    public Application() throws PreferencesException, IOException 
    {
        // Defaults to full KeyMaths mode rather than ER-only.
        this(false);
    }
    
    /**
      * Constructs the application.
      * @exception  PreferencesException Thrown if an error occurred during preferences loading. 
      */
    public Application(boolean erOnly) throws PreferencesException, IOException 
    {        
        //set for ER Only when launched directly to ER
        setIsERApplicationOnly(erOnly);
        
        //Set text for FileChooser
        javax.swing.UIManager.put("FileChooser.cancelButtonToolTipText", "Cancel file selection");
        
        // Stored before any component is built, so that getInstance already returns this frame for
        // everything created in the rest of the constructor.
        instance = this;        
        
        // initComponents sets the title from getSoftwareName, which reads the ER-only flag, so
        // that flag must already be set above this call.
        initComponents();
        
        //Create the ER toolBar before changeToolBar uses it
            erToolBar = new ERToolBar(new Color(49,101,181), 65 ,this, erOnly); 
        
        
        //Do not allow caps use
        
        Student.setAllCaps(false);
        Examiner.setAllCaps(false);
        
        JMenuBar mb = createStandardMenuBar();        
        setJMenuBar(mb);     
        
        // Both panels are always constructed, but only in full mode are they added as cards, so in
        // ER-only mode contentPnl holds just the ER main panel and the administration setup panel.
        studentPanel = new StudentPanel();
        importExportPanel = new ImportExportPanel();
        
        if(!erOnly){
            contentPnl.add(studentPanel, studentPanel.getName());        
            contentPnl.add(importExportPanel, importExportPanel.getName());              
        }else {
            // In ER-only mode the ER toolbar replaces the KeyMaths toolbar that initComponents
            // placed at the top, and toolBarID becomes ER_TOOLBAR.
            changeToolBar(ER_TOOLBAR);
            PDFViewerBean.setKey("YOUR_PDF_VIEWER_KEY");
        }
       
        // The ER main panel and the administration setup panel are added in both modes; like the
        // other cards, each is keyed by the panel's own getName() value.
        erMainPanel = new MainPanel(this);   
        contentPnl.add(erMainPanel, erMainPanel.getName());   
        contentPnl.add(adminSetupPanel, adminSetupPanel.getName());             

        // Off the Mac platform the frame icon is set here, the ER icon in ER-only mode and the
        // KeyMaths icon otherwise; an IOException from ImageIO.read propagates out of the
        // constructor.
        if (!Platform.isPlatformMacintosh())
        {
	        
    	    //set our own image for the JFrame when not on Mac (default is just the coffee cup icon)
	        if(erOnly)
	            setIconImage(ImageIO.read(getClass().getResource("/com/qualario/assists/gui/graphics/toolbar/er.png")));
	        else{
	            String imageType = "/com/qualario/assists/gui/keymath/graphics/KM3_ASSIST_16.gif"; 	        
	            setIconImage(ImageIO.read(this.getClass().getResource(imageType)));	            
	        }
        }

        setAppSize(new java.awt.Dimension(850, 700));
        
		// Thread.start returns at once, so startUpComplete runs while the init thread may still be
		// working.
		workerThread = new InitThread();
        workerThread.start();
        startUpComplete();       
    }    
    
    /**
     * Written once, as the constructor's first step, and read by getSoftwareName,
     * getProductDescription, specificProductNeedsRegistration, additionalRegistrationProcessing
     * and getApplicationRestartString.
     */
    private boolean isERApplicationOnly = false;
    private void setIsERApplicationOnly(boolean erApplicationOnly){
        isERApplicationOnly = erApplicationOnly;
    }
    public boolean getIsERApplicationOnly(){
        return isERApplicationOnly;
    }
    /*
     * Selector based on the isERApplication value
     */
    public boolean specificProductNeedsRegistration( Registration[] regs )
    {
        // Returns true when the passed registrations lack the product family for the current mode:
        // the three ER levels in ER-only mode, the KeyMaths default product otherwise.
        boolean requiresReg = false;
    
       if(getIsERApplicationOnly())
        {
            if( !erHasRegistration( regs ) ) requiresReg = true;
        }
        else 
        {
            if( !kmHasRegistration( regs ) ) requiresReg = true;
        }
       
       return requiresReg;
    }
    
    
    //******************************************** Begin Navigation Methods ***********************************
    public SelectionPanel getERSelectionPanel() { return erMainPanel.getSelectionPanel(); }
    public ERSelectAdmin getERSelectAdminPanel() { return erMainPanel.getErSelectAdmin(); }
    
    
    /*
     * Return to the ER Homepanel  
     */
    public void homeBtnCallback()
    {
        //Return to Home panel                       
        getERSelectionPanel().displayHomePanel();
        // Resets the selection panel to its home view first, then brings the ER main card with its
        // selection_panel to the front.
        selectPanel("er_main_panel", "selection_panel");       
    }
    
    /*
     * Show the ERAdministrations panel
     */
    public void openBtnCallback(){
        //Return to top of the User selections panel
        CardLayout cl = (CardLayout)erMainPanel.getSelectionPanel().getRightPnl().getLayout();
        // Switches the selection panel's right-hand CardLayout to the user selections card; the
        // cast above throws ClassCastException if that right panel uses another layout.
        cl.show(erMainPanel.getSelectionPanel().getRightPnl(),"user_selections_pnl");
        // also from the preview (summary) panel, which hides the selection panel
        selectPanel("er_main_panel", "selection_panel");
    }
    /*
     * Save the current ERIndex to the database
     */
    public void saveBtnCallback(){
         //Launch Index save Dialog
        ERTreeNode rootNode = (ERTreeNode)erMainPanel.getSelectionPanel().getRootNode();           
        // The dialog receives the current tree's root node and a connection taken from
        // getDatabase; the cast above throws ClassCastException if the root is not an ERTreeNode.
        SaveERIndexDialog  newIndexDialog = new SaveERIndexDialog(this, true, rootNode, null, getDatabase().getConnection());   
        newIndexDialog.setVisible(true);        
        return; 
    }//End saveBtnCallback
     
    
    public void adminBtnCallback(){ 
        // Uses the same admin gate as the KeyMaths admin button: nothing happens unless login
        // succeeds and the user is admin level.
        handleEditUser();
    }
    /*
     * Exit the application
     */
    public void exitBtnCallback(){
        // Passes null as the event, which exitBtnActionPerformed ignores; the user is still asked
        // to confirm before quitting.
        exitBtnActionPerformed( null );
    }
    
     /*
     * callback for help message
     */
    public void helpBtnCallback()
    {
        handleHelp();        
    }

    /*
     * Return the user to the KeyMaths Application from ER with its correct toolbar 
     */
    public void parentAppBtnCallback(){
        // The toolbar switch comes first, so toolBarID is KEYMATH_TOOLBAR again and Help opens the
        // KeyMaths manual; then the home card is shown with the student selection cleared.
        changeToolBar(KEYMATH_TOOLBAR);
        homeBtnActionPerformed(null); 
    }  
    
    //******************************************** End Navigation Methods ***********************************    
    
    /**
     * Returns the application database.
     */
    public Database getDatabase()
    {
        // Casts the inherited database field, which connectToApplicationDatabase fills with this
        // package's Database.
        return (Database)database;
    }
    
    
    /**
     * Returns the URL for the application helpfile.
     * Looks for 'UserManual.pdf' or 'ERUserManual.pdf' in the Contents/Resources directory of the application,
     * otherwise falls back to the copy bundled with the classes.
     */
    protected URL getHelpFileURL() throws MalformedURLException
    {   
        // Example: with the ER toolbar up, helpPath is the app base directory followed by
        // Contents/Resources/ERUserManual.pdf; if no such file exists the classpath copy under
        // keymath/help is used, and getResource returns null when that is missing too.
        String helpFilename= (toolBarID == ER_TOOLBAR)?"ERUserManual.pdf":"UserManual.pdf"; //keymaths specific designation for ER or KEYMATH Application files       
        String helpPath = Platform.getAppBaseDir()+File.separator+"Contents"+File.separator+"Resources"+File.separator+helpFilename;
        File helpFile = new File(helpPath);
        
        if(helpFile.exists()){
           return helpFile.toURL();
        }else {
            return getClass().getResource("/com/qualario/assists/gui/keymath/help/"+helpFilename);
        }  
    }
    
    private JToolBar getERToolBar(){
        // Reloads the KeyMaths icon into the ER toolbar on every call, then returns the single ER
        // toolbar built in the constructor.
        String iconString ="/com/qualario/assists/gui/keymath/graphics/KM3_ASSIST_16.gif";
        ImageIcon icon= new ImageIcon(getClass().getResource(iconString));
        if(icon != null)
           erToolBar.setIcon(icon);
        
        return erToolBar;
    }
    /**
      * Allows switching between toolbars by removing the other toolbar and adding
      * the selected one to the north of the application content pane.
      * @param toolBarID One of either KEYMATH_TOOLBAR or ER_TOOLBAR.
      */
    protected final void changeToolBar(int toolBarID)
    {
        // Rejects any other value before touching state, so toolBarID only ever holds one of the
        // two constants.
        if((toolBarID != KEYMATH_TOOLBAR) && (toolBarID != ER_TOOLBAR))
            throw new IllegalArgumentException("Application.changeToolBar: toolBarID unrecognised.");
        
        this.toolBarID = toolBarID;
        
        JToolBar toolBar = null;
        JToolBar toolBarToReplace = null; 
        
       // Pairs the bar to show with the bar to drop; the old bar must be removed because
       // BorderLayout.NORTH lays out only the latest component added there, while an old bar left
       // in place would stay a child of the content pane.
       if(toolBarID == KEYMATH_TOOLBAR){
           toolBar = getToolBar();
           toolBarToReplace = getERToolBar();
       }else if (toolBarID == ER_TOOLBAR){
           toolBar = getERToolBar();           
           toolBarToReplace = getToolBar();
       }
       
       // Container.remove does nothing when the bar is not currently a child, so switching to the
       // bar already shown just re-adds it.
       getContentPane().remove( toolBarToReplace );
       getContentPane().add( toolBar, java.awt.BorderLayout.NORTH );
       getContentPane().repaint();

    }

    
    /**
     * Builds the KeyMaths toolbar and the content panel; buttons are added in the order home, add,
     * open, report, import, prefs, admin, exit, help, which is their left-to-right order on the
     * bar.
     */
    private void initComponents() {
        toolBar = new com.qualario.assists.gui.util.ToolBar(new Color(49,101,181), 65);
        homeBtn = new javax.swing.JButton();
        addBtn = new javax.swing.JButton();
        openBtn = new javax.swing.JButton();
        reportBtn = new javax.swing.JButton();
        importBtn = new javax.swing.JButton();
        prefsBtn = new javax.swing.JButton();
        adminBtn = new javax.swing.JButton();
        exitBtn = new javax.swing.JButton();
        helpBtn = new javax.swing.JButton();
        contentPnl = new javax.swing.JPanel();

        // Closing the window does nothing by itself; the window listener below routes it to
        // exitForm, which quits without the confirmation that the Exit button asks for.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        setTitle(getSoftwareName());
        setBackground(getColor("color_pnl"));
        // Every resize goes through formComponentResized, which pushes the window back up to its
        // 800 by 543 minimum.
        addComponentListener(new java.awt.event.ComponentAdapter() {
            public void componentResized(java.awt.event.ComponentEvent evt) {
                formComponentResized(evt);
            }
        });
        addWindowListener(new java.awt.event.WindowAdapter() {
            @Override
            public void windowClosing(java.awt.event.WindowEvent evt) {
                exitForm(evt);
            }
        });

        // Same blue as the ERToolBar created in the constructor, so the two bars match when
        // changeToolBar swaps them.
        toolBar.setBackground(new java.awt.Color(49, 101, 181));
        toolBar.setBorder(null);
        toolBar.setFloatable(false);
        toolBar.setPreferredSize(new java.awt.Dimension(242, 28));
        homeBtn.setBackground(new java.awt.Color(142, 192, 241));
        homeBtn.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/qualario/assists/gui/graphics/home.png")));
        homeBtn.setToolTipText("Home");
        homeBtn.setBorderPainted(false);
        homeBtn.setContentAreaFilled(false);
        homeBtn.setMargin(new java.awt.Insets(0, 10, 0, 5));
        homeBtn.setMinimumSize(new java.awt.Dimension(23, 23));
        homeBtn.setRolloverIcon(new javax.swing.ImageIcon(getClass().getResource("/com/qualario/assists/gui/graphics/home_r.png")));
        homeBtn.setRolloverSelectedIcon(new javax.swing.ImageIcon(getClass().getResource("/com/qualario/assists/gui/graphics/home_r.png")));
        homeBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                homeBtnActionPerformed(evt);
            }
        });
        homeBtn.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseExited(java.awt.event.MouseEvent evt) {
                homeBtnMouseExited(evt);
            }
            public void mouseEntered(java.awt.event.MouseEvent evt) {
                homeBtnMouseEntered(evt);
            }
        });

        toolBar.add(homeBtn);

        addBtn.setBackground(new java.awt.Color(142, 192, 241));
        addBtn.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/qualario/assists/gui/graphics/toolbar/new.png")));
        addBtn.setToolTipText("Add New Examinee");
        addBtn.setBorderPainted(false);
        addBtn.setContentAreaFilled(false);
        addBtn.setMargin(new java.awt.Insets(0, 5, 0, 5));
        addBtn.setMinimumSize(new java.awt.Dimension(23, 23));
        addBtn.setRolloverIcon(new javax.swing.ImageIcon(getClass().getResource("/com/qualario/assists/gui/graphics/toolbar/new_r.png")));
        addBtn.setRolloverSelectedIcon(new javax.swing.ImageIcon(getClass().getResource("/com/qualario/assists/gui/graphics/toolbar/new_r.png")));
        addBtn.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseEntered(java.awt.event.MouseEvent evt) {
                addBtnMouseEntered(evt);
            }
            public void mouseExited(java.awt.event.MouseEvent evt) {
                addBtnMouseExited(evt);
            }
        });
        addBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                addBtnActionPerformed(evt);
            }
        });

        toolBar.add(addBtn);

        openBtn.setBackground(new java.awt.Color(142, 192, 241));
        openBtn.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/qualario/assists/gui/graphics/toolbar/open.png")));
        openBtn.setToolTipText("Open/Edit Examinee");
        openBtn.setBorderPainted(false);
        openBtn.setContentAreaFilled(false);
        openBtn.setMargin(new java.awt.Insets(0, 5, 0, 5));
        openBtn.setMinimumSize(new java.awt.Dimension(23, 23));
        openBtn.setRolloverIcon(new javax.swing.ImageIcon(getClass().getResource("/com/qualario/assists/gui/graphics/toolbar/open_r.png")));
        openBtn.setRolloverSelectedIcon(new javax.swing.ImageIcon(getClass().getResource("/com/qualario/assists/gui/graphics/toolbar/open_r.png")));
        openBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                openBtnActionPerformed(evt);
            }
        });
        openBtn.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseExited(java.awt.event.MouseEvent evt) {
                openBtnMouseExited(evt);
            }
            public void mouseEntered(java.awt.event.MouseEvent evt) {
                openBtnMouseEntered(evt);
            }
        });

        toolBar.add(openBtn);

        reportBtn.setBackground(new java.awt.Color(142, 192, 241));
        reportBtn.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/qualario/assists/gui/graphics/toolbar/print.png")));
        reportBtn.setToolTipText("Run Reports");
        reportBtn.setBorderPainted(false);
        reportBtn.setContentAreaFilled(false);
        reportBtn.setMargin(new java.awt.Insets(0, 5, 0, 5));
        reportBtn.setMinimumSize(new java.awt.Dimension(23, 23));
        reportBtn.setRolloverIcon(new javax.swing.ImageIcon(getClass().getResource("/com/qualario/assists/gui/graphics/toolbar/print_r.png")));
        reportBtn.setRolloverSelectedIcon(new javax.swing.ImageIcon(getClass().getResource("/com/qualario/assists/gui/graphics/toolbar/print_r.png")));
        reportBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                reportBtnActionPerformed(evt);
            }
        });
        reportBtn.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseExited(java.awt.event.MouseEvent evt) {
                reportBtnMouseExited(evt);
            }
            public void mouseEntered(java.awt.event.MouseEvent evt) {
                reportBtnMouseEntered(evt);
            }
        });

        toolBar.add(reportBtn);

        importBtn.setBackground(new java.awt.Color(142, 192, 241));
        importBtn.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/qualario/assists/gui/graphics/toolbar/merge_arrows.png")));
        importBtn.setToolTipText("Import/Export Data");
        importBtn.setBorderPainted(false);
        importBtn.setContentAreaFilled(false);
        importBtn.setMargin(new java.awt.Insets(0, 5, 0, 5));
        importBtn.setMinimumSize(new java.awt.Dimension(23, 23));
        importBtn.setRolloverIcon(new javax.swing.ImageIcon(getClass().getResource("/com/qualario/assists/gui/graphics/toolbar/merge_arrows_r.png")));
        importBtn.setRolloverSelectedIcon(new javax.swing.ImageIcon(getClass().getResource("/com/qualario/assists/gui/graphics/toolbar/merge_arrows_r.png")));
        importBtn.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseEntered(java.awt.event.MouseEvent evt) {
                importBtnMouseEntered(evt);
            }
            public void mouseExited(java.awt.event.MouseEvent evt) {
                importBtnMouseExited(evt);
            }
        });
        importBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                importBtnActionPerformed(evt);
            }
        });

        toolBar.add(importBtn);

        prefsBtn.setBackground(new java.awt.Color(142, 192, 241));
        prefsBtn.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/qualario/assists/gui/graphics/toolbar/prefs.png")));
        prefsBtn.setToolTipText("Test Record Preferences ");
        prefsBtn.setBorderPainted(false);
        prefsBtn.setContentAreaFilled(false);
        prefsBtn.setMargin(new java.awt.Insets(0, 5, 0, 5));
        prefsBtn.setMinimumSize(new java.awt.Dimension(23, 23));
        prefsBtn.setRolloverIcon(new javax.swing.ImageIcon(getClass().getResource("/com/qualario/assists/gui/graphics/toolbar/prefs_r.png")));
        prefsBtn.setRolloverSelectedIcon(new javax.swing.ImageIcon(getClass().getResource("/com/qualario/assists/gui/graphics/toolbar/prefs_r.png")));
        prefsBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                prefsBtnActionPerformed(evt);
            }
        });
        prefsBtn.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseExited(java.awt.event.MouseEvent evt) {
                prefsBtnMouseExited(evt);
            }
            public void mouseEntered(java.awt.event.MouseEvent evt) {
                prefsBtnMouseEntered(evt);
            }
        });

        toolBar.add(prefsBtn);

        // Unlike the other buttons it gets no background colour and no hover listener, relying on
        // its rollover icon alone, and it is not focusable; updateControls shows it only to
        // admins.
        adminBtn.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/melvivik/assists/framework/gui/graphics/toolbar/adminSetup.png")));
        adminBtn.setToolTipText("Administration Setup");
        adminBtn.setBorderPainted(false);
        adminBtn.setContentAreaFilled(false);
        adminBtn.setFocusable(false);
        adminBtn.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        adminBtn.setMargin(new java.awt.Insets(0, 5, 0, 5));
        adminBtn.setMinimumSize(new java.awt.Dimension(23, 23));
        adminBtn.setRolloverIcon(new javax.swing.ImageIcon(getClass().getResource("/com/melvivik/assists/framework/gui/graphics/toolbar/adminSetup_r.png")));
        adminBtn.setRolloverSelectedIcon(new javax.swing.ImageIcon(getClass().getResource("/com/melvivik/assists/framework/gui/graphics/toolbar/adminSetup_r.png")));
        adminBtn.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        adminBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                adminBtnActionPerformed(evt);
            }
        });

        toolBar.add(adminBtn);
        
        exitBtn.setBackground(new java.awt.Color(142, 192, 241));
        exitBtn.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/qualario/assists/gui/graphics/toolbar/exit.png")));
        exitBtn.setToolTipText("Exit");
        exitBtn.setBorderPainted(false);
        exitBtn.setContentAreaFilled(false);
        exitBtn.setMargin(new java.awt.Insets(0, 5, 0, 5));
        exitBtn.setMinimumSize(new java.awt.Dimension(23, 23));
        exitBtn.setRolloverIcon(new javax.swing.ImageIcon(getClass().getResource("/com/qualario/assists/gui/graphics/toolbar/exit_r.png")));
        exitBtn.setRolloverSelectedIcon(new javax.swing.ImageIcon(getClass().getResource("/com/qualario/assists/gui/graphics/toolbar/exit_r.png")));
        exitBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                exitBtnActionPerformed(evt);
            }
        });
        exitBtn.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseExited(java.awt.event.MouseEvent evt) {
                exitBtnMouseExited(evt);
            }
            public void mouseEntered(java.awt.event.MouseEvent evt) {
                exitBtnMouseEntered(evt);
            }
        });

        toolBar.add(exitBtn);

        helpBtn.setBackground(new java.awt.Color(142, 192, 241));
        helpBtn.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/qualario/assists/gui/graphics/toolbar/help.png")));
        helpBtn.setToolTipText("User Manual");
        helpBtn.setBorderPainted(false);
        helpBtn.setContentAreaFilled(false);
        helpBtn.setMargin(new java.awt.Insets(0, 5, 0, 5));
        helpBtn.setMinimumSize(new java.awt.Dimension(23, 23));
        helpBtn.setRolloverIcon(new javax.swing.ImageIcon(getClass().getResource("/com/qualario/assists/gui/graphics/toolbar/help_r.png")));
        helpBtn.setRolloverSelectedIcon(new javax.swing.ImageIcon(getClass().getResource("/com/qualario/assists/gui/graphics/toolbar/help_r.png")));
        helpBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                helpBtnActionPerformed(evt);
            }
        });
        helpBtn.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseExited(java.awt.event.MouseEvent evt) {
                helpBtnMouseExited(evt);
            }
            public void mouseEntered(java.awt.event.MouseEvent evt) {
                helpBtnMouseEntered(evt);
            }
        });

        toolBar.add(helpBtn);

        // Placed at NORTH; changeToolBar later removes or re-adds this same bar object.
        getContentPane().add(toolBar, java.awt.BorderLayout.NORTH);

        contentPnl.setBackground(getColor("color_pnl"));
        contentPnl.setBorder(javax.swing.BorderFactory.createEmptyBorder(6, 6, 6, 6));
        // CardLayout shows one card at a time; the constructor adds the panels as cards keyed by
        // name.
        contentPnl.setLayout(new java.awt.CardLayout());
        getContentPane().add(contentPnl, java.awt.BorderLayout.CENTER);

        java.awt.Dimension screenSize = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
        // Centres an 800 by 600 window: on a 1280 by 1024 screen the origin is ((1280-800)/2,
        // (1024-600)/2), that is (240, 212).
        setBounds((screenSize.width-800)/2, (screenSize.height-600)/2, 800, 600);
    }

    /**
     * Hover handlers come in pairs for each button: entering shows the _r image and exiting
     * restores the plain one, each time loading a fresh ImageIcon from the classpath and
     * repainting the frame.
     */
    private void helpBtnMouseExited(java.awt.event.MouseEvent evt) {
        helpBtn.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/qualario/assists/gui/graphics/toolbar/help.png")));
        repaint();
    }

    private void helpBtnMouseEntered(java.awt.event.MouseEvent evt) {
        helpBtn.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/qualario/assists/gui/graphics/toolbar/help_r.png")));
        repaint();
    }

    private void exitBtnMouseExited(java.awt.event.MouseEvent evt) {
        exitBtn.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/qualario/assists/gui/graphics/toolbar/exit.png")));
        repaint();
    }

    private void exitBtnMouseEntered(java.awt.event.MouseEvent evt) {
        exitBtn.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/qualario/assists/gui/graphics/toolbar/exit_r.png")));
        repaint();
    }

    private void prefsBtnMouseExited(java.awt.event.MouseEvent evt) {
        prefsBtn.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/qualario/assists/gui/graphics/toolbar/prefs.png")));
        repaint();
    }

    private void prefsBtnMouseEntered(java.awt.event.MouseEvent evt) {
        prefsBtn.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/qualario/assists/gui/graphics/toolbar/prefs_r.png")));
        repaint();
    }

    private void importBtnMouseExited(java.awt.event.MouseEvent evt) {
        importBtn.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/qualario/assists/gui/graphics/toolbar/merge_arrows.png")));
        repaint();
    }

    private void importBtnMouseEntered(java.awt.event.MouseEvent evt) {
        importBtn.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/qualario/assists/gui/graphics/toolbar/merge_arrows_r.png")));
        repaint();
    }

    private void reportBtnMouseExited(java.awt.event.MouseEvent evt) {
        reportBtn.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/qualario/assists/gui/graphics/toolbar/print.png")));
        repaint();
    }

    private void reportBtnMouseEntered(java.awt.event.MouseEvent evt) {
        reportBtn.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/qualario/assists/gui/graphics/toolbar/print_r.png")));
        repaint();
    }

    private void openBtnMouseExited(java.awt.event.MouseEvent evt) {
        openBtn.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/qualario/assists/gui/graphics/toolbar/open.png")));
        repaint();
    }

    private void openBtnMouseEntered(java.awt.event.MouseEvent evt) {
        openBtn.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/qualario/assists/gui/graphics/toolbar/open_r.png")));
        repaint();
    }

    private void homeBtnMouseExited(java.awt.event.MouseEvent evt) {
        homeBtn.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/qualario/assists/gui/graphics/home.png")));
        repaint();
    }

    private void homeBtnMouseEntered(java.awt.event.MouseEvent evt) {
        homeBtn.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/qualario/assists/gui/graphics/home_r.png")));
        repaint();
    }

    private void addBtnMouseExited(java.awt.event.MouseEvent evt) {
        addBtn.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/qualario/assists/gui/graphics/toolbar/new.png")));
        repaint();
    }

    private void addBtnMouseEntered(java.awt.event.MouseEvent evt) {
        addBtn.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/qualario/assists/gui/graphics/toolbar/new_r.png")));
        repaint();
    }
    
    protected void addBtnActionPerformed(ActionEvent evt)
    {
        // Clears the selected students first; selectPanel must then run before
        // getCurrentChildPanel, so that the check below sees the newly shown select screen.
        instance.clearSelectedStudents();
        selectPanel("student_panel", "student_select");
        
        ChildPanel cp = getCurrentChildPanel();
        
        // If the current child is some other panel, nothing further happens.
        if(cp instanceof StudentSelectScreen) {
            ((StudentSelectScreen)cp).addNewStudent();
        }
    }    

    
    /**
      * Returns the <code>JToolBar</code> located at the north end 
      * of the application content pane.
      */
    public JToolBar getToolBar()
    {
        return toolBar;
    }

    protected void helpBtnActionPerformed(java.awt.event.ActionEvent evt) {                                       
        handleHelp();
    }    

    protected void importBtnActionPerformed(java.awt.event.ActionEvent evt)
    {
        selectPanel("import_export_panel", "import_export_type", true);
    }   
 
    protected void prefsBtnActionPerformed(java.awt.event.ActionEvent evt) {      
        // The dialog opens only when requiresLogin returns true, and it receives the shared
        // database and the current user.
        if(requiresLogin()) {
            UserPrefsDialog upd = new UserPrefsDialog(this, database, getUser());
            upd.setVisible(true);
        }
    }    

    protected void reportBtnActionPerformed(java.awt.event.ActionEvent evt) {                                          
        // Order matters: the back panel is recorded from the panel that is current now, before
        // selectPanel replaces it with the report options.
        instance.clearSelectedAdministrations();
        ReportsSelectOptions.setBackPanel(instance.getCurrentChildPanel());
        selectPanel("student_panel", "reports_select_options");
    }
    
    private void formComponentResized(java.awt.event.ComponentEvent evt) 
    {
        /* Keep the window at least at its minimum size */
        Dimension minDim = new Dimension( 800, 543 );
        // Each dimension is clamped separately: dragging to 700 by 500 gives 800 by 543, while 900
        // by 500 gives 900 by 543.
        Dimension currentDim = this.getSize();
        if( currentDim.width < minDim.width ) currentDim.width = minDim.width;
        if( currentDim.height < minDim.height ) currentDim.height = minDim.height;
        // If this setSize triggers the handler again, no dimension is below the minimum by then,
        // so the size is left as it is.
        setSize( currentDim );
    }

    private void homeBtnActionPerformed(java.awt.event.ActionEvent evt) {
        // Also reached from parentAppBtnCallback with a null event when leaving ER.
        instance.clearSelectedStudents();  
        selectPanel("student_panel", "home_panel", true);                  
        
    }    
    
    protected void exitBtnActionPerformed(java.awt.event.ActionEvent evt) {                                       
        // Quits only if the user confirms; the window's close box goes through exitForm instead,
        // which skips this question.
        if(confirmQuit())
        {
        	handleQuit();
        }
    }
    
    protected void openBtnActionPerformed(ActionEvent evt)
    {        
        selectPanel("student_panel", "student_select", true);        
    }
    
    private void exitForm(WindowEvent evt)
    {
    	handleQuit();
    }

    private void adminBtnActionPerformed(java.awt.event.ActionEvent evt) {                                         
        handleEditUser();
}       
/**
 * Public so the ER toolbar callback can reuse it; a null user or one below admin level leaves the
 * current panel in place, and for an admin the logout menu is refreshed before the administration
 * setup card is shown.
 */
public void handleEditUser()  { 
    
    if(requiresLogin()) {
        User usr = getUser();
        if(usr != null && usr.isAdminLevel()) 
        {
            updateLogoutMenu(database, true);
    
            selectPanel("administration_setup_panel", "administration_setup", true);


        }
    }
}


    
    public static void main(String[] args)
    {
        // Exactly one argument decides the mode, with "true" in any case meaning ER-only and
        // anything else meaning full mode; with zero, several or null arguments the isEROnly
        // system property, defaulting to false, decides instead.
        boolean startER = false;
        if(args != null && args.length == 1)
        {
            String argument1 = args[0];
            
            if(argument1.equalsIgnoreCase("true"))
                startER = true;
        }else {
            startER = System.getProperty("isEROnly", "false").equalsIgnoreCase("true");
        }
        
        try {
            // Any exception while building the frame, including the constructor's
            // PreferencesException and IOException, is printed, shown in an error dialog, and ends
            // the process with status 1.
            new Application(startER).setVisible(true);
        }
        catch( Exception e ) {
        	e.printStackTrace();
            Utility.displayError(null, "KeyMaths", "Exception: " + e.getMessage());
            System.exit(1);
        }
    }    
    
    
    
  //------------------------- Product Id Methods --------------------------------
	
	public boolean productIsRegistered(int[] productIds )
    {
        // True when any id in productIds also appears among getRegisteredProducts(); a null or
        // empty array on either side gives false. Example: registered {15, 21} and productIds {20,
        // 21, 22} match on 21.
        boolean registered = false;
        int[] registeredProducts = getRegisteredProducts();
        
        if( productIds != null && productIds.length > 0 && registeredProducts != null && registeredProducts.length > 0 )
        {
            for( int i = 0; i < registeredProducts.length; i++ )
            { 
                for( int j = 0; j < productIds.length; j++ )
                {                
                    if( registeredProducts[ i ] == productIds[ j ] )
                    {
                        registered = true;
                        break;
                    }
                }
            }
        }
        
        return registered;
    }
	
    public boolean kmIsRegistered()
    {
        // Checks only the default product id 15.
        return productIsRegistered(new int[]{getDefaultProductId()});
    }
    
    public boolean erIsRegistered()
    {
        // Covers all three ER levels, so any one enabled level counts; getSoftwareName and
        // getProductDescription use this to add the Essential Resources wording.
        int[] productIds = {ER_LEVEL_1, ER_LEVEL_2, ER_LEVEL_3};
        return productIsRegistered(productIds);
    }
    
    public boolean erHasRegistration(Registration[] regs )
    {
        int[] productIds = {ER_LEVEL_1, ER_LEVEL_2, ER_LEVEL_3};
        // Unlike erIsRegistered, this inspects the passed registrations rather than the
        // application's enabled products; specificProductNeedsRegistration uses it.
        return Registration.productFamilyHasRegistration( regs, productIds);
    }
    
    public boolean kmHasRegistration(Registration[] regs )
    {
        return Registration.productFamilyHasRegistration( regs, new int[]{getDefaultProductId()});
    }
    
    public int[] getRegisteredProducts()
    {
       // Collects the ids of enabled products, but only when getRegistrations() is not null;
       // otherwise the result is an empty array rather than null. Example: with KeyMaths and ER
       // level II enabled the result is {15, 21}.
       ArrayList idArray = new ArrayList();
       
       //registered, demo, or express productID
       if(getRegistrations() != null){
            //1.[DEM] If you have KEYMATH 3 App
            if (isProductIdEnabled(getDefaultProductId() )) 
                idArray.add(new Integer(getDefaultProductId()));
            //2. [DEM] If app is enabled with ER1
            if (isProductIdEnabled(ER_LEVEL_1)) 
                idArray.add(new Integer(ER_LEVEL_1));
            //If KM with related ER1
            if (isProductIdEnabled(ER_LEVEL_1)) 
                idArray.add(new Integer(ER_LEVEL_1));
            // 3. [FULL/DEM] If app is enabled with ER2 
            if (isProductIdEnabled(ER_LEVEL_2)) 
                idArray.add(new Integer(ER_LEVEL_2));
            // 3. [FULL/DEM] If app is enabled with ER3
            if (isProductIdEnabled(ER_LEVEL_3)) 
                idArray.add(new Integer(ER_LEVEL_3));
            
       }

        // Copies the boxed Integers into a primitive array of the same length, keeping their
        // order.
        int[] registeredProducts = new int[idArray.size()];    

        for( int i = 0; i < idArray.size(); i++ )
            registeredProducts[ i ] = ((Integer)idArray.get( i )).intValue( );

        return registeredProducts;
    }
    
    //No default registration
    public Registration getDefaultRegistration()
    {
        return null;
    }
    
    // return true to force the genders of the administrations
    // to be the same as the gender of the student
    public boolean genderLockedWithAdmin()
    {
        return false;
    }
    
	public String getProductMenuName()
	{
		return "KeyMaths\u20133";
	}

	public int getDefaultProductId() {
		// Id compared against registrations for the KeyMaths product itself, and the product
		// stored in a StudentProductFilter when a student record cannot be deleted.
		return 15;
	}

	public int[] getProductIds()
	{
		return new int[] { getDefaultProductId() , ER_LEVEL_1, ER_LEVEL_2};
	}

	public String[] getProductIdNamesShort()
	{
		// replaceAll treats the menu name as a regular expression, which matches literally here
		// since it has no special characters. Example: "KeyMaths–3 ER Level I" becomes " ER Level
		// I", keeping the leading space.
		String[] shortProductIdNames = new String[ getProductIdNames().length ];
		
		for(int i = 0; i < getProductIdNames().length; i++ )
			shortProductIdNames[ i ] = getProductIdNames()[ i ].replaceAll( getProductMenuName(), "" );
		
		return shortProductIdNames;
	}

	public String[] getProductIdNames()
	{
		return new String[] { getKeyMathName(), ER_LEVEL_1_NAME, ER_LEVEL_2_NAME};
	} 
	
    public String getKeyMathName()
    {
        // Yields "KeyMaths–3 DA ASSIST", the same text as KEYMATH_NAME.
        return getProductMenuName() +" DA ASSIST";
    }

	public int getProductVersion() 
	{
		return 5;
	}

	public String getProductName()
	{
		return "KeyMaths";
	}

	public File getDataFileLocation() throws IOException
	{		
		return platform.getAppDataFolderApplication();
	}


    /**
     * This method connects to this application's database.
     * @param dbi  The database file information.
     * @exception  SQLException  Thrown if a database error occurred.
     */
    protected void connectToApplicationDatabase(DBInfo dbi) throws SQLException, MixedCaseException, InvalidProductException, MaintenanceException
    {
        // Stores this package's Database in the inherited field, which getDatabase later casts
        // back.
        database = new Database( dbi, this );
    }
    
    /**
     * This method gets called by <code>InitThread</code>.
     */
    protected void startupLoop2(DBInfo dbi, com.qualario.assists.database.Database db, 
        Registration[] regs, User usr, int entryPoint)
    {
        super.startupLoop2(dbi, db, regs, usr, entryPoint);
    }  
    
    /**
     * Updates all <code>Component</code>s that should 
     * be enabled/disabled at the same time.
     * @param enabled The enabled status of the components.
     */   
    public void updateControls(boolean enabled)
    {
        // Runs the superclass update first, then enables or disables every component on both
        // toolbars, whichever one is shown.
        super.updateControls(enabled);
        
        if(toolBar != null) {
            for(int i = 0; i < toolBar.getComponentCount(); i++) {
                Component comp = toolBar.getComponent(i);
                
                comp.setEnabled(enabled);
            }
        }
        
        if(erToolBar != null)
            for(int i = 0; i < erToolBar.getComponentCount(); i++){
                Component comp = erToolBar.getComponent(i);
                comp.setEnabled(enabled);
        }    
                
        // Admin button visibility follows isAdmin regardless of the enabled flag, on both the
        // KeyMaths and the ER toolbar.
        adminBtn.setVisible( ((instance).isAdmin()) );
        erToolBar.setAdminBtnVisible((instance).isAdmin() );
    }
    
	/**
	 * Removes the student from administrations for the current user first, then tries to delete
	 * the student record; when that delete returns false, a StudentProductFilter keyed by the
	 * student id and product 15 is saved on the same connection.
	 */
	protected void deleteStudentAdminsAndScores(Student student ) throws SQLException
	{
		// delete student from all admins
		Admin.deleteStudentAdmins( database, student.getId(), getUser() );

		// if the student could not be deleted, save a product filter for this product
		if(! student.delete( database.getConnection() )){
            // A ParameterException from the filter is rethrown as an SQLException with the same
            // message, so callers handle a single exception type.
            try{
                StudentProductFilter spf = new StudentProductFilter(student.getId(), getDefaultProductId());
                spf.save( database.getConnection() );
            }catch (ParameterException pex){
                throw new SQLException(pex.getMessage());
            }
		}
    }   
    
    public GenericTableModel getStudentEditTableModel(JTable table )
    {
    	return new StudentEditAdminTableModel( table );
    }
    
	public String getAppBundleName()
	{
		// Same path as the APP_BUNDLE constant.
		return "com/qualario/assists/gui/keymath/keymath";
	}   
    
	public int getProductBuild() 
	{
		return 63;
	}

	
    public Vector getAdministrationsForUser( int userId ) throws SQLException
    {
        return Admin.getUserAdmins( database, userId );
    }
    
    /**
     * Checks whether the current app panel is the ER main panel.
     * @return true if the ER main panel is the current app panel
     */
    public boolean accessedFromER()
    {
        // instanceof already yields false for null, so a missing current panel gives false, as
        // does any app panel other than the ER main panel.
        boolean er = false;
        
        AppPanel appPanel = getCurrentAppPanel(); 
        
        if(appPanel != null && appPanel instanceof MainPanel)
            er = true;
            

        
        return er;
    }
    
     
    /**
     * Handle user request for the about box, displays a modal dialog containing the about image.
     */ 
    public void handleAbout()
    {
        String urlString= "/com/qualario/assists/gui/keymath/graphics/about.jpg"; 
            
        ImageIcon image = new ImageIcon(getClass().getResource(urlString));

		AboutBox aboutBox = new AboutBox(this, true, image);
		aboutBox.setVisible(true);

    }
    
    public String getSoftwareName()
    {    
        // Examples: ER-only gives "KeyMaths–3 Essential Resources"; full mode gives "KeyMaths–3
        // ASSIST", or "KeyMaths–3 ASSIST With Essential Resources" once any ER level is
        // registered. initComponents uses this as the frame title.
        StringBuffer name = new StringBuffer(getProductMenuName()+" ");
        
        if(getIsERApplicationOnly())
        {
            name.append("Essential Resources");
        }else
        {
            name.append("ASSIST");
            if(erIsRegistered())
               name.append(" With Essential Resources");
        }
        
        return name.toString();
    }
    
    public String getProductDescription()
    {    
        // Full mode without ER leaves "KeyMaths Third Edition, " with its trailing comma and
        // space; with ER registered the suffix starts on a new line.
        StringBuffer name = new StringBuffer("KeyMaths Third Edition, ");
        
        if(getIsERApplicationOnly())
        {
            name.append("Essential Resources");
        }else
        {
            if(erIsRegistered())
               name.append("\nWith Essential Resources");
        }
        
        return name.toString();
    }
    
    public String getAdminTableName()
    {
        return "KEYMATH_ADMIN";
    }

    /**
     * Synchronize the menubar state.
     */
    protected void updateMenubar()
    {
        super.updateMenubar();
        
        // The superclass pass runs first, so this item ends up disabled whatever state that pass
        // gave it; the item is looked up by the menu key "file" and its label.
        JMenuItem jmi = (JMenuItem)getMenuElement("file", "Edit users...");
        enableMenuItem(jmi, false);
    }
  
    
    /**
    * Returns the ER updater, which also uses the PDF repository.
    */
    protected Updater getUpdaterInstance(JFrame parentFrame, String productName, File file)
    {
        return new com.melvivik.assists.er.update.Updater(parentFrame, productName, file, Directory.getPDFRepository());
    }    
    
    public java.lang.String getChangeBirthDateMessage()
    {
        // Through fixStudentNomenclature the message reads "...for this examinee. Allowing this
        // will cause problems with the existing test records."
        return "You are not allowed to change the [Birth Date] for this "+
            fixStudentNomenclature("student")+
            ". Allowing this will cause problems with the existing test records.";
    }
    
    
    /*
     * Software name followed by the title bar user name
     */
    public String getTitle()
    { 
        // The user part is appended straight after the software name with no separator, so any
        // spacing has to come from getTitleBarUserName.
        StringBuffer appTitle = new StringBuffer();
        appTitle.append(getSoftwareName());
        appTitle.append(getTitleBarUserName());
        
        return appTitle.toString();  
    }
    
    protected URL getReleaseNotesURL(){
        return getClass().getResource("/com/qualario/assists/gui/keymath/help/release_notes.html");
    }    
    
    
    public String fixStudentNomenclature(String s)
    {
            // Returns s unchanged unless it contains "tudent" or "hild", which match both
            // capitalisations. Plural patterns run first because a singular pass would turn
            // "children" into "examineeren". Example: "Delete Child records for students" becomes
            // "Delete Examinee records for examinees". A null s throws NullPointerException.
            if (  (s.indexOf("tudent") > -1) || (s.indexOf("hild") > -1)){
                s = s.replaceAll("students|children", "examinees");
                s = s.replaceAll("Students|Children", "Examinees");
                s = s.replaceAll("student|child", "examinee");
                s = s.replaceAll("Student|Child", "Examinee");          

            }else return s;

            return s;
    }
	
    protected String fixDialogStudentNomenclature(String s)
    {
        // Only student words change here; plurals come out right from the singular rule alone,
        // since "students" becomes "examinees", and "child" is left as is.
        s = s.replaceAll("student", "examinee");
        s = s.replaceAll("Student", "Examinee");

        return s;
    }
    
    public String getTableNote(){
        return "Click on a column heading to sort the data in ascending order. If you click again, the column data will sort in descending order.";
    }
    
    
    /**
     * Display a message to the user that asks them to contact support if something goes wrong;
     */
    public static String getTechnicalSupportMessage()
    {
        // Loads the bundle on each call; ResourceBundle throws MissingResourceException if the
        // bundle or the techSupportMessage key is absent.
        ResourceBundle bundle = ResourceBundle.getBundle(Application.APP_BUNDLE);
       
        return bundle.getString("techSupportMessage");
    }
    
    
    /**
     * Checks that the registrations contain one of the key products for this application
     * (KeyMaths, or ER levels when running as ER only) and reports an error otherwise.
     */
    protected boolean additionalRegistrationProcessing(Registration[] regs)
    {
        // Stays false unless some registration's product id equals a key id; a null regs array
        // also leaves it false, so the error dialog is shown.
        boolean canContinue = false;
        
        // Set the keyProductID array to be compared to the current product ID in the for loop
        int[] keyProductIDArray = {getDefaultProductId()};
        
        if(isERApplicationOnly)
            keyProductIDArray = new int[]{ER_LEVEL_1, ER_LEVEL_2};
        
        
        
        if(regs != null)
        {
            //Walk regs looking for a key product
            for (int i=0; i < regs.length; i++ )
            {	// checks for registered product ID's in regs array
                // Example: full mode with registrations for products 20 and 15 matches 15 on the
                // second one; the inner break only leaves the key loop, and the check after it
                // ends the outer loop.
                int currentProductId = regs[i].getProductId();
                
                for(int j = 0; j < keyProductIDArray.length; j++)
                {
                    int currentKeyProductId = keyProductIDArray[j];
                       
                    if(currentProductId == currentKeyProductId)
                    {
                        canContinue = true;
                        break;
                    }
                }
                
                if(canContinue)
                    break;
            }	// ends for loop to check for registered product ID's in regs array
        }
        
        if (!canContinue){ 
        	Utility.displayError(this, "Unauthorized", "You are not authorized to access this product. Please contact your administrator for assistance.");
        }
        
        return canContinue;
    }
    
    protected String getApplicationRestartString()
    {
        
        // For example, in ER-only mode the result begins "-application
        // -DisEROnly=true,com.qualario.assists.gui.keymath.Application -image ...". main reads that
        // property back when it is started with no arguments.
        String applicationString = "-DisEROnly=false";
        // The splash path and the icon file name go verbatim into the -image and -dock_icon
        // options, with the icon given as "../application.icns".
        String splashScreen = "com/qualario/assists/startup/keymath/splashscreen.jpg";
        
        //All this is for the Cmd Line arg of ER
        if(getIsERApplicationOnly())
            applicationString = "-DisEROnly=true";
        
        //  various application arguments
        String icon = "application.icns"; 
  
      return  "-application "+applicationString+",com.qualario.assists.gui.keymath.Application -image "+splashScreen+" -background black -title KeyMaths-3 -dock_icon ../"+icon+" -mem_max 1024"; 
    } 
    
    protected void initComplete()
    {
        // Sets the KeyMaths icon on every platform and in both modes; a read failure is only
        // printed to standard error, so start-up goes on.
        String imageType = "/com/qualario/assists/gui/keymath/graphics/KM3_ASSIST_16.gif";

        try{  setIconImage(ImageIO.read(getClass().getResource(imageType)) );} 

        catch(IOException ioe){ System.err.println("Application.initComplete: IOException: "+ioe.toString());}        
     }  

	
    /**
     * Card container in the frame's centre, below whichever toolbar sits at NORTH.
     */
    private JPanel contentPnl;
    /**
     * Null until the constructor builds them; they are added as cards only in full mode.
     */
    private StudentPanel studentPanel = null;
    private ImportExportPanel importExportPanel = null;
    /**
     * The KeyMaths toolbar built in initComponents; changeToolBar swaps it with erToolBar.
     */
    private JToolBar toolBar;
    private JButton homeBtn;
    private JButton addBtn;
    private JButton openBtn;
    private JButton reportBtn;
	private JButton importBtn;
    private JButton prefsBtn;
    private JButton adminBtn;
    private JButton exitBtn;
    private JButton helpBtn;
}
