/*
 * Builds and runs the main ER window on top of a shared base application class. The constructor
 * lays out a toolbar above a card-layout content panel and hides every toolbar button except exit
 * and help. It then applies the system look and feel, installs the menu bar and adds the main
 * panel. Finally it starts an init thread and selects the first panel. Toolbar buttons and window
 * events route to base-class actions such as selectPanel, handleHelp and handleQuit. The other
 * methods answer the base class's product queries and rewrite student wording as examinee wording.
 */
package com.melvivik.assists.er.gui;

import com.qualario.assists.gui.GenericTableModel;
import com.qualario.assists.gui.UserPrefsDialog;
import com.qualario.assists.gui.util.ToolBar;
import com.qualario.assists.registration.DBInfo;
import com.qualario.assists.registration.Registration;
import com.qualario.assists.util.PreferencesException;
import com.qualario.assists.util.Utility;
import com.melvivik.assists.er.database.Database;
import com.melvivik.assists.framework.database.InvalidProductException;
import com.melvivik.assists.framework.database.MaintenanceException;
import com.melvivik.assists.framework.database.MixedCaseException;
import com.melvivik.assists.framework.database.Student;
import com.melvivik.assists.framework.database.User;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.SQLException;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

/**
 *      Title: Application          <BR>
 *
 *<B>Description</B>: This class is the main application class for ER.
 * <BR>
 *
 */
public class Application extends com.qualario.assists.gui.Application
{
	/**
	 * Product ids for the three levels. getProductIds returns them in the same order as the names
	 * from getProductIdNames, so index 0 pairs 20 with Level 1.
	 */
	public static final int LEVEL_1_ID = 20;
	public static final int LEVEL_2_ID = 21;
	public static final int LEVEL_3_ID = 22;
	public static final String LEVEL_1_NAME = "Level 1";
	public static final String LEVEL_2_NAME = "Level 2";
	public static final String LEVEL_3_NAME = "Level 3";

	/**
	 * Relative path three directories up, built with the platform separator, so on Unix it reads
	 * ../../../PDF_Data.
	 */
	public static final String PDF_DIRECTORY = ".." + File.separatorChar +
		".." + File.separatorChar + ".." + File.separatorChar + "PDF_Data";

	//The panel containing the selection panels.
	private MainPanel mainPanel;

	/**
	 * Get the instance of the app.
	 */
	public static Application getInstance()
	{
		// Narrows the base-class instance field, which the constructor sets before building
		// anything, so calls made during construction already get this window; the cast fails if
		// another subclass set the field.
		return (Application)instance;
	}

	/**
	 * Leaves only the exit and help buttons visible; the 4-pixel struts between buttons stay in
	 * the toolbar.
	 */
	private void hideButtons()
	{
		addBtn.setVisible(false);
		openBtn.setVisible(false);
		printBtn.setVisible(false);
		importBtn.setVisible(false);
		prefsBtn.setVisible(false);
		return;
	}

	/**
	 * Extensible method for initializing the menu bar.
	 */
	private void addMenuItem(JMenuBar menuBar)
	{
	}


	/**
	 * Constructor.
	 *
	 * @exception  PreferencesException  if an error occurs reading preferences
	 */
	public Application()
	throws PreferencesException, IOException
	{
		// Puts the file chooser cancel tooltip into the UI defaults before any component is
		// created.
		javax.swing.UIManager.put("FileChooser.cancelButtonToolTipText", "Cancel file selection");

		// Assigned first so that code reached from initComponents or the base class through
		// getInstance sees this window.
		instance = this;

		// Components exist before the look and feel changes, so updateComponentTreeUI below must
		// restyle them; if setting the look and feel fails, the error is only printed and the
		// default look stays.
		initComponents();
        hideButtons();

        try
        {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
            SwingUtilities.updateComponentTreeUI(this);
        }
        catch (Exception e)
        {
            System.err.println("Application.constructor Exception: " + e.toString());
        }

		// Builds the base class's standard menu bar with both flags true; addMenuItem adds nothing
		// to it here, and the bar is then installed.
		JMenuBar mb = createStandardMenuBar(true, true);
		addMenuItem(mb);
		setJMenuBar(mb);

        // The main panel becomes a card in contentPnl, keyed by its component name.
        mainPanel = new MainPanel(this);

        contentPnl.add(mainPanel, mainPanel.getName());

		// Just show the dadblasted thing.
		setVisible(true);
		// Revalidated and repainted after the window is shown so the menu bar is laid out and
		// drawn in the visible frame.
		getJMenuBar().revalidate();
		getJMenuBar().repaint();

		// Every property change on the window goes to switchDatabase, which filters on the
		// property name itself.
		addPropertyChangeListener
		(
			new PropertyChangeListener()
		    {
		        public void propertyChange(PropertyChangeEvent evt)
		        {
		            switchDatabase(evt);
				}
			}
		);

		// The init thread runs separately while the constructor goes on to report start-up
		// complete and select the first panel.
		workerThread = new InitThread();
		workerThread.start();

		startUpComplete();

		//Display my panel first
        selectPanel("main_panel", "selection_panel");
	}

	/**
	 * Retrieve the correctly typed Database instance.
	 */
	public Database getDatabase()
	{
		// The cast holds when the field was set by connectToApplicationDatabase, which stores this
		// package's Database.
		return(Database)database;
	}

	protected void startupLoop2(DBInfo dbi, com.qualario.assists.database.Database db,
		Registration[] regs, User usr, int entryPoint)
	{
		super.startupLoop2(dbi, db, regs, usr, entryPoint);
    }

	/**
	 * Handle database change notifications.
	 */
	protected void switchDatabase(PropertyChangeEvent evt)
	{
		// The property name is matched ignoring case, so "Database" and "DATABASE" also match.
		if("database".equalsIgnoreCase(evt.getPropertyName()))
		{
		}
	    return;
	}

	protected URL getHelpFileURL()
	throws MalformedURLException
	{
		// A manual in the working directory is preferred over the bundled copy; the classpath
		// lookup returns null if the resource is missing too.
		File helpFile = new File("ER_Manual.pdf");

		if(helpFile.exists())
		{
			return helpFile.toURL();
		}

		return getClass().getResource("/com/melvivik/assists/er/gui/help/ER_Manual.pdf");
	}

	/**
	 * Build all of the sub components.
	 */
	private void initComponents()
	{//GEN-BEGIN:initComponents
    buttonTB = new ToolBar(new java.awt.Color(0, 0, 255),15);
    addBtn = new JButton();
    openBtn = new JButton();
    printBtn = new JButton();
    importBtn = new JButton();
    prefsBtn = new JButton();
    exitBtn = new JButton();
    helpBtn = new JButton();
    contentPnl = new JPanel();

    getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.Y_AXIS));

    // Closing the window does nothing by itself; the windowClosing listener below calls
    // handleQuit, with no confirmation, unlike the exit button.
    setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
    // A missing bundle or applicationTitle key throws MissingResourceException here, during
    // construction.
    setTitle(ResourceBundle.getBundle("com/melvivik/assists/er/gui/er").getString("applicationTitle"));
    setBackground(new java.awt.Color(112, 120, 180));
    // Every resize is routed to formComponentResized, which enforces a minimum window size.
    addComponentListener(new java.awt.event.ComponentAdapter() {
      public void componentResized(java.awt.event.ComponentEvent evt) {
        formComponentResized(evt);
      }
    });

    addWindowListener(new WindowAdapter()
    {
        public void windowClosing(WindowEvent evt)
        {
            exitForm(evt);
        }
    });


    // In the vertical box layout, the toolbar can stretch almost without limit in width, but its
    // height is capped at 32 pixels.
    buttonTB.setMaximumSize(new java.awt.Dimension(32000, 32));
    buttonTB.setMinimumSize(new java.awt.Dimension(242, 28));
    buttonTB.setPreferredSize(new java.awt.Dimension(242, 28));
    // Each button follows the same pattern: classpath icons for the normal and rollover states, no
    // border, 3-pixel margins, and a listener that calls its handler. If an image is missing,
    // getResource returns null and the ImageIcon constructor throws.
    addBtn.setIcon(new ImageIcon(getClass().getResource("/com/qualario/assists/gui/graphics/toolbar/new.jpg")));
    addBtn.setToolTipText("Add new examinee(s) and/or test record(s)");
    addBtn.setAlignmentY(0.0F);
    addBtn.setBorderPainted(false);
    addBtn.setMargin(new java.awt.Insets(3, 3, 3, 3));
    addBtn.setMinimumSize(new java.awt.Dimension(23, 23));
    addBtn.setOpaque(false);
    addBtn.setRolloverIcon(new ImageIcon(getClass().getResource("/com/qualario/assists/gui/graphics/toolbar/new_r.jpg")));
    addBtn.setRolloverSelectedIcon(new ImageIcon(getClass().getResource("/com/qualario/assists/gui/graphics/toolbar/new_r.jpg")));

    addBtn.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        addBtnActionPerformed(evt);
      }
    });

    buttonTB.add(addBtn);

    openBtn.setIcon(new ImageIcon(getClass().getResource("/com/qualario/assists/gui/graphics/toolbar/open.jpg")));
    openBtn.setToolTipText("Open an existing examinee's information and/or test record");
    openBtn.setAlignmentY(0.0F);
    openBtn.setBorderPainted(false);
    openBtn.setMargin(new java.awt.Insets(3, 3, 3, 3));
    openBtn.setMinimumSize(new java.awt.Dimension(23, 23));
    openBtn.setOpaque(false);
    openBtn.setRolloverIcon(new ImageIcon(getClass().getResource("/com/qualario/assists/gui/graphics/toolbar/open_r.jpg")));
    openBtn.setRolloverSelectedIcon(new ImageIcon(getClass().getResource("/com/qualario/assists/gui/graphics/toolbar/open_r.jpg")));

    // A 4-pixel strut separates each button from the one before it.
    buttonTB.add(Box.createHorizontalStrut(4));
    openBtn.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        openBtnActionPerformed(evt);
      }
    });

    buttonTB.add(openBtn);

    printBtn.setIcon(new ImageIcon(getClass().getResource("/com/qualario/assists/gui/graphics/toolbar/print.jpg")));
    printBtn.setToolTipText("Run reports for existing test records");
    printBtn.setAlignmentY(0.0F);
    printBtn.setBorderPainted(false);
    printBtn.setMargin(new java.awt.Insets(3, 3, 3, 3));
    printBtn.setMinimumSize(new java.awt.Dimension(23, 23));
    printBtn.setOpaque(false);
    printBtn.setRolloverIcon(new ImageIcon(getClass().getResource("/com/qualario/assists/gui/graphics/toolbar/print_r.jpg")));
    printBtn.setRolloverSelectedIcon(new ImageIcon(getClass().getResource("/com/qualario/assists/gui/graphics/toolbar/print_r.jpg")));

    buttonTB.add(Box.createHorizontalStrut(4));
    printBtn.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        printBtnActionPerformed(evt);
      }
    });

    buttonTB.add(printBtn);

    importBtn.setIcon(new ImageIcon(getClass().getResource("/com/qualario/assists/gui/graphics/toolbar/import.jpg")));
    importBtn.setToolTipText("Import or Export examinee(s) information");
    importBtn.setAlignmentY(0.0F);
    importBtn.setBorderPainted(false);
    importBtn.setMargin(new java.awt.Insets(3, 3, 3, 3));
    importBtn.setMinimumSize(new java.awt.Dimension(23, 23));
    importBtn.setOpaque(false);
    importBtn.setRolloverIcon(new ImageIcon(getClass().getResource("/com/qualario/assists/gui/graphics/toolbar/import_r.jpg")));
    importBtn.setRolloverSelectedIcon(new ImageIcon(getClass().getResource("/com/qualario/assists/gui/graphics/toolbar/import_r.jpg")));

    buttonTB.add(Box.createHorizontalStrut(4));
    importBtn.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        importBtnActionPerformed(evt);
      }
    });

    buttonTB.add(importBtn);

    prefsBtn.setIcon(new ImageIcon(getClass().getResource("/com/qualario/assists/gui/graphics/toolbar/prefs.jpg")));
    prefsBtn.setToolTipText("Select your record creation preferences");
    prefsBtn.setAlignmentY(0.0F);
    prefsBtn.setBorderPainted(false);
    prefsBtn.setMargin(new java.awt.Insets(3, 3, 3, 3));
    prefsBtn.setMinimumSize(new java.awt.Dimension(23, 23));
    prefsBtn.setOpaque(false);
    prefsBtn.setRolloverIcon(new ImageIcon(getClass().getResource("/com/qualario/assists/gui/graphics/toolbar/prefs_r.jpg")));
    prefsBtn.setRolloverSelectedIcon(new ImageIcon(getClass().getResource("/com/qualario/assists/gui/graphics/toolbar/prefs_r.jpg")));

    buttonTB.add(Box.createHorizontalStrut(4));

    prefsBtn.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        prefsBtnActionPerformed(evt);
      }
    });

    buttonTB.add(prefsBtn);

    exitBtn.setIcon(new ImageIcon(getClass().getResource("/com/qualario/assists/gui/graphics/toolbar/exit.gif")));
    exitBtn.setToolTipText("Exit ER");
    exitBtn.setAlignmentY(0.0F);
    exitBtn.setBorderPainted(false);
    exitBtn.setMargin(new java.awt.Insets(3, 3, 3, 3));
    exitBtn.setMinimumSize(new java.awt.Dimension(23, 23));
    exitBtn.setOpaque(false);
    exitBtn.setRolloverIcon(new ImageIcon(getClass().getResource("/com/qualario/assists/gui/graphics/toolbar/exit_r.gif")));
    exitBtn.setRolloverSelectedIcon(new ImageIcon(getClass().getResource("/com/qualario/assists/gui/graphics/toolbar/exit_r.gif")));

    buttonTB.add(Box.createHorizontalStrut(4));

    exitBtn.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        exitBtnActionPerformed(evt);
      }
    });

    buttonTB.add(exitBtn);

    helpBtn.setIcon(new ImageIcon(getClass().getResource("/com/qualario/assists/gui/graphics/toolbar/help.gif")));
    helpBtn.setToolTipText("Access the built-in documentation for ER help");
    helpBtn.setAlignmentY(0.0F);
    helpBtn.setBorderPainted(false);
    helpBtn.setMargin(new java.awt.Insets(3, 3, 3, 3));
    helpBtn.setMinimumSize(new java.awt.Dimension(23, 23));
    helpBtn.setOpaque(false);
    helpBtn.setRolloverIcon(new ImageIcon(getClass().getResource("/com/qualario/assists/gui/graphics/toolbar/help_r.gif")));
    helpBtn.setRolloverSelectedIcon(new ImageIcon(getClass().getResource("/com/qualario/assists/gui/graphics/toolbar/help_r.gif")));

    buttonTB.add(Box.createHorizontalStrut(4));
    helpBtn.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        helpBtnActionPerformed(evt);
      }
    });

    buttonTB.add(helpBtn);

    // Added first to the Y-axis box, so the toolbar sits above the content panel.
    getContentPane().add(buttonTB);

    // With a card layout only one panel is shown at a time, and selectPanel switches between cards
    // by name.
    contentPnl.setLayout(new java.awt.CardLayout());
    contentPnl.setBackground(new java.awt.Color(124, 132, 186));
    contentPnl.setBorder(new EmptyBorder(new Insets(8, 8, 8, 8)));
    getContentPane().add(contentPnl);

    java.awt.Dimension screenSize = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
    // Centres an 800 by 697 window: on a 1280 by 1024 screen, x is (1280-800)/2 = 240 and y is
    // (1024-697)/2 = 163.
    setBounds((screenSize.width-800)/2, (screenSize.height-697)/2, 800, 697);
  }//GEN-END:initComponents


    private void helpBtnActionPerformed(java.awt.event.ActionEvent evt)
    {
        handleHelp();
	}

    private void importBtnActionPerformed(java.awt.event.ActionEvent evt)
    {
		// Import and export share one card, with null as the second argument.
		selectPanel("import_export_panel", null);
	}


    private void prefsBtnActionPerformed(java.awt.event.ActionEvent evt)
    {
		// requiresLogin always returns true in this class, so the preferences dialog always opens.
		if(requiresLogin())
		{
			// The dialog gets the current database and logged-in user from the base class.
			UserPrefsDialog upd = new UserPrefsDialog(this, database, getUser());

			upd.setVisible(true);
		}
	}


    private void printBtnActionPerformed(java.awt.event.ActionEvent evt)
    {
		// Clears administrations chosen earlier so report selection starts empty.
		clearSelectedAdministrations();
		selectPanel("student_panel", "report_select_admin");
	}


    private void formComponentResized(java.awt.event.ComponentEvent evt)
    {
		// Clamping is deferred to the event queue so it runs after the current resize event has
		// been handled.
		SwingUtilities.invokeLater
		(
			new Runnable()
			{
				public void run()
				{
					// Minimum window size: a window dragged to 700 by 600 is set back to 760 by
					// 600. Once both sides meet the minimum, setSize leaves the size unchanged.
					java.awt.Dimension md = new java.awt.Dimension(760, 560);
					java.awt.Dimension cd = getSize();

					if (cd.width < md.width)
					{
						cd.width = md.width;
					}

					if (cd.height < md.height)
					{
						cd.height = md.height;
					}

					setSize(cd);
				}
			}
		);
	}


    private void exitBtnActionPerformed(java.awt.event.ActionEvent evt)
    {
        // Only a Yes answer quits; No, or closing the dialog, returns without doing anything.
        int rc = Utility.displayYesNo(this,
                                      "Ready to Quit",
                                      "Are you sure you want to quit from this application?");

        if(rc != JOptionPane.YES_OPTION)
        {
            return;
        }

		handleQuit();
    }


    private void openBtnActionPerformed(java.awt.event.ActionEvent evt)
    {
        // Opens the examinee selection card inside student_panel, with the third argument true.
        selectPanel("student_panel", "student_select", true);
    }


    private void addBtnActionPerformed(java.awt.event.ActionEvent evt)
    {
        // Clears previously selected students so the edit card opens for a new record.
        instance.clearSelectedStudents();
        selectPanel("student_panel", "student_edit", true); //new
    }

	private void exitForm(WindowEvent evt)
    {
        // Called from the windowClosing listener; quits without asking, unlike the exit button.
        handleQuit();
    }

	public void handleEditUser()
	{
	}


	/**
     * Main method
	 */
	public static void main(String[] args)
	{
		try
		{
			// The constructor already shows the window. Any exception while building it is
			// printed, shown in an error dialog with no parent, and ends the process with status
			// 1.
			new Application().setVisible(true);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Utility.displayError(null, "ER", "Exception: " + e.getMessage());
			System.exit(1);
		}
	}


	public Registration getDefaultRegistration()
	{
		// No default registration is supplied; callers receive null.
		return null;
	}


	// Implementation of the abstract classes...
	public String getProductMenuName()
	{
		return "ER";
	}


	/**
	 * Return the default product ID.
	 */
	public int getDefaultProductId()
	{
		// Level 1, id 20, is the default among the three ids from getProductIds.
		return LEVEL_1_ID;
	}


	/**
	 * Return a list of product id's for this application.
	 */
	public int[] getProductIds()
	{
		return new int[]{LEVEL_1_ID, LEVEL_2_ID, LEVEL_3_ID};
	}


	/**
	 * Return a list of product Names for this application.
	 */
	public String[] getProductIdNames()
	{
		String[] rtnVal ={LEVEL_1_NAME, LEVEL_2_NAME, LEVEL_3_NAME};
		return rtnVal;
	}


	/**
	 * Return the version for this application.
	 */
	public int getProductVersion()
	{
		return 1;
	}


	/**
	 *  Get the product name for ER.
     */
	public String getProductDescription()
	{
		StringBuffer name = new StringBuffer("KeyMaths Third Edition, ");
		name.append("Essential Resources");
		return name.toString();
	}


    /**
	 *  Get the name of this product.
     */
	public String getProductName()
	{
		return "er";
	}


	public GenericTableModel getStudentEditTableModel(JTable resultsTable)
	{
		// No student edit table model is provided here; callers receive null.
		return null;
	}


	protected void connectToApplicationDatabase(DBInfo dbi)
	throws SQLException, MixedCaseException, InvalidProductException,
		MaintenanceException
	{
		// Stores an ER Database built from the connection info in the base-class field that
		// getDatabase casts; exceptions from its constructor propagate to the caller.
		database = new Database(dbi, this);
	}


	public boolean requiresLogin()
	{
		return true;
	}

	public void updateControls(boolean inThread)
	{
		super.updateControls(inThread);

		// Skips the loop while the toolbar has not been built.
		if(buttonTB != null)
		{
			// Every toolbar child, struts included, is enabled exactly when inThread is true and
			// disabled otherwise.
			for(int i=0; i<buttonTB.getComponentCount(); ++i)
			{
				Component comp = buttonTB.getComponent(i);

				comp.setEnabled(inThread);
			}
		}

		return;
	}

	public String getAppBundleName()
	{
		return APP_BUNDLE;
	}

	public Vector getAdministrationsForUser(int userId) throws SQLException
	{
		// No administrations are looked up; callers receive null for any user id.
		return null;
	}


	public String getAdminTableName()
	{
		return "ER_ADMIN";
	}


	public void handleAbout()
	{
    }

	public int getProductBuild()
	{
    	return 1;
    }


	/**
	 * Fix all of the dialog and message items to the specific nomenclature
	 * associated with this application.
	 */
	public String fixStudentNomenclature(String inStr)
	{
        // A cheap case-insensitive pre-check: "tudent" matches Student and student, and "hild"
        // matches Child and child. Text containing neither is returned untouched, and a null
        // argument throws NullPointerException here.
        if (inStr.indexOf("tudent") > -1 || inStr.indexOf("hild") > -1)
        {
			// Plurals are replaced before singulars because "children" contains "child": singular
			// first would turn it into "examineeren", while this order gives "examinees". The
			// regex is case-sensitive, so each capitalisation needs its own pass.
			inStr = inStr.replaceAll("students|children", "examinees");
            inStr = inStr.replaceAll("Students|Children", "Examinees");
            inStr = inStr.replaceAll("student|child", "examinee");
            inStr = inStr.replaceAll("Student|Child", "Examinee");
        }
        return inStr;
    }


	/**
	 * Fix the student nomenclature for dialogs only.
	 */
	protected String fixDialogStudentNomenclature(String inStr)
	{
		// Only student wording changes here, case-sensitively. "students" becomes "examinees"
		// because the trailing s survives, while child wording is left as it is.
		inStr = inStr.replaceAll("student", "examinee");
		inStr = inStr.replaceAll("Student", "Examinee");

		return inStr;
	}


    protected URL getReleaseNotesURL()
    {
    	return null;
    }


	protected void deleteStudentAdminsAndScores(Student student)
	throws SQLException
	{
    }

	public String getSoftwareName()
	{
		// The bundle's application title serves as the software name, with "ER" used when the
		// value is null.
		String appTitle = ResourceBundle.getBundle(APP_BUNDLE).getString("applicationTitle");

		if(appTitle == null)
		{
			appTitle = "ER";
		}

		return appTitle;
	}

	public String getTitle()
	{
		String appTitle =
			ResourceBundle.getBundle(APP_BUNDLE).getString("applicationTitle");

		if(appTitle == null)
		{
			appTitle = "ER";
		}

		// The base class's title bar user name is appended after the bundle title.
		appTitle += getTitleBarUserName();

		return appTitle;
	}


	/**
	 * Toolbar, buttons and card panel are created in initComponents, which the constructor calls
	 * before anything reads them.
	 */
	private JButton addBtn;
	private JToolBar buttonTB;
	private JPanel contentPnl;
	private JButton exitBtn;
	private JButton helpBtn;
	private JButton importBtn;
	private JButton openBtn;
	private JButton prefsBtn;
	private JButton printBtn;

    /**
     * Bundle path used by getAppBundleName, getSoftwareName and getTitle; initComponents spells
     * out the same path.
     */
    public static final String APP_BUNDLE = "com/melvivik/assists/er/gui/er";
}
