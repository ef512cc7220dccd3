/*
 * Provides the abstract main window that each product subclasses. The constructor sets look and
 * feel and preferences, then startUpInit calls startupLoop, whose startupLoop2 repeats wizard,
 * connection, activation-key and login steps until a connection, database, registrations and (when
 * login is required) a user are all present, and then publishes them in the database,
 * registrations and user fields. The static instance and the workerThread field are shared state:
 * workerThread marks a running background task, which quit, switch, update and delete actions
 * check or set. Preferences go through getFromPrefs and putIntoPrefs, which store values
 * URL-encoded behind an "ENC:" prefix. Quitting goes through handleQuit, whose progress dialog
 * starts a thread that backs up, closes the database and exits the JVM.
 */
package com.qualario.assists.gui;

import com.qualario.assists.database.Database;
import com.qualario.assists.platform.AboutQuitHandler;
import com.qualario.assists.platform.Platform;
import com.qualario.assists.registration.DBInfo;
import com.qualario.assists.registration.OptionInfo;
import com.qualario.assists.registration.OriginalDBInfo;
import com.qualario.assists.registration.Registration;
import com.qualario.assists.registration.RegistrationDialog;
import com.qualario.assists.registration.Wizard;
import com.qualario.assists.update.PackageProcessor;
import com.qualario.assists.update.Updater;
import com.qualario.assists.update.UpdaterCallback;
import com.qualario.assists.util.ApplicationLogger;
import com.qualario.assists.util.CachedArrayList;
import com.qualario.assists.util.ImportFileParser;
import com.qualario.assists.util.KeepAlive;
import com.qualario.assists.util.Preferences;
import com.qualario.assists.util.PreferencesException;
import com.qualario.assists.util.Utility;
import com.qualario.assists.util.UtilityANZ;
import com.melvivik.assists.framework.database.Admin;
import com.melvivik.assists.framework.database.GlobalPreference;
import com.melvivik.assists.framework.database.IllegalUpdateException;
import com.melvivik.assists.framework.database.InvalidProductException;
import com.melvivik.assists.framework.database.Level;
import com.melvivik.assists.framework.database.MaintenanceException;
import com.melvivik.assists.framework.database.MixedCaseException;
import com.melvivik.assists.framework.database.NotAuthorized;
import com.melvivik.assists.framework.database.ParameterException;
import com.melvivik.assists.framework.database.Product;
import com.melvivik.assists.framework.database.ProductRegistration;
import com.melvivik.assists.framework.database.Student;
import com.melvivik.assists.framework.database.TestSiteController;
import com.melvivik.assists.framework.database.User;
import com.melvivik.assists.framework.database.UserDataAdmin;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FocusTraversalPolicy;
import java.awt.Font;
import java.awt.Frame;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.EventListenerList;

/**************************************************************************************************
*  Application
*
**************************************************************************************************/
public abstract class Application extends JFrame
	implements AboutQuitHandler, UpdaterCallback

{ // Start Application

	
	/**************************************************************************************************
	*  Constants
	**************************************************************************************************/

	 private static final int EXPIRED_GRACE_PERIOD = -7;

	private static final String COMPANY = "ags";	// used in Preferences to identify the company

	private static final String PROJECT = "assists";	// used in Preferences to identify this project
	private static final String UPDATE_FILE = "updatereg";  // used in determining whether or not registration should
														// automatically be brought up.
	
	
	/**************************************************************************************************
	*  Class Variables
	**************************************************************************************************/
	public Preferences preferences;
	/**
	 * Global preferences of the open database; replaced at the end of every startupLoop2 pass that
	 * completes.
	 */
	public GlobalPreference globalPrefs;
	/**
	 * Current database; set by startupLoop2, set only briefly by connectToApplicationDatabase
	 * (connectToDatabase restores it), and cleared by closeDatabase(boolean).
	 */
	public Database database = null;
	/**
	 * Activation keys in use, or null before startup has produced any; handleAutoUpdate sends the
	 * first one's customer and code.
	 */
	protected Registration[] registrations = null;
	protected User user = null;
	/**
	 * Created only for products whose usesHierarchy returns true.
	 */
	public TestSiteController hierarchy = null;
	public Platform platform;

	/**
	 * Set first thing in the constructor; static helpers such as showWaitCursor and isAvailable do
	 * nothing or return false while it is null.
	 */
	public static Application instance = null;
	/**
	 * Non-null while a background task runs; handleQuit, deleteSelectedStudents, handleAutoUpdate
	 * and isAvailable check it, and each task or updater callback clears it when done.
	 */
	public java.lang.Thread workerThread = null;
	/**
	 * Heartbeat of the logged-in session; stopped on log-out, on database switch and when closing.
	 */
	protected KeepAlive keepAlive;
	protected ApplicationLogger logger;
	
	/**
	 * Set per platform by the constructor and copied into Utility.opaque.
	 */
	public static boolean opaqueButtons = true;

	
	/**************************************************************************************************
	*  Construction
	**************************************************************************************************/

	/**
	 * Application Constructor 
	**/
	public Application() throws PreferencesException, IOException
	{
		// Do Error Processor
		instance = this;
		// Error codes are loaded right after instance is set, before the rest of construction can
		// report errors through Error.handleError.
		com.qualario.assists.error.Error.loadErrorCodes("/com/qualario/assists/error/xml/ErrorCodes.xml");
		
		// Button opacity is decided per platform: on Windows buttons are transparent only when the
		// desktop reports an active XP theme and the swing.noxp system property is not "true"; on
		// Macintosh they are always transparent; elsewhere they are opaque. A missing desktop
		// property counts as no theme.
		if (Platform.isPlatformWindows()) {

			String lookAndFeelClassName = null;

			try
			{
				// A failure to install the system look and feel is only logged, leaving the
				// default one in place.
				lookAndFeelClassName = UIManager.getSystemLookAndFeelClassName();
				UIManager.setLookAndFeel(lookAndFeelClassName);
			}
			catch(Exception e)
			{
				System.out.println("Error setting the System Look and Feel");
			}
	    
			boolean isXPTheme = false;

			Toolkit toolkit = Toolkit.getDefaultToolkit();
			Boolean desktopProperty = (Boolean)toolkit.getDesktopProperty("win.xpstyle.themeActive");

			if (desktopProperty == null)
			{
				desktopProperty = Boolean.FALSE;
			}

			String swingNoXPProperty = System.getProperty("swing.noxp");

			if (swingNoXPProperty == null)
			{
				swingNoXPProperty = "false";
			}

			if (desktopProperty.booleanValue() && !(swingNoXPProperty.equals("true")))
			{
				// windows XP theme is active
				isXPTheme = true;
			}
			else
			{
				// windows XP theme is not active
				isXPTheme = false;
			}

			if (isXPTheme)
			{
				// windows XP theme is active, make the buttons transparent
				opaqueButtons = false;
			}
			else
			{
				opaqueButtons = true;
			}
		}
		else if (Platform.isPlatformMacintosh()) {
			opaqueButtons = false;
		}
		else
		{
			opaqueButtons = true;
		}

		// Inform utility class of opaque buttons or transparent (opaque = false) buttons
		Utility.opaque = opaqueButtons;

		// With more than one product id, getProductIdNames must be overridden and parallel to
		// getProductIds, because getProductIDName looks a name up by the id's index; a missing or
		// differently sized array stops construction with an IllegalStateException.
		if (getProductIds().length > 1) {
			if (getProductIdNames() == null) {
				throw new IllegalStateException("You must override Application.getProductIdNames()");
			}
			if (getProductIds().length != getProductIdNames().length) {
				throw new IllegalStateException("Application.getProductIdNames() must return an array the same size as Application.getProductIds()");
		}	}

		// A non-demo default registration becomes the initial registrations array; a null or demo
		// one leaves registrations null so startupLoop2 reads keys from the database.
		Registration reg = getDefaultRegistration();
		if ((reg != null) && (!reg.isDemoMode())) {
			this.registrations = new Registration[1];
			this.registrations[0] = reg;
		}

		// Preferences are created before checkPreferences, which may run the first-run wizard and
		// quit when it is cancelled.
		preferences = new Preferences(getCompany(), getProject(), getProductName());
		checkPreferences();

		// F1 anywhere in the focused window is bound to the "help" action, which calls handleHelp.
		getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("F1"), "help");
		getRootPane().getActionMap().put("help", new HelpAction());
	}

	
	/**
	 * Key-binding action that forwards F1 to handleHelp, so a subclass overriding handleHelp
	 * changes the shortcut too.
	 */
	public class HelpAction extends AbstractAction
	{
		public void actionPerformed(ActionEvent e)
		{
			handleHelp();
		}
	}

	
	/**
	 * Company and project names, together with the product name, identify the Preferences store
	 * and the Platform folders; changing them moves where settings are kept.
	 */
	protected String getCompany()
	{
		return COMPANY;
	}
	

	protected String getProject()
	{
		return PROJECT;
	}

	
	/**
	 * Shows or hides menu items by the current user's rights and connection type. Items are found
	 * by their text through getMenuElement, so a renamed item in createStandardMenuBar must be
	 * renamed here too. Nothing changes while no user is logged in or no connection preference
	 * exists.
	 */
	protected void updateMenubar()
	{
		// some menubar items are only available if the database is available and the current user is
		// an 'AGS' user or '*Admin with SuperUser Permission*' and they are logged into a
		// networked database OR if they are an '*Admin*' and they are logged into LOCAL database
		DBInfo dbi = getDBInfoFromPrefs();
		if ((user == null) || (dbi == null)) { return; }

		// Updates are allowed for an admin-level user on a local database, or for the AGS user or
		// an admin super user on a networked one; startupLoop2 applies the same rule to automatic
		// update checks.
		boolean canUpdate = (
			((user.isAdminLevel()) && (dbi.isLocal())) ||
			(((user.isAGS()) || (user.isAdminSuperUser())) && (dbi.isNetworked()))
		);

		// Change Password is shown only to users who cannot edit users, Edit Users is always
		// hidden here, and List Users needs an admin on a database that is not local.
		JMenuItem mi = (JMenuItem) getMenuElement("file", "Change Password...");
		if (mi != null) { enableMenuItem(mi, !(canEditUsers())); }
		mi = (JMenuItem) getMenuElement("file", "Edit users...");
		if (mi != null) { enableMenuItem(mi, false); }
		mi = (JMenuItem) getMenuElement("file", "List Users...");
		if (mi != null) { enableMenuItem(mi, ((isAdmin()) && (!dbi.isLocal()))); }

		mi = (JMenuItem) getMenuElement("utilities", "Backup/Restore...");
		if (mi != null) { enableMenuItem(mi, (isAdmin())); }
		mi = (JMenuItem) getMenuElement("utilities", "Local Database Preferences...");
		if (mi != null) { enableMenuItem(mi, ((dbi.isLocal()) && (isAdmin()))); }

		mi = (JMenuItem) getMenuElement("help", "Update Activation Keys...");
		if (mi != null) { enableMenuItem(mi, (isAdmin())); }
		mi = (JMenuItem) getMenuElement("help", "Check for Software Updates...");
		if (mi != null) { enableMenuItem(mi, (canUpdate)); }

		getJMenuBar().invalidate();
		getJMenuBar().repaint();
	}

	
	/**
	 * Hides as well as disables, so an item the user may not use disappears from the menu instead
	 * of showing greyed out.
	 */
	protected void enableMenuItem(JMenuItem mi, boolean enable)
	{
		mi.setVisible(enable);
		mi.setEnabled(enable);
	}


	/**
	 * Finds a menu by trimmed, case-insensitive title and, when itemName is given, an item inside
	 * it by the same rule; a null menuName returns the bar itself and a null itemName the menu.
	 * Only the first menu with a matching title is searched. Any exception is logged, and null is
	 * returned whenever nothing matched.
	 */
	protected MenuElement getMenuElement(String menuName, String itemName)
	{
		try
		{
			JMenuBar mb = getJMenuBar();
			if (menuName == null) { return (MenuElement) mb; }
			
			MenuElement[] menus = mb.getSubElements();
			for(int m = 0; m < menus.length; m++)
			{
				JMenu jm = (JMenu) menus[m];
				
				if (jm.getText().trim().equalsIgnoreCase(menuName))
				{
					if (itemName == null) {
						return menus[m]; } 
						else {
							int numItems = ((JMenu) menus[m]).getItemCount();
							for (int mi = 0; mi < numItems; mi++) {
								if (jm.getItem(mi).getText().trim().equalsIgnoreCase(itemName)) {
									return jm.getItem(mi); }
							}
							break;
				}	}	}
		}
		catch(Exception e) {
			System.err.println("Application.getMenuElement: (" + menuName + ", " + itemName + ") " + e.toString()); }

		System.err.println("Application.getMenuElement: Cannot find " + menuName + ", " + itemName);
		return null;
	}

	
	public JMenuBar createStandardMenuBar() {
		return createStandardMenuBar(true, true);
	}


	/**
	 * Builds the File, Utilities and Help menus; the two flags let a product leave out Update
	 * Activation Keys and Switch Databases. On Macintosh the bar moves to the screen menu bar and
	 * Exit and About are left out, since quit and about arrive through the AboutQuitHandler this
	 * class implements; the File menu then appears only when login is required, as it would
	 * otherwise be empty.
	 */
	public JMenuBar createStandardMenuBar(boolean allow_update_reg, boolean allow_switch_db) {
		boolean mac = Platform.isPlatformMacintosh();
		if (mac) {
			System.setProperty("apple.laf.useScreenMenuBar", "true");
		}
		JMenuBar menuBar = new JMenuBar();

		if ((!mac)  ||
			((mac) && (requiresLogin()))) {
			JMenu menu = new JMenu("File");
			menu.setMnemonic(KeyEvent.VK_F);

			// User-management items exist only when login is required; updateMenubar later hides
			// them per user.
			if (requiresLogin()) {
				JMenuItem menuItem = new JMenuItem("Change Password...");
				menuItem.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent ae) { handleChangePassword(); } });
				menu.add(menuItem);

				menuItem = new JMenuItem("List Users...");
				menuItem.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent ae) { handleListUsers(); } });
				menu.add(menuItem);

				menuItem = new JMenuItem("Edit Users...");
				menuItem.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent ae) { handleEditUser(); } });
				menu.add(menuItem);

				menuItem = new JMenuItem("Log Out...");
				menuItem.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent ae) { handleLogOut(); } });
				menu.add(menuItem);

				menu.addSeparator(); }

			if (!mac) {
				JMenuItem menuItem = new JMenuItem("Exit");
				menuItem.setMnemonic(KeyEvent.VK_X);
				// Ctrl+Q is the Exit accelerator; the action goes through handleQuit, which
				// refuses while a worker thread runs.
				menuItem.setAccelerator(KeyStroke.getKeyStroke( KeyEvent.VK_Q, InputEvent.CTRL_MASK ));
				menuItem.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent ae) { handleQuit(); } });
				menu.add(menuItem); }

			menuBar.add(menu);
		}

		JMenu menu = new JMenu("Utilities");
		menu.setMnemonic(KeyEvent.VK_U);

		if (AllowBackupRestore()) {
			JMenuItem menuItem = new JMenuItem("Backup/Restore...");
			menuItem.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent ae) { handleBackupRestore(); } });
			menu.add(menuItem); }

		JMenuItem menuItem = new JMenuItem("Local Database Preferences...");
		menuItem.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent ae) { handleLocalDatabasePreferences(); } });
		menu.add(menuItem);

		if (allow_switch_db) {
			menuItem = new JMenuItem("Switch Databases...");
			menuItem.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent ae) { handleSwitchDatabases(); } });
			menu.add(menuItem); }

		menuBar.add(menu);

		menu = new JMenu("Help");
		menu.setMnemonic(KeyEvent.VK_H);

		menuItem = new JMenuItem("Help...");
		menuItem.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent ae) { handleHelp(); } });
		menu.add(menuItem);

		menuItem = new JMenuItem("Check for Software Updates...");
		// Holding Alt while choosing the item passes true, which handleMenuUpdate turns into the
		// "?" repository so handleAutoUpdate asks which repository to use.
		menuItem.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent ae) { handleMenuUpdate(((ae.getModifiers() & ActionEvent.ALT_MASK) > 0)); } });
		menu.add(menuItem);

		menuItem = new JMenuItem("Send Log Files...");
		menuItem.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent ae) { handleSendLogs(); } });
		menu.add(menuItem);

		menuItem = new JMenuItem("View Log Files...");
		menuItem.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent ae) { handleViewLogs(); } });
		menu.add(menuItem);

		if (allow_update_reg) {
			menuItem = new JMenuItem("Update Activation Keys...");
			menuItem.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent ae) { handleUpdateRegistration(); } });
			menu.add(menuItem); }

		if (!mac) {
			menu.addSeparator();

			menuItem = new JMenuItem("About " + getProductMenuName() + "...");
			menuItem.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent ae) { handleAbout(); } });
			menu.add(menuItem); }
			
		menuItem = new JMenuItem("Release Notes...");
		menuItem.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent ae) { handleReleaseNotes(); } });
		menu.add(menuItem);

		menuBar.add(menu);

		return menuBar;
	}


	/**
	 * Runs the first-run wizard when the preferences store is not initialised; cancelling quits,
	 * otherwise setDomain stores the chosen domain and creates the platform. With valid
	 * preferences the platform is built from the stored domain. The platform must exist before
	 * startUpComplete asks it for folders. Missing update and log settings then receive defaults,
	 * and existing values are kept.
	 */
	public void checkPreferences() throws PreferencesException, IOException
	{
		if (!preferences.isValid())
		{
			// preferences structure has not been intialized, we need to run the wizard
			Wizard wizard = getWizard(Wizard.FIRST_RUN);
			wizard.setVisible(true);

			if (wizard.wizardResult == Wizard.CANCEL)
			{
				// the wizard canceled and we need to bail
				System.out.println("READY");
				// handleQuit(false) opens the modal closing dialog, whose own thread ends the JVM.
				handleQuit(false);
			}
			else
			{
				setDomain(wizard.isAllUsers());
			}
		}
		else
		{
			// Existing preferences: the platform is created from the stored domain and this window
			// is registered as its about and quit handler.
			platform = Platform.getInstance(preferences.getApplicationDomain(), null, getCompany(), getProject(), getProductName());
			platform.setAboutQuitHandler(this);
		}
		
		// Set the default update URL if it doesn't exist.
		if (getFromPrefs("update_url") == null) {
			putIntoPrefs("update_url", "http://updates.example/autoupdate.php");
		}
		
		// Set the default update repository if it doesn't exist.
		if (getFromPrefs("update_repository") == null) {
			putIntoPrefs("update_repository", "production");
		}
		
		// Set the default logs URL if it doesn't exist.
		if (getFromPrefs("logs_url") == null) {
			putIntoPrefs("logs_url", "http://updates.example:80/uploadlogs.php");
		}
	}


	/**************************************************************************************************
	*  Accessors and Modifiers
	**************************************************************************************************/

	public User getUser()
	{
		// Without login a default user is made on the first call and kept in the user field.
		if ((user == null) && (!requiresLogin())) { user = getDefaultUser(); }
		return this.user;
	}


	/**
	 * Returns null for products that require login; otherwise a non-editable, admin-level user
	 * flagged as default and tied to the default product id.
	 */
	protected User getDefaultUser()
	{
		User usr = null;

		if (!requiresLogin())
		{
			usr = new User("Default User");
			usr.setEditable(false);
			usr.setAdminLevel(true);
			usr.setDefaultUser(true);
			usr.setProductID(getDefaultProductId());
		}
		
		return usr;
	}


	/**
	 * Works on top-level menus only; the visibility that updateMenubar gave individual items is
	 * not touched.
	 */
	public void setEnableMenuBar(boolean enable)
	{

		JMenuBar mb = getJMenuBar();
				
		if (mb != null)
		{
			for (int i=0;i<mb.getMenuCount();i++)
			{
				JMenu m = mb.getMenu(i);
				m.setEnabled(enable);
			}
		}
		else
		{
			System.err.println("setEnableMenuBar: JMenuBar == null");
		}
	}


	/**
	 * Wizards receive getCurrentDate, which is the database's time once a database is open, and
	 * dispose themselves on close; obj is passed on unchanged, such as the cancel button label for
	 * the location card or the database for the login card.
	 */
	public Wizard getWizard(int cardNum, Object obj)
	{
		Wizard wizard = new Wizard(this, getCurrentDate(), cardNum, obj);

		wizard.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

		return wizard;
	}


	public Wizard getWizard(int cardNum)
	{
		return getWizard(cardNum, null);
	}


	/**
	 * All progress messages are delegated to the static methods of IndeterminateProgressPanel; the
	 * Now variant passes an extra false flag to it.
	 */
	public void displayIndeterminateProgress(String message)
	{
		IndeterminateProgressPanel.displayMessage(this, message);
	}
    
	public void displayIndeterminateProgress(String message, Window parent)
	{
		IndeterminateProgressPanel.displayMessage(parent, message);
	}

	public void displayIndeterminateProgressNow(String message)
	{
		IndeterminateProgressPanel.displayMessage(this, message, false);
	}


	public void hideIndeterminateProgress()
	{
		IndeterminateProgressPanel.hideMessage();
	}


	public boolean indeterminateProgressVisible()
	{
		return IndeterminateProgressPanel.progressVisible();
	}


	/**
	 * Title and text come from the gui resource bundle; true means the user answered Yes.
	 */
	protected boolean confirmQuit()
	{
		ResourceBundle rb = ResourceBundle.getBundle("com/qualario/assists/gui/gui");

		String exitTitle = rb.getString("exitTitle");
		String exitMsg = rb.getString("exitMsg");

		return Utility.displayYesNoBoolean(this, exitTitle, exitMsg);
	}


	/**
	 * handleQuit returns without doing anything when this returns false.
	 */
	public boolean okToQuit()
	{
		// override this method if the users has to do additional processing yielding true to this quit
		return true;
	}


	/**
	 * Shows the product name, version and build from the abstract getters.
	 */
	public void handleAbout()
	{
		Utility.displayInfo(this, "About " + getProductName(), getProductName() + ", Version " + getProductVersion() + ", Build " + getProductBuild());
	}


	/**
	 * Opens the help file from getHelpFileURL with the desktop's default application. No URL shows
	 * a notice; any failure while opening reports error 303; a platform without Desktop support
	 * falls through to error 304.
	 */
	public void handleHelp()
	{
		try
		{
			URL url = getHelpFileURL();
			
			if (url == null)
			{
				Utility.displayInfo(this, "No Help", "No help was found for this application.");
				return;
			} else if (Desktop.isDesktopSupported()) {
				File pdfFile;
				try {
					pdfFile = new File(url.toURI());
				} catch (java.net.URISyntaxException use) {
					// File.toURL leaves spaces unescaped, so such a URL is no valid URI but its path is the file
					pdfFile = new File(url.getPath());
				}
				Desktop.getDesktop().open(pdfFile);
				return;
			}
		}
		catch(Exception ex)
		{
			com.qualario.assists.error.Error.handleError(303,"Application.handleHelp", ex);
			return;
		}
		com.qualario.assists.error.Error.handleError(304,"Application.handleHelp");
	}


	/**
	 * The default has no help; a subclass returns a URL that handleHelp turns into a local File.
	 */
	protected URL getHelpFileURL() throws MalformedURLException
	{
		return null;
	}


	/**
	 * Default registration form address; subclasses may return another.
	 */
	protected URL getRegistrationURL() throws MalformedURLException
	{
		return new URL("http://registration.example/forms/reg/");
	}
	
	
	/**
	 * Reads ../../info.plist relative to the working directory, finds the first line containing
	 * "-application " in any case, and returns the text between <string> and </string> on that
	 * line; for <string>-application X</string> the result is "-application X". Null comes back
	 * when the file, such a line or either tag is missing.
	 */
	protected String getApplicationRestartString() throws FileNotFoundException, IOException
	{
		String restartString = null;

		File info_plist = new File("../../info.plist");

		if (info_plist.exists())
		{
			BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(info_plist)));

			String line = br.readLine();

			while ((line != null) && (!(line.toLowerCase().indexOf("-application ") > -1)))
			{
				line = br.readLine();
			}

			if (line != null)
			{
				int tagStrt = line.toLowerCase().indexOf("<string>");
				int tagEnd = line.toLowerCase().indexOf("</string>");

				if ((tagStrt > -1) && (tagEnd > -1))
				{
					restartString = line.substring(tagStrt + ("<string>").length(), tagEnd);
				}
			}

			br.close();
		}

		return restartString;
	}
	
	
	/**
	 * Builds the relaunch command as this JVM's bin/java, then -jar Startup.jar, then the
	 * arguments from getApplicationRestartString, e.g. "<java.home>/bin/java -jar Startup.jar
	 * -application X". A failure to read the arguments is logged and gives null, which makes the
	 * close thread ask the user to restart by hand.
	 */
	private String getRestartString()
	{
		String restartString = null;
		String returnValue = null;

		try
		{
			restartString = getApplicationRestartString();
		}
		catch(Exception e)
		{
			System.err.println("Application.getRestartString: " + e);
		}

		String javaCmd = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";

		if ((restartString != null) && (restartString.length() > 0) &&
			(javaCmd != null) && (javaCmd.length() > 0))
		{
			returnValue = javaCmd + " -jar Startup.jar" + " " + restartString;
		}

		return returnValue;
	}
	
	
	protected KeepAlive getKeepAlive()
	{
		return keepAlive;
	}
	

	/**************************************************************************************************
	*  Progress dialog shown while the application closes
	**************************************************************************************************/
	@SuppressWarnings("serial")
	private static class HandleQuitProgress extends JDialog
	{
		/**
		 * Undecorated modal notice shown while the close thread runs; it cannot be closed by the
		 * user.
		 */
		private JPanel outerPnl;
		private JTextArea messageTA;
		private JProgressBar progressBar;

		/**
		 * Dialog size in pixels; the message panel's preferred height is HEIGHT minus the bar
		 * height, 100 - 18 = 82.
		 */
		private final int WIDTH = 290;
		private final int HEIGHT = 100;
		private final int PROGRESS_BAR_HEIGHT = 18;

		/**
		 * Application to close and whether to relaunch it, both fixed by the constructor.
		 */
		private Application appInstance = null;
		private boolean restart = false;

		/**
		 * The dialog is modal and made visible inside the constructor, so the constructor does not
		 * return while it is shown; showing it fires componentShown, which starts the close.
		 */
		public HandleQuitProgress(Frame parent, boolean model, Application appInstance, boolean restart)
		{
			super(parent, model);
			setAppInstance(appInstance);
			setRestart(restart);
			initComponents();
			setVisible(true);
		}

		private void setAppInstance(Application appInstance)
		{
			if (appInstance == null)
			{
				throw new IllegalArgumentException("HandleQuitProgress.setAppInstance: appInstance cannot be null");
			}

			this.appInstance = appInstance;
		}


		private void setRestart(boolean restart)
		{
			this.restart = restart;
		}


		/**
		 * Builds the message and an indeterminate progress bar and centres the dialog on the
		 * screen, e.g. x = (screen width - 290) / 2. The component listener is attached first so
		 * the shown event reaches formComponentShown.
		 */
		private void initComponents()
		{
			outerPnl = new JPanel();
			messageTA = new JTextArea();
			progressBar = new JProgressBar();

			addComponentListener(new ComponentAdapter()
			{
				public void componentShown(ComponentEvent evt)
				{
					formComponentShown(evt);
				}
			});

			setUndecorated(true);
			getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.X_AXIS));

			setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
			setResizable(false);

			outerPnl.setBorder(new TitledBorder(null, "Notification...", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Arial", 0, 13), new Color(51, 51, 255)));
			outerPnl.setLayout(new BoxLayout(outerPnl, BoxLayout.Y_AXIS));
			outerPnl.setBackground(java.awt.Color.white);
			outerPnl.setPreferredSize(new Dimension(WIDTH, HEIGHT - PROGRESS_BAR_HEIGHT));

			messageTA.setSize(new Dimension((int)Math.round(outerPnl.getSize().getWidth()), (int)Math.round(outerPnl.getSize().getHeight())));
			messageTA.setWrapStyleWord(true);
			messageTA.setDoubleBuffered(true);
			messageTA.setLineWrap(true);
			messageTA.setEditable(false);
			messageTA.setText(" Closing Application. Please Wait...");
			messageTA.setBorder(new LineBorder(new Color(102, 102, 102), 1, false));

			outerPnl.add(messageTA);
			outerPnl.add(Box.createVerticalStrut(2));

			progressBar.setBackground(java.awt.Color.white);
			progressBar.setPreferredSize(new Dimension((int)Math.round(outerPnl.getSize().getWidth()), PROGRESS_BAR_HEIGHT));
			progressBar.setIndeterminate(true);

			outerPnl.add(progressBar);

			getContentPane().add(outerPnl);

			Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
	
			setBounds((screenSize.width - WIDTH) / 2, (screenSize.height - HEIGHT) / 2, WIDTH, HEIGHT);
		}


		private void formComponentShown(ComponentEvent evt)
		{
			// All this to ensure that the JDialog is showing prior to proceeding
			while (!isVisible())
			{
				try
				{
					Thread.sleep(100);
				}
				catch(InterruptedException e)
				{
				}
			}
			// Runs on the thread that delivered the shown event; the slow part is handed to a
			// thread of its own inside closeApplication.
			closeApplication(appInstance, restart);
		}

		/**
		 * Stops the keep-alive heartbeat, deletes CachedArrayList temporary files and waits for a
		 * running worker thread, then disables controls, shows the wait cursor and starts the
		 * thread that backs up, closes the database, optionally relaunches and exits with status
		 * 0.
		 */
		public void closeApplication(final Application appInstance, final boolean restart)
		{
			if (appInstance == null)
			{
				throw new IllegalArgumentException("HandleQuitProgress.closeApplication: appInstance cannot be null");
			}

			KeepAlive keepAlive = appInstance.getKeepAlive();

			if (keepAlive != null)
			{
				keepAlive.stop();
			}

			// remove any temporay files
			CachedArrayList.removeTempFiles();

			// give the any active worker thread up to 4 seconds to shut down
			int i = 16;
			// With i starting at 16, --i > 0 allows at most 15 sleeps of 250 ms, 3.75 seconds; the
			// loop ends sooner once the worker dies or workerThread is cleared.
			while ((appInstance.workerThread != null) && (appInstance.workerThread.isAlive()) && (--i > 0))
			{
				try
				{
					Thread.sleep(250);
				}
				catch(InterruptedException ie)
				{
					System.err.println("HandleQuitProgress.closeApplication: InterruptedException: " + ie.toString());
				}
			}

			Runnable closeRunnable = new Runnable()
			{
				public void run()
				{
					try
					{
						// Backup runs when the auto-backup preference is missing or "true"; any
						// other stored value such as "false" skips it.
						if (appInstance.database != null)
						{
							boolean performBackup = false;

							String backupStr = appInstance.getFromPrefs(AUTO_LOCAL_BACKUP_KEY);

							if ((backupStr == null) || (backupStr.equalsIgnoreCase("true")))
							{
								performBackup = true;
							}

							if (performBackup)
							{
								appInstance.database.backupDatabase();
							}
						}

						// Compaction has the opposite default: it runs only when the preference is
						// "true", in any case.
						boolean compactDatabase = false;

						String compactStr = Application.instance.getFromPrefs(COMPACT_LOCAL_DATABASE_KEY);

						if ((compactStr != null) && (compactStr.equalsIgnoreCase("true")))
						{
							compactDatabase = true;
						}

						// closeDatabase swallows its own exceptions; the surrounding catch covers
						// the backup and preference reads, and the restart and exit below run
						// either way.
						appInstance.closeDatabase(appInstance.database, compactDatabase);
						try
						{
							Thread.sleep(2000);
						}
						catch(InterruptedException e)
						{
						}
					}
					catch(Exception e)
					{
						System.err.println("Application.handleQuit.close Exception:");
						e.printStackTrace();
					}

					// The relaunch is started with Runtime.exec before System.exit, so the new
					// process begins while this one is still ending; without a restart command the
					// user is told to restart manually.
					if (restart)
					{
						String restartString = appInstance.getRestartString();

						if ((restartString != null) && (restartString.length() > 0))
						{
							try
							{
								Runtime.getRuntime().exec(restartString, null, null);
							}
							catch(IOException ioe)
							{
								System.err.println("Application.handleQuit: Unable to restart application. IOException: " + ioe.toString());
							}
						}
						else
						{
							Utility.displayInfo(Application.instance, "Unable to Restart", "The application is unable automatically restart. Please restart the application manually.");
						}
					}

					setVisible(false);

					Application.instance.setVisible(false);

					System.exit(0);
				}
			};

			// Controls are disabled and the wait cursor shown on the calling thread before the
			// close thread starts.
			appInstance.updateControls(false);

			Application.showWaitCursor();

			Thread closeThread = new java.lang.Thread(closeRunnable);
			closeThread.setPriority(Thread.NORM_PRIORITY);
			closeThread.start();
		}
	}


	/**
	 * Set on the first accepted quit, so a later handleQuit call, for example from both the menu
	 * and the platform quit, returns without opening a second closing dialog.
	 */
	boolean handleQuitPerformed = false;

	/**
	 * Entry points passed to startupLoop: START_UP from startUpInit, SWITCH_DB from the switch
	 * thread, LOGIN after log-out and UPDATE_REG from Update Activation Keys; startupLoop2 chooses
	 * which steps to run and how to cancel by this value.
	 */
	public static final int START_UP = 1;
	public static final int SWITCH_DB = 2;
	public static final int LOGIN = 3;
	public static final int UPDATE_REG = 4;


	/**
	 * Menu and platform quit path; it refuses while workerThread is set so a running task is not
	 * cut off, whereas handleQuit(false) called directly skips this check.
	 */
	public void handleQuit()
	{
		if (workerThread != null)
		{
			Utility.displayInfo(this, "Unable to Exit", "The application is busy. Please wait for the current operation to complete and try again.");
			return;
		}
		
		handleQuit(false);
	}


	/**
	 * Runs at most once per process and only when okToQuit agrees; if building the progress dialog
	 * throws, the JVM exits at once with status 0.
	 */
	public void handleQuit(boolean restart)
	{
        	if (handleQuitPerformed)
			{
                return;
			}

		if (!okToQuit())
		{
			return;
		}

			try
			{
                	handleQuitPerformed = true;
				System.out.println("Quit");

				// disable the main form and pop a configurable form that closes the application
				new HandleQuitProgress(this, true, this, restart);
			}
			catch(Exception e)
			{
				System.err.println("Application.handleQuit Exception: ");
				e.printStackTrace();

				System.exit(0);
			}
	}


	private void handleLocalDatabasePreferences()
	{
		// Opens the local database preferences dialog for the current user, with button opacity
		// applied by Utility.setOpacity.
		AdminPreferences adminPreferences = new AdminPreferences(this, user, true);

		Utility.setOpacity(adminPreferences);

		adminPreferences.setVisible(true);
	}


	public void handleBackupRestore()
	{
		// Returns at once without a database. A networked connection gets an explanation, since
		// its backups are made at the server; a local one selects the default panel, runs the
		// dialog with controls disabled and restarts the application through handleQuit(true) when
		// the dialog reports logOut after a restore.
		if (database == null) { return; }

		DBInfo dbi = getDBInfoFromPrefs();

		boolean canNotBackup = (dbi.isNetworked());

		if (canNotBackup)
		{
			Utility.displayInfo(this, "Backup/Restore Database", "You are currently connected to a networked database.  A networked database must be backed up and restored at the network server.  Please contact the Network Administrator for assistance.");
		}
		else
		{
			if (!(requireFirstChildPanel("Backup/Restore Database"))) {
			return; }
			
			updateControls(false);

			BackupRestoreDialog brd = new BackupRestoreDialog(Application.this);
			brd.setVisible(false);

			workerThread = null;

			updateControls(true);

			if (brd.logOut)
			{
				Utility.displayInfo(this, "Restarting", "The application will now be restarted to finish the restore process.");
				handleQuit(true);
			}
		}
	}


	public void handleLogOut()
	{
		// Does nothing unless login is required and someone is logged in, or when the default
		// panel cannot be selected. Stops the heartbeat, clears the user and the cached
		// subordinate list, tells listeners through "update_student_list", and reruns startupLoop
		// with LOGIN on the same connection and database; registrations are passed as null, so
		// they are read again from the database.
		if (!(requiresLogin())) { return; }

		if (user != null)
		{
			if (!(selectDefaultPanel())) {
				return; }
			if ((keepAlive != null) && (user != null)) { keepAlive.stop(); }
			
			keepAlive = null;
			System.out.println(user.getName() + ": logged out");
			user = null;
			firePropertyChangeListenerPropertyChange(new PropertyChangeEvent(this, "update_student_list", null, null));
			clearSubordinateUserList();
        
			DBInfo dbi = getDBInfoFromPrefs();
			setApplicationTitle(dbi);

			// startupLoop is repeated until it leaves a user in the user field, so the application
			// is not usable again without a log-in.
			while (user == null) { startupLoop(dbi, database, null, null, LOGIN); }
		}
	}


	/**
	 * Reads RESTRICT_STUDENT_ACCESS through the shared instance; globalPrefs is set only at the
	 * end of startupLoop2, so this needs a finished startup.
	 */
	public boolean studentAccessIsRestricted(boolean defaultReturn) {
		return instance.globalPrefs.getBoolean("RESTRICT_STUDENT_ACCESS", defaultReturn);
	}
	
	
	/**
	 * Admin-level users only. The restricted-access flag is read before and after the users
	 * dialog, and a "restrict_student_access" property change carrying the old and new values is
	 * fired only when it changed; updateLogoutMenu refreshes Log Out, which it hides when the only
	 * user left is a passwordless admin.
	 */
	public void handleEditUser()
	{
		if ((requiresLogin()) && ((getUser() != null) && (getUser().isAdminLevel()))) {
			
			boolean oldRestrictAccess = studentAccessIsRestricted(false);
			
			AdminUsers adminUsers = new AdminUsers(this, supportRestrictStudentAccess());
			adminUsers.setVisible(true);
			updateLogoutMenu(database, true);
			
			boolean newRestrictAccess = studentAccessIsRestricted(false);
			
			if (oldRestrictAccess != newRestrictAccess) {
				firePropertyChangeListenerPropertyChange(new PropertyChangeEvent(this, "restrict_student_access", new Boolean(oldRestrictAccess), new Boolean(newRestrictAccess)));
			}
		}
	}


	public void handleListUsers()
	{
		// Admin-level users only, and only for products that require login.
		if ((requiresLogin()) && ((getUser() != null) && (getUser().isAdminLevel()))) {
			ListUsers listUsers = new ListUsers(this);
			listUsers.setVisible(true);
        }
	}
	

	public void handleChangePassword()
	{
		if (requiresLogin())
		{
			// Works on the open database for the current user; without login the item does
			// nothing.
			UserPasswordDialog upd = new UserPasswordDialog(this, database, getUser());
			upd.setVisible(true);
		}
	}


	/**
	 * Public close: stops the heartbeat, closes with optional compaction and clears the database
	 * field; a close that throws is ignored and leaves the field set.
	 */
	public void closeDatabase(boolean compact) {
		if (keepAlive != null) { keepAlive.stop(); }
		if (database != null) {
			try {
				database.close(compact);
				database = null;
			} catch (Exception e) { }
		}
	}



	/**
	 * Closes a given database without touching the database field, then requests garbage
	 * collection; errors are ignored. startupLoop2 uses this for the previous database after a
	 * switch, and connectToDatabase for a connection that yielded no database.
	 */
	protected void closeDatabase(Database db) {
		closeDatabase(db, false); }

	
	protected void closeDatabase(Database db, boolean compact) {
		if (db != null) {
			try {
				db.close(compact);
				System.gc();
			} catch (Exception e) { } }
	}


	/**************************************************************************************************
	 * forceQuit
	 * 
	 * Notifies the user of the reason the application is quitting and forces a hard exit.
	**************************************************************************************************/
	public void forceQuit(String reason)
	{
		// Heartbeat and database are released before the message is shown; the exit bypasses
		// handleQuit, so no okToQuit check, backup or restart takes place.
		if (keepAlive != null) { keepAlive.stop(); }
		closeDatabase(database);
		Utility.displayInfo(null, "Exit", reason + "\n\nThis application will now exit.");
		setVisible(false);
		System.exit(0);
	}


	public void handleSwitchDatabases() {

		// Runs the whole startup loop on a SwitchDBThread with every value null, so the location
		// wizard appears again; storing the thread in workerThread makes quit refuse until the
		// thread clears it.
		if (!(requireFirstChildPanel("Switch Databases"))) { return; }
		workerThread = new SwitchDBThread();
		workerThread.start();
	}



	public void handleUpdateRegistration() {

		if (!(requireFirstChildPanel("Update Activation Key"))) { return; }
		// Runs on the calling thread with the current connection, database and user but no
		// registrations, so startupLoop2 goes straight to the key dialog.
		startupLoop(getDBInfoFromPrefs(), database, null, user, UPDATE_REG);
	}



	/**************************************************************************************************
	 * askForRegistration
	 * 
	 * Asks the user to enter an activation key.  If one or more keys are entered and OK is pressed,
	 * the entered Registrations are checked with verifyRegistrations and the valid ones are returned.
	 * 
	 * The database may be null, in which case no existing keys are shown in the dialog.
	 * 
	 * This method returns null if the dialog is cancelled or the activation keys could not be validated.
	**************************************************************************************************/
	public Registration[] askForRegistration(Database db, boolean localDBType) {
		if (!(requireFirstChildPanel("Update Activation Key"))) { return null; }
		// With a database, all stored keys, including those saved with the ignore flag (all =
		// true), are preloaded into the dialog.
		RegistrationDialog dialog = new RegistrationDialog(this, ((db == null) ? null : getRegistrationsFromDatabase(db.getConnection(), true)), localDBType);
		dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		dialog.setVisible(true);

		if (dialog.result == RegistrationDialog.CANCEL) {
			return null; }

		return (verifyRegistrations(db, dialog.getRegistrations(), true, localDBType));
		}



	/**************************************************************************************************
	 * handleSendLogs
	**************************************************************************************************/

	public void handleSendLogs() {
    
			// Sending logs is behind a password prompt; controls stay disabled until the logger
			// calls sendLogsComplete.
			if (Utility.askForPassword(this, getCurrentDate())) {
				updateControls(false);
				logger.createInfoLog();
				logger.sendLogs();
				}
	}

	
	/**************************************************************************************************
	 * sendLogsComplete
	**************************************************************************************************/
	
	public void sendLogsComplete() {
		// Callback from the logger once sending ends: frees the worker slot, hides progress and
		// re-enables menus.
		workerThread = null;
		hideIndeterminateProgress();
		updateControls(true);
	}


	/**************************************************************************************************
	 * updateControls
	**************************************************************************************************/

	public void updateControls(boolean enabled) {

	    // The flag reaches only the menu bar; the current child panel is simply asked to refresh
	    // its own controls.
	    ChildPanel cp = getCurrentChildPanel();

		if (cp!= null) { cp.updateControls(); }
		setEnableMenuBar(enabled); }



	/**************************************************************************************************
	 * handleMenuUpdate
	***************************************************************************************************/

	public void handleMenuUpdate(boolean askForRepository)
	{
		// Switches to the default panel first and checks for updates only when the AutoUpdate
		// dialog reports updateNow; a true argument becomes the "?" repository, which makes
		// handleAutoUpdate offer a repository choice.
		if (!(selectDefaultPanel())) {
			return; }

		AutoUpdate au = new AutoUpdate(this, true);
		au.setVisible(true);

		boolean updateNow = au.updateNow;
		au.dispose();

		if (updateNow)
		{
			handleAutoUpdate(false, -1, -1, (askForRepository ? "?" : null), null);
		}
	}


	/**************************************************************************************************
	 * handleAutoUpdate
	**************************************************************************************************/

	public void handleAutoUpdate(boolean auto, int build, int version, String updateRepository, String updateUrl)
	{
		// Resolves the update URL and repository, stores both in preferences and starts the
		// Updater's check thread. Passed values win; otherwise stored values or defaults are used.
		// auto = true is the silent startup check: controls stay enabled, the IDE notice is
		// skipped and the thread is not kept in workerThread. Positive build and version values
		// are handed to the Updater in place of its own.
		System.out.println("Software update (" + ((auto) ? "automatic" : "manual") + ")");

		if ((preferences == null) ||
			(getProductName() == null) || (getProductName().trim().length() < 1))
		{
			com.qualario.assists.error.Error.handleError(402,"Application.handleAutoUpdate");
			return;
		}
		
		// The updater is never started from inside the IDE; only a manual request is told why.
		if (Utility.runningInIDE())
		{
			if (!auto)
			{
				Utility.displayInfo(this, "Running in IDE", "The update function can NOT run from within the IDE.");
			}

			return;
		}

		((JPanel)getGlassPane()).removeAll();

		// updateControls(auto) disables the menus only for a manual update; an automatic check
		// leaves the application usable.
		updateControls(auto);

		// "?" asks for a repository choice and is not itself a repository name.
		boolean selectRepository = ((updateRepository != null) && (updateRepository.trim().equals("?")));

		if (updateUrl == null)
		{
			updateUrl = getFromPrefs("update_url");

			if (updateUrl == null) { updateUrl = "http://updates.example/autoupdate.php"; }

			if (updateRepository == null)
			{
				updateRepository = getFromPrefs("update_repository");

				if (updateRepository == null)
				{
					updateRepository = "production";
				}
				else
				{
					// Stored URLs naming the test or alpha endpoints are mapped to the default URL
					// with the beta or alpha repository; this only happens when a repository
					// preference already exists.
					if (updateUrl.toLowerCase().indexOf("autoupdatetest") > -1)
					{
						updateUrl = "http://updates.example/autoupdate.php";
						updateRepository = "beta";
					}
					else if (updateUrl.toLowerCase().indexOf("autoupdatealpha") > -1)
					{
						updateUrl = "http://updates.example/autoupdate.php";
						updateRepository = "alpha";
					}
				}

				// Any repository but production needs confirmation: Yes keeps it, No opens the
				// choice dialog below, and closing the dialog cancels the update and re-enables
				// controls.
				if (!(updateRepository.equals("production")))
				{
					int result = JOptionPane.showConfirmDialog(instance, "You are about to update from the " + updateRepository.toUpperCase() + " repository.\n\nDo you want to use this repository?\n\n", "Update Repository", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

					// declining the current repository lets the user pick another one
					if (result == JOptionPane.NO_OPTION)
					{
						selectRepository = true;
					}
					else { selectRepository = false; }

					if (result == JOptionPane.CLOSED_OPTION)
					{
						updateControls(true);
						return;
					}
				}
			}
		}

		if (selectRepository)
		{
			String[] btns = { "Alpha", "Beta", "Production" };

			int rep;
			// The choice dialog preselects the current repository, index 2 for production, 1 for
			// beta and 0 for alpha; the chosen label in lower case becomes the repository name.
			int def = 2;

			if (updateRepository.equals("beta")) { def = 1; }
			else if (updateRepository.equals("alpha")) { def = 0; }

			rep = JOptionPane.showOptionDialog(this, "Select the repository from which you want to update.\n\n", "Select Update Repository", JOptionPane.DEFAULT_OPTION, JOptionPane.PLAIN_MESSAGE, null, btns, btns[def]);

			if (rep == JOptionPane.CLOSED_OPTION)
			{
				updateControls(true);
				return;
			}

			updateRepository = btns[rep].toLowerCase();

			System.out.println("Application.handleAutoUpdate: Selected " + updateRepository.toUpperCase() + " update repository");
		}

		// Saving the resolved values makes a choice made here the default for later checks.
		putIntoPrefs("update_url", updateUrl);
		putIntoPrefs("update_repository", updateRepository);

		String proxy = getFromPrefs("proxy");

		File file = getUserDir();

		// registrations may not exist yet; the updater then receives "null" placeholders
		String customer = "null";
		// Only the first registration's customer and code are sent.
		String reg_code = "null";
		if (registrations != null)
		{
			customer = registrations[0].getCustomer();
			reg_code = registrations[0].getCode();
		}
		
		Updater updater = getUpdaterInstance(this, getProductName(), file);


		if (build > 0) { updater.setBuild(build); }
		if (version > 0) { updater.setVersion(version); }

		// checkForUpdates returns its thread; a manual update keeps it as the worker thread unless
		// one already runs, and the UpdaterCallback methods below clear it again.
		java.lang.Thread thread = updater.checkForUpdates(this, updateUrl, updateRepository, proxy, customer, reg_code, auto);

		if ((!auto) && (workerThread == null)) { workerThread = thread; }
	}


	protected Updater getUpdaterInstance(JFrame parentFrame, String productName, File file)
	{
		// Factory hook, so a product can supply its own Updater subclass.
		return new Updater(parentFrame, productName, file);
	}


	/**************************************************************************************************
	 * clearUpdaterThread
	**************************************************************************************************/

	public void clearUpdaterThread() {
		// UpdaterCallback hook; clearing workerThread also ends the polling loop in startupLoop2's
		// update branch.
		workerThread = null;
	}


	/**************************************************************************************************
	 * autoUpdateStarted
	**************************************************************************************************/

	public void autoUpdateStarted(java.lang.Thread thread) {
		// Called when an update begins: menus are disabled and the update thread becomes the
		// worker, so quit is refused while it runs.
		updateControls(false);
		workerThread = thread;
	}


	/**************************************************************************************************
	 * autoUpdateComplete
	**************************************************************************************************/

	public void autoUpdateComplete(boolean auto, int status) {
		// status is not used; completion always frees the worker slot and re-enables controls.
		workerThread = null;
		updateControls(true);
	}



	/**************************************************************************************************
	 * getCurrentDate
	**************************************************************************************************/

	public Date getCurrentDate() {

		// Prefers the database's current time, so key expiry and registration timestamps follow
		// the database clock; without a database, or when that query fails, the local clock is
		// used.
		Date current_date = new Date();

		try {
			if (database != null) {
				current_date = com.melvivik.assists.framework.database.Utility.getNow(database.getConnection()); } }

		catch(Exception e) {
			System.err.println(e.toString()); }

		return current_date;
	}



	/**************************************************************************************************
	 * verifyRegistrations
	 * 
	 * Checks each Registration against the product version, the database type and its expiration date.
	 *
	 * Returns all Registrations when none is invalid.  Otherwise returns null, unless messages are
	 * displayed and only some of the keys are invalid, in which case the valid ones are returned.
	**************************************************************************************************/
	protected Registration[] verifyRegistrations(Database db, Registration[] regs, boolean displayMessage, boolean localDb)
	{
		// A null array gives null without any message. With several products each message names
		// the product through getProductIDName.
		if (regs == null) { return null; }

		String warningMessages = null;
		String errorMessages = null;
		boolean multipleProducts = getProductIds().length > 1;

		int numRegs = regs.length;
		int errors = 0;
		int warnings = 0;
		boolean[] valid = new boolean[regs.length];
		for (int i = 0; i < numRegs; i++)
		{
			Registration reg = regs[i];
			String errorMessage = null;
			String warningMessage = null;

			// Checks run in this order and stop at the first failure: key version older than the
			// product, key not valid for a local database, key not valid for a networked one, then
			// expiry.
			if (reg.getProductVersion() < getProductVersion())
			{
				errorMessage = "The Activation Key in the database";
				if (multipleProducts)
				{
					errorMessage += " for " + getProductIDName(reg.getProductId());
				}
				errorMessage += " is not valid for this product version.";
			}
			else if ((localDb) && (!(reg.isLocal()))) {
				errorMessage = "The activation key";
				if (multipleProducts)
				{
					errorMessage += " for " + getProductIDName(reg.getProductId());
				}
				errorMessage += " is not valid for a local database."; }
			else if ((!(localDb)) && (!(reg.isNetworked()))) {
				errorMessage = "The activation key";
				if (multipleProducts)
				{
					errorMessage += " for " + getProductIDName(reg.getProductId());
				}
				errorMessage += " is not valid for a networked database."; }
			else if (reg.getExpirationDays() > 0) {

				// Expiry applies only to keys with expiration days. With the grace period of -7:
				// daysLeft -8 is an error; -3 warns that the grace period ends in 4 days, since -3
				// - (-7) = 4; 0 to 29 warn of coming expiry; 30 or more pass silently. Warnings
				// are only built when messages are displayed.
				int daysLeft = reg.getDaysUntilExpires(getCurrentDate());

				if (daysLeft < EXPIRED_GRACE_PERIOD) {

					errorMessage = "The Activation Key in the database";
					if (multipleProducts) {
						errorMessage = errorMessage + " for " + getProductIDName(reg.getProductId()); }
					errorMessage = errorMessage + " has Expired."; 
					}
				else if ((displayMessage) && (daysLeft < 0)) {
					warningMessage = "The Activation Key in the database";
					if (multipleProducts) { warningMessage = warningMessage + " for " + getProductIDName(reg.getProductId()); }
					warningMessage = warningMessage + " has expired. Your grace period ends " + getDays(daysLeft - EXPIRED_GRACE_PERIOD) + "."; }
				else if ((displayMessage) && (daysLeft < 30)) {

					warningMessage = "The Activation Key in the database";

					if (multipleProducts) {
						warningMessage = warningMessage + " for " + getProductIDName(reg.getProductId()); }

					warningMessage = warningMessage + " expires " + getDays(daysLeft) + ".";
				}
			}

			if (errorMessage == null) {
				valid[i] = true; }

			else {
					valid[i] = false;
					errors++;

					if (errorMessages != null) {
						errorMessages += "\n" + errorMessage; } else {
							errorMessages = errorMessage; }
			}

			if (warningMessage != null) {
				warnings++;

				if (warningMessages != null) {
					warningMessages += "\n" + warningMessage; } else {
						warningMessages = warningMessage; }
			}
		}

		if ((warnings > 0) && (displayMessage)) {
			Utility.displayInfo(this, "Activation Key Warning", warningMessages); }

		Registration[] validReqs;

		// All keys valid returns the original array. All keys invalid returns null, with an error
		// dialog when messages are displayed. Some invalid returns null when no messages are
		// displayed; otherwise the valid keys are returned whatever the answer, and Yes also saves
		// each invalid key with the ignore flag set.
		if (errors == 0) {
			validReqs = regs; }
		else {
			validReqs = null;

			if (errors == numRegs) {
				if (displayMessage) {
					Utility.displayError(this, "Activation Key Error", errorMessages);
				}
			} else if (displayMessage) {
				errorMessages += "\n\nDo you want to ignore the invalid " + ((errors == 1) ? "key" : "keys") + ". If you press 'Yes', you will not see this message again.";
				boolean yes = Utility.displayYesNoBoolean(this, "Invalid Activation Key", errorMessages);

				// Sized numRegs - errors; for 3 keys with 1 error the 2 valid keys are copied in
				// their original order.
				validReqs = new Registration[numRegs - errors];
				int j = 0;

				for (int i = 0; i < valid.length; i++) {
					if (valid[i]) {
						validReqs[j++] = regs[i]; }
				    else if (yes) {
						putRegistrationsIntoDatabase(db.getConnection(), new Registration[] { regs[i] }, true);
					}
		 			} } }
		return validReqs;
		}

	// Describes a number of days from today in words.
	private String getDays(int daysLeft)

	{
				// 0 gives "today", 1 "tomorrow" and n "in n days"; callers only pass counts of
				// zero or more.
				String days;
		if (daysLeft == 0) {
					days = "today";} 
				else if (daysLeft == 1)
				{
					days = "tomorrow";
				}
				else
				{
					days = "in " + daysLeft + " days";
				}
				return days;
	}

	/**************************************************************************************************
	 * isValidProductId
	**************************************************************************************************/
	private boolean isValidProductId(Registration reg)
	{
		// True when the key's product id is one of getProductIds, so a key for any other product
		// fails.
		int registrationProductId = reg.getProductId();
		int[] productIds = getProductIds();

		for (int i = 0; i < productIds.length; i++)
		{
			if (registrationProductId == productIds[i])
			{
				return true;
			}
		}

		return false;
	}

	/**************************************************************************************************
	 * getProductIDName
	**************************************************************************************************/

	private String getProductIDName(int productId)
	{
		// Returns the name at the same index as the id in getProductIds, or "unknown" when the id
		// is not listed.
		String name = "unknown";
		int[] productIds = getProductIds();
		for (int i = 0; i < productIds.length; i++)
		{
			if (productIds[i] == productId)
			{
				name = getProductIdNames()[i];
				break;
			}
		}
		return name;
	}

	/**************************************************************************************************
	 * getDBInfoFromPrefs
	**************************************************************************************************/
	public DBInfo getDBInfoFromPrefs()
	{
		// Parses the "database_connection" preference and tags the result with its key; null is
		// returned when the preference is missing, cannot be parsed or has an empty URL.
		DBInfo dbi = null;
		String prefKey = "database_connection";
		String con = getFromPrefs(prefKey);
		if (con != null)
		{
			dbi = DBInfo.getDBInfo(con, null);
			if (dbi != null)
			{
				dbi.setPrefKey(prefKey);
			}

			if ((dbi != null) && ((dbi.getUrl() == null) || (dbi.getUrl().length() < 1))) { dbi = null; }
		}
		return dbi;
	}

	/**************************************************************************************************
	 * getPreviousDBInfoFromPrefs
	**************************************************************************************************/
	public DBInfo getPreviousDBInfoFromPrefs(int num)
	{
		// Same rules for slot num of the history list, stored as previous_connection_1,
		// previous_connection_2 and so on; the two methods that change the list keep it free of
		// gaps, which the scanning loops rely on.
		DBInfo dbi = null;
		String prefKey = "previous_connection_" + num;
		String con = getFromPrefs(prefKey);
		if (con != null)
		{
			dbi = DBInfo.getDBInfo(con, null);
			if (dbi != null)
			{
				dbi.setPrefKey(prefKey);
			}

			if ((dbi != null) && ((dbi.getUrl() == null) || (dbi.getUrl().length() < 1))) { dbi = null; }
		}
		return dbi;
	}


	/**************************************************************************************************
	 * putDBInfoIntoPrefs
	**************************************************************************************************/
	protected void putDBInfoIntoPrefs(DBInfo dbi)
	{
		// The connection being replaced is added to the history list before the new one becomes
		// current; dbi must not be null, since its text is stored.
		DBInfo current = getDBInfoFromPrefs();
		putDBInfoIntoPreviousDBs(current);
		putIntoPrefs("database_connection", dbi.toString());
	}

	/**************************************************************************************************
	 * getProductFromDatabase
	**************************************************************************************************/
	protected Product getProductFromDatabase(Connection connection)
	{
		// Any failure to read the product row is logged and gives null.
		Product product;

		try
		{
			product = Product.getProduct(connection, getDefaultProductId());
		}
		catch(Exception e)
		{
			System.err.println(e.toString());
			product = null;
		}

		return product;
	}

	/**************************************************************************************************
	 * getRegistrationsFromDatabase
	**************************************************************************************************/
	@SuppressWarnings("unchecked")
	protected Registration[] getRegistrationsFromDatabase(Connection connection, boolean all)
	{
		// Collects one stored key per product id. A key is dropped, with a log line, when it does
		// not validate, belongs to no product of this application, or belongs to another product
		// than the one it is stored under. all is passed to ProductRegistration unchanged: startup
		// reads with false, the registration dialog with true. Null is returned instead of an
		// empty array.
		int[] productIds = getProductIds();
		List registrations = new ArrayList();
		ProductRegistration productRegistration;
		Registration reg;

		boolean multipleProducts = getProductIds().length > 1;

		for (int i = 0; i < productIds.length; i++)
		{
			productRegistration = ProductRegistration.getProductRegistration(connection, productIds[i], all);

			if (productRegistration != null)
			{
				reg = Registration.getRegistration(productRegistration.getCustomer(), productRegistration.getCode());

				if (!reg.isValid())
				{
					System.err.println("Invalid registration" + (multipleProducts ? " for " + getProductIDName(productIds[i]) : "") + ", ignoring.");
				}
				else
				{
					if (!(isValidProductId(reg)))
					{
						System.err.println("The Activation Key in the database" + (multipleProducts ? " for " + getProductIDName(productIds[i]) : "") + " is not valid for this product, ignoring.");
					}
					else
					{
						if (reg.getProductId() != productIds[i])
						{
							System.err.println("The Activation Key in the database" + (multipleProducts ? " for " + getProductIDName(productIds[i]) : "") +
								" is the wrong key, ignoring.");
						}
						else
						{
							registrations.add(reg);
					}	}
			}	}
		}

		// Fallback for a key kept on the product row: it is moved into the registration table and
		// cleared from the product, so later calls find it in the table. A failed save reports
		// error 311 but the key is still returned.
		if (registrations.size() == 0)
		{
			Product product = getProductFromDatabase(connection);

			if ((product != null) && (product.getCustomer() != null) && (product.getRegCode() != null))
			{
				reg = Registration.getRegistration(product.getCustomer(), product.getRegCode());
				registrations.add(reg);
				try
				{
					putRegistrationsIntoDatabase(connection, new Registration[]{ reg }, false);
					product.setCustomer(null);
					product.setRegCode(null);
					product.setRegDate(null);
					product.save(connection);
				}
				catch(SQLException e)
				{
					com.qualario.assists.error.Error.handleError(311,"Application.getRegistrationsFromDatabase", e);
				}
			}
		}

		return ((registrations.size() > 0) ? (Registration[])registrations.toArray(new Registration[registrations.size()]) : null);
	}

	/**************************************************************************************************
	 * putRegistrationsIntoDatabase
	**************************************************************************************************/
	protected void putRegistrationsIntoDatabase(Connection connection, Registration[] regs, boolean ignore)
	{
		// Saves every key with one timestamp taken from getCurrentDate, after doubling apostrophes
		// in the customer name, e.g. O'Neil becomes O''Neil. Any failure ends in error 313 instead
		// of an exception.
		try
		{
			ProductRegistration productRegistration;
			Registration reg;
			Timestamp timestamp = new Timestamp(getCurrentDate().getTime());
			String customer;

			for (int i = 0; i < regs.length; i ++)
			{
				reg = regs[i];
				customer = reg.getCustomer().replaceAll("'", "''");	// escape apostrophes in the customer name
				productRegistration = new ProductRegistration(reg.getProductId(), customer, reg.getCode(), timestamp);

				productRegistration.save(connection, ignore);
			}

		}
		catch(Exception e)
		{
			com.qualario.assists.error.Error.handleError(313,"Application.putRegistrationsIntoDatabase", e);
		}
	}


	/**************************************************************************************************
	 * getFromPrefs
	 * 
	 * Returns the value associated with the key in this application's preferences node.
	**************************************************************************************************/
	public String getFromPrefs(String key)
	{
		// putIntoPrefs stores "ENC:" plus the URL-encoded text, decoded here; values without the
		// prefix come back unchanged. For "a b" the stored form is "ENC:a+b". Null is returned
		// when the key is missing or reading fails.
		try
		{
			String val = preferences.getApplicationNode().get(key, null);
			if (val != null)
			{
				if (val.startsWith("ENC:"))
				{
					val = val.substring(4);
					val = URLDecoder.decode(val, "UTF-8");
				}
			}
			return val;
		}
		catch(Exception e)
		{
			System.err.println(e.toString());
		}
		return null;
	}


	/**************************************************************************************************
	 * removeFromPrefs
	 * 
	 * Removes the value associated with the key in this application's preferences node.
	**************************************************************************************************/
	public void removeFromPrefs(String key)
	{
		try
		{
			// A failure is only logged; the change is not flushed here.
			preferences.getApplicationNode().remove(key);
		}
		catch(Exception e)
		{
			System.err.println(e.toString());
		}
	}


	/**************************************************************************************************
	 * putIntoPrefs
	 * 
	 * Puts the key/value pair into this application's preferences node and flushed to disk.
	**************************************************************************************************/
	public void putIntoPrefs(String key, String value)
	{
		// value must not be null, because it is compared first; an unchanged value is not written
		// again. Each write is flushed at once.
		if (!(value.equals(getFromPrefs(key))))
		{
			try
			{
				String encVal = "ENC:" + URLEncoder.encode(value, "UTF-8");
				preferences.getApplicationNode().put(key, encVal);
				preferences.getApplicationNode().flush();
			}
			catch(Exception e)
			{
				System.err.println(e.toString());
			}
		}
	}


	/**************************************************************************************************
	 * startupLoop
	**************************************************************************************************/

	protected void startupLoop(DBInfo dbi, Database db, Registration[] regs, User usr, int entryPoint) {

		// Wraps startupLoop2 with controls disabled: PackageProcessor first moves in and evaluates
		// update packages from the archive directory, and afterwards focus is requested, progress
		// hidden, controls re-enabled and any update notes for newer builds shown.
		updateControls(false);

		// move in any update files and evaluate them
		PackageProcessor packageProcessor = new PackageProcessor(getUserDir(), this);
		packageProcessor.processUpdates();

		startupLoop2(dbi,db,regs,usr,entryPoint);

		requestFocus();
		hideIndeterminateProgress();
		updateControls(true);
		System.gc();
		displayUpdateNotificationDialog();
	}

	/**************************************************************************************************
	 * specificProductNeedsRegistration
	**************************************************************************************************/
	public boolean specificProductNeedsRegistration(Registration[] reg) {
		// Hook for products that demand a key under extra conditions; true forces the key dialog
		// even when valid keys exist, and a true result for the entered keys rejects them too.
		return false;
	}
	
	
	/**************************************************************************************************
	 * startupLoop2
	**************************************************************************************************/
	protected void startupLoop2(DBInfo dbi, Database db, Registration[] regs, User usr, int entryPoint)
	{
		// Repeats until a connection, an open database, registrations and, when login is required,
		// a user are all set, then makes them current and runs post-login setup. A caught problem
		// either sets an error title and text, shown at the start of the next pass, or sets reset;
		// either way every value is cleared and the user starts again at the location wizard. The
		// method also returns early when the location wizard is cancelled, when an UPDATE_REG key
		// entry fails, or when the chosen database is the one already open.
		DBInfo currentDbi = getDBInfoFromPrefs();


		// Database kind chosen so far; NONE sends the next pass to the data location wizard.
		int NONE = 0;
		int LOCAL = 1;
		int NETWORKED = 2;


		// The presence of this file forces the key dialog even for a database with valid keys, and
		// the keys read from the database are then not verified first.
		final boolean updateFile = new File(UPDATE_FILE).exists();

		int db_type =  ((dbi == null) ? NONE : (dbi.isLocal() ? LOCAL : NETWORKED));

		String errorTitle = null;
		String errorMsg = null;

		boolean reset = false;

		while ((dbi == null) || (db == null) || (regs == null) || ((usr == null) && (requiresLogin())))
		{
			// An error from the previous pass is shown once; reset then discards everything
			// collected so far.
			if ((errorTitle != null) && (errorMsg != null))
			{
				reset = true;

				Utility.displayError(this, errorTitle, errorMsg);
			}

			if (reset)
			{
				reset = false;

				errorTitle = null;
				errorMsg = null;

				dbi = null;
				db = null;
				regs = null;
				usr = null;

				db_type = NONE;
			}

			try
			{
				// UPDATE_REG keeps the current connection and database and goes straight to the
				// key step.
				if (entryPoint != UPDATE_REG)
				{
					if (db_type == NONE) {
						displayIndeterminateProgress("Determining Database Location...");

						// The wizard's cancel button reads "Cancel" when switching databases and
						// "Quit" otherwise; cancelling a switch keeps the current database, while
						// cancelling at start-up or log-in quits the application.
						Wizard wizard = getWizard(Wizard.DATA_LOC, ((entryPoint == SWITCH_DB) ? "Cancel" : "Quit"));
						wizard.setVisible(true);

						if (wizard.wizardResult == Wizard.CANCEL)
						{
							if (entryPoint != SWITCH_DB)
							{
								hideIndeterminateProgress();
								workerThread = null;
								handleQuit(false);
							}
							return;
						}
						db_type = ((wizard.wizardResult == Wizard.LOCAL) ? LOCAL : NETWORKED);
					}

					// A local database that does not exist yet leaves dbi null; the key step
					// creates it once a key has been accepted.
					if ((dbi == null) && (db_type == LOCAL)) {
						dbi = getDefaultLocalDBInfo();

						if ((dbi != null) && (!dbi.localExists())) {
							dbi = null; } }

					if ((dbi == null) && (db_type == NETWORKED)) {
						displayIndeterminateProgress("Determining Networked Database...");

						Wizard wizard = getWizard(Wizard.SELECT_DB);
						wizard.setVisible(true);

						if (wizard.wizardResult == Wizard.CANCEL) {
							reset = true;
							continue; }

						dbi = wizard.getSelectedDB();

						// With no stored connection the first selection is saved at once;
						// otherwise a switch is saved only after the loop ends.
						if (currentDbi == null) {
							putDBInfoIntoPrefs(dbi); } }

					if ((db == null) && (dbi != null) && ((dbi.isNetworked()) || (dbi.localExists()))) {
						// Picking the connection that is already open ends the method with nothing
						// changed.
						if ((database != null) && (currentDbi != null) && (currentDbi.exactlyEquals(dbi))) {
							return; }

						displayIndeterminateProgress("Connecting to Database...");
						db = connectToDatabase(dbi);

						// connectToDatabase has already shown the error, so a failed connection
						// only restarts the loop.
						if (db == null) {
							reset = true;
							continue; }

						if (currentDbi == null) {
							putDBInfoIntoPrefs(dbi); } 
					}

					if ((db != null) && (regs == null) && (entryPoint != UPDATE_REG))
					{
						displayIndeterminateProgress("Getting Authentication from Database...");

						regs = getRegistrationsFromDatabase(db.getConnection(), false);

						// Keys are verified against the chosen database type with messages shown;
						// verification can shrink the array or return null, and null leads to the
						// key dialog below.
						if ((regs != null) && (!updateFile)) {
							regs = verifyRegistrations(db, regs, true, (db_type == LOCAL)); }
				}	}

				boolean productNeedsReg = specificProductNeedsRegistration(regs);

				if ((regs == null) || (entryPoint == UPDATE_REG) || (updateFile) || (productNeedsReg)) 
				{
					displayIndeterminateProgress("Determining Authentication...");

					// A connection different from the stored one is treated as not yet set up for
					// this product, and the user must agree to configure it before keys are asked
					// for.
					if ((db != null) && (!dbi.exactlyEquals(currentDbi)) &&
						(!(Utility.displayYesNoBoolean(this, "Authenticate Product", "The database you are connecting to is NOT configured for this product.  Do you want to configure it now? "))))
					{
						reset = true;
						continue;
					}

					regs = askForRegistration(db, (db_type == LOCAL));
					productNeedsReg = specificProductNeedsRegistration(regs);

					// With no keys, or keys the product still rejects, UPDATE_REG returns leaving
					// everything as it was and any other entry point starts over.
					if ((regs == null) || ((productNeedsReg)))
					{
							if (entryPoint == UPDATE_REG) {
								return;
							}
						
						reset = true;
						continue;
					}
	                
					// The update file is removed only after valid keys were entered, so an aborted
					// dialog brings the prompt back next time.
					if (updateFile) {
						new File(UPDATE_FILE).delete(); }

					// A new local database is created and connected only now, after keys were
					// accepted; if connecting fails db stays null, which is reported just below.
					if ((db == null) && (db_type == LOCAL)) {
						dbi = getDefaultLocalDBInfo();

						if ((dbi != null) && (!dbi.localExists())) {
							displayIndeterminateProgress("Creating Local Database...");
							createLocalDatabase(dbi);
							displayIndeterminateProgress("Connecting to Database...");
							db = connectToDatabase(dbi);

							if (currentDbi == null) {
								putDBInfoIntoPrefs(dbi); }
					}	}

					displayIndeterminateProgress("Saving Product Authentication...");

					if (db == null) {
						errorTitle = "Error Opening Database";
						errorMsg = "Error saving the Product Authentication into the Database";

						continue; }

					// Keys are stored without the ignore flag.
					putRegistrationsIntoDatabase(db.getConnection(), regs, false); 
				}

				// Without login the default user is used, which ends the loop once a database and
				// keys are present.
				if (!(requiresLogin())) {
					usr = getDefaultUser();
					hideIndeterminateProgress();
                
				} else if ((usr == null) && (db != null)) {
					displayIndeterminateProgress("Logging in...");
					// updateLogoutMenu signs in automatically when the only user is AGS or an
					// admin super user with an empty password.
					usr = updateLogoutMenu(db, false);
					// On a networked database each key is checked against its concurrent-user
					// limit, where 0 means unlimited. Keys at their limit are dropped with a
					// notice naming them; when every key is at its limit the loop starts over.
					if (dbi.isNetworked())
					{
						List available = new ArrayList();
						List unavailable = new ArrayList();
						for (int idx = 0; idx < regs.length; idx++)
						{
							int maxUsers = regs[idx].getNumberUsers();
							if(maxUsers == 0 || KeepAlive.countActiveUsers(db, regs[idx].getProductId()) < maxUsers){
								available.add(regs[idx]);
							}
							else{
								unavailable.add(regs[idx]);
							}
						}

						if (unavailable.size() > 0)
						{
							if (unavailable.size() == regs.length)
							{
								Utility.displayError(this, "Max Users Reached", "The maximum number of concurrent users has been reached.\n\nPlease wait for someone to log out, or upgrade your license.");
								reset = true;
								continue;
							}

							String msg = "The maximum number of concurrent users has been reached for the following:";
							for (int idx = 0; idx < unavailable.size(); idx++)
							{
								int productId = ((Registration)unavailable.get(idx)).getProductId();
								msg += ((idx == 0) ? " " : ", ") + getProductIDName(productId);
							}
							msg += "\n\nYou have access to:";
							for (int idx = 0; idx < available.size(); idx++)
							{
								int productId = ((Registration)available.get(idx)).getProductId();
								msg += ((idx == 0) ? " " : ", ") + getProductIDName(productId);
							}
							Utility.displayInfo(this, "Max Users Reached", msg);
						}

						regs = (Registration[])available.toArray(new Registration[available.size()]);
					}

					// When an earlier user is still set, as while switching databases, that user
					// is checked again silently before any login wizard appears.
					if ((usr == null) && (user != null)) usr = login(user, db, false);
					if (usr == null) {
						Wizard wizard = getWizard(Wizard.LOGIN, db);
						wizard.setVisible(true);

						if (wizard.wizardResult == Wizard.CANCEL) {
							reset = true;
							continue; }

						usr = wizard.getUser();

						if (dbi.isNetworked())
						{
							for(int idx = 0; idx < regs.length; idx++)
							{
								int maxUsers = regs[idx].getNumberUsers();
								if(maxUsers > 0 && KeepAlive.countActiveUsers(db, regs[idx].getProductId()) >= maxUsers){
									usr = null;
								}
							}
						}
						// login rejects wrong credentials and users already logged in; the keys
						// are then narrowed to the products this user may use. No keys left shows
						// an error and repeats the key and login steps, as does a false result
						// from additionalRegistrationProcessing.
						usr = login(usr, db, true);

						if (usr == null) {
							regs = null; } else {
								regs = getAuthorizedRegistrations(db,regs,usr);
								if (regs == null) {
									Utility.displayError(this, "Unauthorized", "You are not authorized to access any products.\n\nPlease contact your administrator for assistance.");
									usr = null;
									continue; } else if (!(additionalRegistrationProcessing(regs))) {
										regs = null;
										usr = null;
										continue; }
						}	}

					// A product row built later than the open database's build means a newer
					// version has updated the database; the IllegalUpdateException leads to the
					// update offer below.
					if ((!reset) && (usr != null)) {

						Product product = getProductFromDatabase(db.getConnection());
						if ((product != null) && (product.getBuild() > db.getBuild())) {
							throw new IllegalUpdateException("The database has been updated and reflects a newer version of this product.", db); } }
			}	}

			catch(IllegalUpdateException iue) {

				hideIndeterminateProgress();

				// The update runs against the new database: its keys temporarily replace
				// registrations so the updater sends them, workerThread is cleared so
				// handleAutoUpdate keeps the update thread, and this thread polls every 500 ms
				// until an updater callback clears it. Both fields are then restored and the loop
				// starts over.
				if ((iue.database != null) && (displayMustUpdateError(iue))) {
					Database tDb = iue.database;

					int buildNum = tDb.getBuild();
					String updateUrl = getFromPrefs("update_url");
					String updateRepository = getFromPrefs("update_repository");

					java.sql.Connection connection = tDb.getConnection();

					if (connection != null) {
						Registration[] tRegs = getRegistrationsFromDatabase(connection,false);

						if (tRegs != null) {
							Registration[] holdRegs = registrations;
							registrations = tRegs;
							java.lang.Thread holdWorkerThread = workerThread;
							workerThread = null;
							hideIndeterminateProgress();
							handleAutoUpdate(false, buildNum, -1, updateRepository, updateUrl);

							while (workerThread != null) {
								// wait until the update completes
								try
								{
									java.lang.Thread.sleep(500);
								}
								catch(InterruptedException e1)
								{
								}
							}

							registrations = holdRegs;
							workerThread = holdWorkerThread;

						}	}
				}
              
				reset = true; }
			catch(MaintenanceException mce) {
				// Maintenance restarts the loop without a message.
				reset = true; }
			catch(MixedCaseException mce) {
				// These failures are shown at the start of the next pass, before everything is
				// reset.
				errorTitle = "Incompatible Database";
				errorMsg = mce.getMessage(); }
			catch(InvalidProductException ipe) {
				errorTitle = "ERROR";
				errorMsg = ipe.getMessage(); }
			catch(IOException ioe) {
				errorTitle = "ERROR";
				errorMsg = ioe.toString(); }
			catch(SQLException sqle) {
				errorTitle = "ERROR";
				errorMsg = sqle.toString(); }
		}

		// The previous session's heartbeat ends here, before the new user's KeepAlive is created
		// below.
		if (keepAlive != null) {
			keepAlive.stop();
			keepAlive = null;
			System.out.println(((user != null) ? user.getName() + ": " : "") + "logged out"); }

		// When the connection changed, the new database becomes current before the old one is
		// closed, and storing the new connection moves the old one into the history list.
		if ((currentDbi != null) && (!currentDbi.exactlyEquals(dbi))) {
			Database oldDb = database;
			database = db;

			putDBInfoIntoPrefs(dbi);
			closeDatabase(oldDb);

		}

		database = db;
		registrations = regs;
		user = usr;		
		
		// Products with a test-site hierarchy get a controller, the level setup dialog when the
		// database has no hierarchy yet, a TRANSIENT site on the bottom level when none exists,
		// and, without a root, a chain of "Default <level>" sites from the top level down, each
		// under the one before. For levels A above B this creates Default A with Default B beneath
		// it.
		if (instance.usesHierarchy()) {
			try {
				hierarchy = new TestSiteController(database.getConnection(), getDefaultProductId());
			} catch (ParameterException pe) {
				com.qualario.assists.error.Error.handleError(312,"Application.startupLoop2",pe);
			} catch (SQLException sqe) {
				com.qualario.assists.error.Error.handleError(312,"Application.startupLoop2",sqe);
			}

		//
		// Check for level settings, if they dont exist run the set up dialog
		//
			try {
				Map prefs = instance.getInitLevelPreferences();
			
				if (!TestSiteController.containsHierarchy(instance.database.getConnection())) {
					System.out.println("Starting Level set-up dialog");
				
					LevelSetupDialog levelDialog = new LevelSetupDialog(prefs, instance, true);
					if (((Boolean)prefs.get("MAKE_STATIC")).booleanValue()) {
						levelDialog.makeStatic();
					}
					levelDialog.setLocationRelativeTo(instance);
					levelDialog.setVisible(true);
					levelDialog.dispose();
				}
			
				if (hierarchy.getTransient() == null) {
					hierarchy.addTransientTestSite("TRANSIENT",true,"A",hierarchy.getBottomLevel().getId(),instance.database.getConnection());
				}
			
				if (hierarchy.getRoot() == null) {
					Level level = hierarchy.getTopLevel();
					int parentId = hierarchy.addRootTestSite("Default " + level.getName(),true,"1",level.getId(),instance.database.getConnection());
					level = hierarchy.getNextLevel(level);
					while (level != null) {
						parentId = hierarchy.addTestSite("Default " + level.getName(),true,"1",parentId,level.getId(),instance.database.getConnection());
					level = hierarchy.getNextLevel(level);
					}
				}
			} catch (ParameterException except) {
					com.qualario.assists.error.Error.handleError(310,"Application.startupLoop2",except);
			} catch (SQLException sqe) {
					com.qualario.assists.error.Error.handleError(310,"Application.startupLoop2",sqe);
			}
		}

		setApplicationTitle(dbi);
		
		// Global preferences are reloaded for the new database; PRIVATE_DATABASE sets whether
		// admins are private, and student access is updated for the logged-in user.
		globalPrefs = new GlobalPreference(database.getConnection(), getDefaultProductId());
		boolean privateAdmins = instance.globalPrefs.getBoolean("PRIVATE_DATABASE", false);
		Admin.setAdminsPrivate(privateAdmins);
		com.melvivik.assists.framework.database.Utility.privateDatabase(privateAdmins);
		try {
			Student.updateAccess(user, database.getConnection(), instance.studentAccessIsRestricted(false), instance.getAdminTableName());
		} catch (SQLException sqle) {
			System.err.println("Application.startupLoop2: " + sqle.toString());
		}
		
		if (requiresLogin()) {
			System.out.println(user.getName() + ": logged in");

			try {
				// The new user's heartbeat is started and KeepAlive.cleanUpUsers is run on the
				// database; failures are only logged.
				keepAlive = new KeepAlive(this, user.getId(), registrations);
				KeepAlive.cleanUpUsers(database);

			} catch (Exception e1) {
				System.err.println("Application.startupLoop2: " + e1);
				e1.printStackTrace(); } }

		// Listeners receive a "database" property change with the new database as its new value.
		firePropertyChangeListenerPropertyChange(new PropertyChangeEvent(this, "database", null, database));
		try {
			UserDataAdmin.importOwnersFromAdmin(database.getConnection(), instance.getDefaultProductId(), instance.getAdminTableName()); }
		catch (SQLException sqle) {
			System.err.println("Application.startupLoop2:importOwnersFromAdmin: " + sqle.toString()); }

		if (user != null) {

			// The menu is updated later on the event thread, since this method may run on a worker
			// thread.
			Runnable menuPermissions = new Runnable() { public void run() { updateMenubar(); } };
			SwingUtilities.invokeLater(menuPermissions);

			boolean canUpdate = (
				((user.isAdminLevel()) && (dbi.isLocal())) ||
				(((user.isAGS()) || (user.isAdminSuperUser())) && (dbi.isNetworked()))
			);

			if (canUpdate) {
				// Automatic update checks follow the same rights as updateMenubar. On the very
				// first run "weekly" is stored and the manual update dialog opens instead.
				int days = 7;			// defaults to once a week, check preferences
        	
				String interval = getFromPrefs("update_interval");

				// the first time the application runs, set the preference and check for updates

				if (interval == null) {
					putIntoPrefs("update_interval", "weekly");
                	
					handleMenuUpdate(false);
                	
					return; }

				// Interval names map to days: never 0, daily 1, weekly 7, monthly 30; an unknown
				// value keeps 7.
				if (interval.equalsIgnoreCase("never")) {
					days = 0; }
				else if (interval.equalsIgnoreCase("daily")) {
					days = 1; }
				else if (interval.equalsIgnoreCase("weekly")) {
					days = 7; }
				else if (interval.equalsIgnoreCase("monthly")) {
					days = 30; }
                	
				if (days == 0)	{				// never check
					return; }

				// The interval is computed in long: 30 days times 86,400,000 ms is 2,592,000,000,
				// above the int maximum of 2,147,483,647.
				final long multiplier = (24L*60*60*1000);		// miliseconds in a day

				String succeeded = getFromPrefs("update_succeeded");
				Date today = new Date();

				// A check is due when no success date is stored, it cannot be parsed, or success
				// plus the interval lies before now; with weekly and a success on the 1st, the
				// check is due after the same time on the 8th.
				boolean tryNow = (succeeded == null);
				if (!tryNow) {
					Date succeededDate = UtilityANZ.getTwoDigitYearFromString(succeeded);

					tryNow = (succeededDate == null);
					if (!(tryNow)) {
						Date expDate = new Date(succeededDate.getTime() + (days * multiplier));

						tryNow = (expDate.before(today)); } } // expDate before today

				if (tryNow) {
					String attempted = getFromPrefs("update_attempted");

					// At most one automatic attempt per day: a stored attempt equal to today's
					// formatted date skips the check.
					if ((attempted == null) || (!attempted.equals(UtilityANZ.getTwoDigitYearString(today)))) {
						handleAutoUpdate(true, -1, -1, null, null); 
				} } // date check
	}	}	}
	
	
	/**
	 * Hook run after a login with the user's authorized keys; false discards keys and user and
	 * repeats the key and login steps.
	 */
	protected boolean additionalRegistrationProcessing(Registration[] regs) {
		return (true);
	}
	
	
	/**
	 * The user named AGS and admin super users keep every key. For anyone else the products in the
	 * user's NotAuthorized record are removed, returning null when none remain; e.g. keys for
	 * products 3 and 5 with 5 blocked leave only the key for 3.
	 */
	private Registration[] getAuthorizedRegistrations(Database db,Registration[] regs, User usr) throws SQLException {
		
		boolean superUser = (usr != null) && (usr.getName().equals("AGS") || usr.isAdminSuperUser());
		if ((usr != null) && !superUser) {
			NotAuthorized notAuthorized = NotAuthorized.getNotAuthorized(db.getConnection(),usr.getId());
			if ((notAuthorized.hasProductIds())) {
				List authorized = new ArrayList();
				for (int i = 0; i < regs.length; i++) {
					if (!(notAuthorized.containsProductId(new Integer(regs[i].getProductId())))) {
						authorized.add(regs[i]);
					}
				}
				regs = ((authorized.size() == 0) ? null : (Registration[])authorized.toArray(new Registration[authorized.size()]));
			}
		}
		return (regs);
	}
		
	
	/**
	 * Removes any earlier networked suffix before adding a new one, so repeated calls never stack;
	 * "App  (Networked: A)" becomes "App" after a switch to a local database.
	 */
	public void setApplicationTitle(DBInfo dbi) {
		String ttl = getTitle();

		int i = ttl.indexOf("  (Networked: ");
                                                              
		if (i > -1) { ttl = ttl.substring(0,i); }
             
		if (dbi.isNetworked()) { ttl = ttl + "  (Networked: " + dbi.getFriendlyName() + ")"; }
		
		setTitle(ttl);
	}

	
	/**************************************************************************************************
	 * startUpInit
	**************************************************************************************************/

	protected void startUpInit() throws Exception {

		// Starts from the stored connection and whatever registrations and user the constructor
		// produced.
		displayIndeterminateProgress("Reading preferences...");

		startupLoop(getDBInfoFromPrefs(), database, registrations, user, START_UP); }


	/**************************************************************************************************
	 * startUpComplete
	**************************************************************************************************/

	protected void startUpComplete() throws IOException {
		// Creates logs and backups folders under the platform folders and throws IOException when
		// they cannot be made; the logger runs unless the use_logger system property is set to
		// something other than "true". Missing backup and compaction preferences get their
		// defaults, and the panel cache is dropped so all panels present by now are found.
		System.out.println("READY");
		File appLogDir = getLogDir();
		logsDir = new File(appLogDir, "logs");

		if (!(logsDir.exists()))
		{
			logsDir.mkdir();
		}

		if (!(logsDir.exists()))
		{
			throw new IOException("Unable to create logs directory '" + logsDir.getAbsolutePath() + "'");
		}

		if ("true".equals(System.getProperty("use_logger", "true")))
		{
			logger = new ApplicationLogger(logsDir);
		}

		File appBackupDir = getBackupDir();
		backupsDir = new File(appBackupDir, "backups");

		if (!(backupsDir.exists()))
		{
			backupsDir.mkdir();
		}

		if (!(backupsDir.exists()))
		{
			throw new IOException("Unable to create backups directory '" + backupsDir.getAbsolutePath() + "'");
		}

		// if the auto backup preference is not set, set it
		String pref = getFromPrefs(AUTO_LOCAL_BACKUP_KEY);
		if (pref == null)
		{
			putIntoPrefs(AUTO_LOCAL_BACKUP_KEY, AUTO_LOCAL_BACKUP_DEFAULT);
		}

		// if the compact database preference is not set, set it
		pref = getFromPrefs(COMPACT_LOCAL_DATABASE_KEY);
		if (pref == null)
		{
			putIntoPrefs(COMPACT_LOCAL_DATABASE_KEY, COMPACT_LOCAL_DATABASE_DEFAULT);
		}

		resetAppPanels();
	}


	protected File getLogDir() throws IOException
	{
		// Logs live under the application's data folder and backups under the project data folder,
		// which also holds the local database; all need platform to be set.
		return platform.getAppDataFolderApplication();
	}


	protected File getBackupDir() throws IOException
	{
		return getDataFileLocation();
	}


	public File getDataFileLocation() throws IOException
	{

		// return the directory where the external database files are stored
		return platform.getAppDataFolderProject();
	}


	/*****************************************************************************************************
	 * connectToApplicationDatabase
	 * 
	 * This method is called from connectToDatabase and must be overridden in the subclass.
	*****************************************************************************************************/
	protected abstract void connectToApplicationDatabase(DBInfo dbi) throws SQLException, MixedCaseException, InvalidProductException, MaintenanceException;


	/*****************************************************************************************************
	 * connectToDatabase
	 * 
	 * The Application front-end method to the specific connectToApplicationDatabase.
	*****************************************************************************************************/
	protected Database connectToDatabase(DBInfo dbi) throws IllegalUpdateException, MixedCaseException, InvalidProductException, MaintenanceException {
		// connectToApplicationDatabase stores its result in the database field, so the current
		// value is saved and put back; the new database is returned and the field stays unchanged.
		Database db = null;

		try {
			if (dbi != null) {
				Database databaseHold = database;

					connectToApplicationDatabase(dbi);
					db = database;
					database = databaseHold;
					boolean connectionOK = (db != null);

					if (connectionOK)
					{
						// check the Users table for a super user or AGS user

						User usr = User.getUser(db.getConnection(), getDefaultAGSUserName(), getDefaultProductId());

						if (usr == null)
						{
							User usr2 = User.getUser(db.getConnection(), getDefaultSuperUserName(), getDefaultProductId());
							if (usr2 == null)
							{
								usr2 = new User(getDefaultSuperUserName(), "safety", getDefaultProductId(), 0xFF, 0x00);
								usr2.save(db.getConnection());
							}
							else if (usr2 != null && !usr2.isAdminSuperUser())
							{
								usr = new User(getDefaultAGSUserName(), "safety", getDefaultProductId(), 0xFF, 0x00);
								usr.save(db.getConnection());
							}
						}
						else
						{
							User usr2 = User.getUser(db.getConnection(), getDefaultSuperUserName(), getDefaultProductId());
							if (usr2 == null)
							{
								usr2 = new User(getDefaultSuperUserName(), "safety", getDefaultProductId(), 0xFF, 0x00);
								usr2.save(db.getConnection());

							}
						}
					}

					if (!(connectionOK)) {
						closeDatabase(db);
						db = null;
					}
			}	} catch (IllegalUpdateException iue) {
				// These failures are passed on for startupLoop2 to handle; MaintenanceException is
				// declared and propagates as well.
				throw iue;
				} catch (MixedCaseException mce) {
				throw mce;
				} catch (InvalidProductException ipe) {
				throw ipe;
			}
		catch(SQLException sqle) {
			sqle.printStackTrace();

			// A local failure is classed by its text: an HSQLDB message mentioning in use, process
			// and locked means another program holds the files; anything else is reported as
			// possible corruption. Both messages end with the bundle's support text, its first
			// letter lowercased to continue the sentence.
			if (dbi.isLocal()) {
				String err = sqle.toString().toLowerCase();
				if ((err.indexOf("hsqldb") > -1) && (err.indexOf("sqlexception") > -1) &&
					(err.indexOf("in use") > -1) && (err.indexOf("process") > -1) && (err.indexOf("locked") > -1)) {
					err = ResourceBundle.getBundle("com/qualario/assists/assists").getString("contact_tech_support");
					err = "The local database is locked by another process and can not be accessed.\n\nMake sure you are not currently running " + ((isLocalDBShared()) ? "any other ASSISTS programs, or " : "") + "another copy of this program, and try again.\n\nIf the problem persists, " + err.substring(0,1).toLowerCase() + err.substring(1);

					Utility.displayError(this, "Local Database Locked", err); }
				else {

					Utility.displayError(this, "Local Database Failure", "Unable to connect to the local database.  The database may be corrupt.\n\nERROR DETAILS: " + sqle.toString() + "\n\n" + ResourceBundle.getBundle("com/qualario/assists/assists").getString("contact_tech_support")); }

				System.err.println("Application.connectToDatabase: Unable to connect to the local database = " + sqle.toString());

				db = null; }

			else {
				// Networked failures show the same message in both branches; the other-error
				// branch also prints a longer diagnostic.
				String err = sqle.toString().toLowerCase();
				if (err.indexOf("socket creation") > -1) {
					Utility.displayError(this, "Unable to connect", "The application is unable to connect to the server using the selected connection. Please check the parameters using the Edit button or contact your database administrator."); }
				else {
          
					Utility.displayError(this, "Unable to connect", "The application is unable to connect to the server using the selected connection. Please check the parameters using the Edit button or contact your database administrator.");

					System.out.println("Application.connectToDatabase: The database may be corrupt, your network connection may have failed or the database server may NOT be available.  Please make sure the database server is running and accessible, then try this connection again."); }

				System.err.println("Application.connectToDatabase: Unable to connect to the networked database = " + sqle.toString()); }

			db = null; }

		return db; }



	/**************************************************************************************************
	 * getDefaultLocalDBInfo
	**************************************************************************************************/

	public DBInfo getDefaultLocalDBInfo()
	{

		// The local database sits in a data folder under the project data folder; its URL is
		// "hsqldb:" plus that path, a slash and the project name, e.g.
		// hsqldb:/home/u/proj/data/assists. Errors are logged and give null.
		DBInfo dbi = null;

		try
		{
			File projDataDir = getDataFileLocation();

			File databaseDir = new File(projDataDir, "data");
			String dbPath = databaseDir.getAbsolutePath();

			dbi = new OriginalDBInfo(dbPath, "Local Database", null);
			dbi.setUrl("hsqldb:" + dbPath + "/" + PROJECT);
		}
		catch(Exception e)
		{
			System.err.println(e);
		}

		return dbi;
	}


	/**************************************************************************************************
	 * createLocalDatabase
	**************************************************************************************************/

	protected void createLocalDatabase(DBInfo dbi)
	throws IOException
	{
		// Only the folder is created, with mkdir, so its parent must already exist; storing the
		// connection moves the previous one into the history list.
		String dbPath = dbi.getPublishedName();
		File databaseDir = new File(dbPath);

		if (!(databaseDir.exists()))
		{
			databaseDir.mkdir();
		}

		if (!(databaseDir.exists()))
		{
			throw new IOException("Unable to create database directory '" + dbPath + "'");
		}

		putDBInfoIntoPrefs(dbi);

		}

	/**************************************************************************************************
	 * putDBInfoIntoPreviousDBs
	**************************************************************************************************/

	public void putDBInfoIntoPreviousDBs(DBInfo dbi)
	{
		// Walks previous_connection_1, 2 and so on until the first empty slot. An entry equal to
		// dbi but not exactly equal is overwritten in place, an exactly equal one leaves the list
		// unchanged, and otherwise dbi goes into the first empty slot, e.g. slot 3 when 1 and 2
		// are used.
		if (dbi != null)
		{
			int dbNum = 0;
			DBInfo ndbi;

			while((ndbi = getPreviousDBInfoFromPrefs(++dbNum)) != null)
			{
				if (ndbi.equals(dbi))
				{
					if (ndbi.exactlyEquals(dbi))
					{
						dbNum = -1;
					}
					break;
				}
			}

			if (dbNum > 0)
			{
				putIntoPrefs("previous_connection_" + dbNum, dbi.toString());
			}
		}
	}


	/**************************************************************************************************
	 * removeDBInfoFromPreviousDBs
	**************************************************************************************************/

	public void removeDBInfoFromPreviousDBs(DBInfo dbi)
	{
		// Finds the last slot equal to dbi, fills that hole with the last slot's entry and deletes
		// the last slot, so the list has no gaps but changes order: with slots 1 to 4 and a match
		// at 2, slot 2 takes slot 4's value and slot 4 is removed.
		if (dbi != null)
		{
			int i = 0;
			int dbNum = -1;
			DBInfo ndbi;

			while((ndbi = getPreviousDBInfoFromPrefs(++i)) != null)
			{
				if (ndbi.equals(dbi))
				{
					dbNum = i;
				}
			}

			if (dbNum > -1)
			{
				if ((--i) > dbNum)
				{
					putIntoPrefs("previous_connection_" + dbNum, getPreviousDBInfoFromPrefs(i).toString());
				}
				removeFromPrefs("previous_connection_" + i);
			}
		}
	}


	/**************************************************************************************************
	 * getPreferences
	**************************************************************************************************/

	public Preferences getPreferences() {
		return preferences;
	}


	/**************************************************************************************************
	 * isDemoMode
	**************************************************************************************************/

	public boolean isDemoMode(int id) {
		// False when no key for that product is loaded.
		Registration registration = getRegistration(id);
		return (registration != null) && (registration.isDemoMode());
	}



	/**************************************************************************************************
	 * isNetworkable
	**************************************************************************************************/

	public boolean isNetworkable() {
		return (true); }



	/**************************************************************************************************
	 * getRegistrations
	**************************************************************************************************/

	public Registration[] getRegistrations() {
		return registrations; }



	/**************************************************************************************************
	 * getRegistration
	**************************************************************************************************/

	public Registration getRegistration(int id) {
		// First loaded key with that product id, or null when none is loaded.
		if (registrations == null) {
			return null; }

		for (int i = 0; i < registrations.length; i++) {
			if (registrations[i].getProductId() == id) {
				return registrations[i]; } }

		return null; }



	public abstract int getDefaultProductId();
	/**
	 * Every product this application can hold keys for; with more than one, getProductIdNames must
	 * list names in the same order.
	 */
	public abstract int[] getProductIds();
	public String[] getProductIdNames() { return null; }
	public String[] getProductIdNamesShort() { return getProductIdNames(); }
	public abstract String getProductName();
	public abstract int getProductVersion();
	public abstract int getProductBuild();
	public abstract Registration getDefaultRegistration();
	public abstract String getProductMenuName();
    
    
	/**
	 * Defaults a product may override: login required, the names used for the two built-in
	 * accounts, and backup/restore offered.
	 */
	public boolean requiresLogin() { return true; }
	public String getDefaultAGSUserName() { return "AGS"; }
	public String getDefaultSuperUserName() { return "admin"; }
	public boolean AllowBackupRestore() { return true; }


	public boolean canEditUsers() {

		// True only for products with login when the current user has the Edit Users permission.
		if (!(requiresLogin())) { return false; }

		if (!(isAdmin())) {
			return false; }

		return true; }

	public boolean isAdmin()
	{
		// Permission bit 0 is the Edit Users option that getOptionBits describes.
		if (user == null) { return false; }
		return (user.getPermission(0));
	}

	public boolean isProductIdEnabled(int id) {
		return (getRegistration(id) != null); }

	public OptionInfo[] getOptionBits() {

		OptionInfo[] opts = new OptionInfo[1];
		// Option 0 matches the permission bit isAdmin reads.
		opts[0] = new OptionInfo(0, "Edit Users", "Allow this user to Add/Edit other users");

		return opts; }

	public void setDomain(boolean allUsers) {
		// Stores preferences for all users or for the current user only. When the system-wide
		// store fails the user may fall back to the current user; declining quits. The platform is
		// then created from whichever domain ended up set.
		try {
			if (allUsers) {
            	preferences.setApplicationDomain(Preferences.DOMAIN_SYSTEM); } else {
            	preferences.setApplicationDomain(Preferences.DOMAIN_USER, true); }
			}
        
        catch(PreferencesException pex) {
        	int rc = Utility.displayYesNo(this, "Preferences Problem", "The application received a Preferences Exception while trying to establish its initial settings.  Here is the text of the error:" + System.getProperty("line.separator") + System.getProperty("line.separator") + pex.getMessage() + System.getProperty("line.separator") + System.getProperty("line.separator") + "If this appears to be a permissions problem, which may be indicated by an error that refers to synchronization, you can continue the installation for the current user only.  Do you want to do this?");
            if (rc != JOptionPane.YES_OPTION) {
            	Utility.displayInfo(this, "Administrative User Required", "Since you chose not to install the application for the current user only, please have a user with administrative privileges perform the installation for you.  The application will now exit.");
                handleQuit(false);
                return;
            }
            
            try {
				preferences.setApplicationDomain(Preferences.DOMAIN_USER, true); }
            	catch(Exception e) {
            		}
            }
        
        platform = Platform.getInstance(preferences.getApplicationDomain(), null, getCompany(), getProject(), getProductName());
            
    }
    
    
	public boolean displayMustUpdateError(IllegalUpdateException iue)
	{
		System.err.println();
		// True when the user chooses Continue, which lets startupLoop2 start the update.
		return (Utility.displayOkCancel("Please Update Application!", "Received the following error while attempting to verify the information in the selected database:\n\n" + iue.getMessage() + "\n\nThis application must be updated to connect to this database.  If your computer is connected to the Internet, please choose 'Continue' to update this application.", "Continue", "Cancel", 0, false));
	}
	
	// FIXME - replace with selection model of some kind
	protected Vector selectedStudents = new Vector();
	/**
	 * Administrations picked in the panels, compared with contains in adminIsSelected.
	 */
	protected Vector selectedAdministrations = new Vector();
	/**
	 * Created by the first addPropertyChangeListener; firing does nothing before that.
	 */
	private EventListenerList listenerList = null;
	/**
	 * Resource bundle for the shared fonts and colours; confirmQuit reads the same path.
	 */
	public static final String PROJECT_BUNDLE = "com/qualario/assists/gui/gui";
	
	
	/**************************************************************************************************
	*  login
	**************************************************************************************************/
	
	public User login(User usr, Database db, boolean display)
	{ 
		// Looks the user up by the entered name and password for the default product. A match
		// already logged in under any product id is refused; display decides whether error dialogs
		// are shown. SQL errors report error 310 and give null.
		String name = usr.getName();
		String password = usr.getPassword();
               
		try
		{
			usr = User.getUser(db.getConnection(), name, password, getDefaultProductId());
			
			if (usr != null)
			{
				if (loggedIn(usr, db))
				{
					if (display)
					{
						Utility.displayError(this, "User Already Logged In", "The selected user is already logged into the system.  Please try again.");
					}
					return null;
				}
				
				return usr;
			}
			
			if (display)
			{
				Utility.displayError(this, "Invalid Login", "The login information you have provided is not valid.  Please try again.");
				  
				System.err.println(name + ": Invalid log in");
			}
			
			return null;
		}
		catch(SQLException sqle)
		{
			com.qualario.assists.error.Error.handleError(310, "Application.login", sqle);
			return null;
		}
	}
	
    private boolean loggedIn(User usr, Database db) throws SQLException
	{
		// Checks the heartbeat records of every product id, so a session in any of this
		// application's products counts.
		int[] productIds = getProductIds();
		
		for(int i = 0; i < productIds.length; i++)
		{
			if (KeepAlive.loggedIn(db, productIds[i], usr.getId()))
			{
				return true;
			}
		}
		
		return false;
	}
	
    
	public void clearSelectedStudents()
	{
		selectedStudents.clear();
	}
    
    
	/**
	 * Returns true only when a delete thread was started. A logged-in user must be admin-level; no
	 * selection, a No answer or a running worker give false. The thread deletes each selected
	 * student through deleteStudentAdminsAndScores and always frees workerThread and re-enables
	 * controls afterwards.
	 */
	public boolean deleteSelectedStudents() 
	{		
		if ((getUser() != null) && (!(instance.getUser().isAdminLevel())))
		{
			return false;
		}
        
		int numSelStu = getNumSelectedStudents();
        
		if (numSelStu == 0)
		{
        	return false;
		}
        
		StringBuffer sb = new StringBuffer();
       
		if (numSelStu == 1)
		{
			sb.append("Are you sure you want to delete the selected student, including all of his/her " + getCorrectAdministrationName() + "s, from this application?");
		}
		else
		{
			sb.append("Are you sure you want to delete the " + numSelStu + " selected student records, including all of their " + getCorrectAdministrationName() + "s, from this application?");
		}
		
		if (Utility.displayYesNo(this, "Delete Confirmation", fixDialogStudentNomenclature(sb.toString())) != JOptionPane.YES_OPTION)
		{
			return false;
		}
        
		if (workerThread == null)
		{
			workerThread = new Thread()
			{
				public void run()
				{
					deleteSelectedStudentsWorker();
				}
			};
			
			updateControls(false);
			
			workerThread.start();
			
			return true;
		}
		
		return false;
	}
    
	public String getCorrectAdministrationName()
	{
		return "test administration";
	}
    
	protected void deleteSelectedStudentsWorker()
	{
		try
		{
			displayIndeterminateProgress(fixDialogStudentNomenclature("Deleting student(s) and administration(s)"));
            
			Student student = null;
            
			// The selection is cleared only after every deletion succeeded; an SQL error keeps it.
			for(int stuIdx = 0; stuIdx < getNumSelectedStudents(); stuIdx++)
			{
				student = getSelectedStudent(stuIdx);
				
				displayIndeterminateProgress(fixDialogStudentNomenclature("Deleting student ") + student.getNameFML() + "...");
                
				deleteStudentAdminsAndScores(student);
			}
            
			clearSelectedStudents();
		}
		catch(SQLException sqe)
		{
			com.qualario.assists.error.Error.handleError(310, "Application.deleteSelectedStudentsWorker", sqe);
		}
		finally
		{
			workerThread = null;
            
			hideIndeterminateProgress();
        	updateControls(true);
		}
	}
    
	protected void deleteStudentAdminsAndScores(Student student) throws SQLException
	{
		// The default only logs; subclasses delete the student's administrations and scores.
		System.err.println("com.qualario.assists.gui.Application.deleteStudentAdminsAndScores: This method should be overridden!!!");
	}
    
	public Point[] getSelectedStudentAdminOwnerCounts()
	{
		System.err.println("com.qualario.assists.gui.Application.getSelectedStudentAdminOwnerCounts: This method should be overridden!!!");
		return (new Point[0]);
	}
    
	public int getNumSelectedStudents()
	{
		return selectedStudents.size();
	}
	
	/**
	 * Comma-separated ids in selection order, e.g. "4,9,12"; empty when nothing is selected.
	 */
	public String getSelectedStudentList()
	{
		StringBuffer sb = new StringBuffer();
		
		for(int i = 0; i < getNumSelectedStudents(); i++)
		{
			if (sb.length() > 0) { sb.append(','); }
			sb.append(getSelectedStudent(i).getId());
		}
		
		return sb.toString();
	}
    
	public Student getSelectedStudent(int stuIdx)
	{
		// Out-of-range indexes give null.
		if ((stuIdx >= 0) && (stuIdx < getNumSelectedStudents()))
		{
			return (Student)selectedStudents.get(stuIdx);
		}
		
		return null;
	}

	public void addSelectedStudent(Student student)
	{
		selectedStudents.add(student);
    }
    
	public void clearSelectedAdministrations()
	{
		selectedAdministrations.clear();
	}
    
	public int getNumSelectedAdministrations()
	{
		return selectedAdministrations.size();
	}
    
	public Admin getSelectedAdministration(int adminIdx)
	{
		if ((adminIdx >= 0) && (adminIdx < getNumSelectedAdministrations()))
		{
			return (Admin)selectedAdministrations.get(adminIdx);
		}
		
		return null;
	}
    
	public void addSelectedAdministration(Admin admin)
	{
		selectedAdministrations.add(admin);
    }
    
	public synchronized void addPropertyChangeListener(PropertyChangeListener listener)
	{
		// The listener list is created lazily; the method is synchronized with removal so
		// concurrent registration does not lose it.
		if (listenerList == null )
		{
			listenerList = new EventListenerList();
		}
		
		listenerList.add(PropertyChangeListener.class, listener);
	}

	public synchronized void removePropertyChangeListener(PropertyChangeListener listener)
	{
		if (listenerList != null)
		{
			listenerList.remove(PropertyChangeListener.class, listener);
		}
	}

	public void firePropertyChangeListenerPropertyChange(PropertyChangeEvent event)
	{
		if (listenerList == null)
		{
			return;
		}
		
		// Guaranteed to return a non-null array
		Object[] listeners = listenerList.getListenerList();
		
		// Process the listeners last to first, notifying
		// those that are interested in this event
		for (int i = listeners.length - 2; i >= 0; i -= 2)
		{
			// The list holds class and listener pairs, so i steps over the class slots and i+1 is
			// the listener.
			if (listeners[i] == PropertyChangeListener.class)
			{
				((PropertyChangeListener)listeners[i+1]).propertyChange(event);
			}
		}
	}

	public ChildPanel getCurrentChildPanel()
	{
	    ChildPanel cp = null;

		// Null when no AppPanel is visible.
		AppPanel ap = getCurrentAppPanel();
		
		if (ap != null)
		{
			cp = ap.getCurrentChild();
		}
		
		return cp;
	}

	public AppPanel getCurrentAppPanel()
	{
		AppPanel ap = null;
		
		// First visible AppPanel in component order, or null.
		AppPanel[] aps = getAppPanels();
		
		for(int i = 0; i < aps.length; i++)
		{
			if (aps[i].isVisible())
			{
				ap = aps[i];
				break;
			}
		}
		
		return ap;
	}

	/**
	 * Cache of the content pane's AppPanels, filled by getAppPanels and dropped by resetAppPanels.
	 */
	private AppPanel[] appPanels = null;
	private File logsDir = null;
	private File backupsDir = null;

	/**
	 * Preference keys and defaults for backup and compaction on exit, set by startUpComplete and
	 * read by the close thread.
	 */
	public final static String AUTO_LOCAL_BACKUP_KEY = "Auto_backup_local_database";
	public final static String AUTO_LOCAL_BACKUP_DEFAULT = "true";
	public final static String COMPACT_LOCAL_DATABASE_KEY = "Compact_local_database";
	public final static String COMPACT_LOCAL_DATABASE_DEFAULT = "false";
	
	/**
	 * Cached by getSubordinateUserList and cleared at log-out.
	 */
	private String subordinateUserList = null;

	/**
	 * Preference holding the last build whose update notes were handled, and the file in the
	 * archive directory that marks a fresh install.
	 */
	private static final String UN_BUILD_NUM_KEY = "un_build_num";
	private static final String NEW_INSTALL_FILE_NAME = "NewInstall.txt";

	/**************************************************************************************************
	* Methods
	**************************************************************************************************/
	public AppPanel[] getAppPanels()
	{
		// Searches the content pane for AppPanel components only once; panels added later are
		// found after resetAppPanels.
		if (appPanels == null)
		{
		  	Vector v = Utility.findAllChildren(getContentPane(), AppPanel.class);
			appPanels = new AppPanel[v.size()];
			
			for(int i = 0; i < appPanels.length; i++)
			{
				appPanels[i] = (AppPanel)v.get(i);
			}
		}
  			
		return appPanels;
	}
	
	public void resetAppPanels()
	{
		appPanels = null;
	}
	
	public GenericTableModel getStudentEditTableModel(JTable table)
	{
		return null;
	}
	
	public static Font getApplicationFont(String propertyName)
	{
		if (instance != null)
		{
		    // Uses the product's bundle once an application exists, otherwise the shared gui
		    // bundle.
		    return Utility.getFont(instance.getAppBundleName(), propertyName);
		}
		
		return getFont(propertyName);
	}
    
	public static Font getFont(String propertyName)
	{
		return Utility.getFont(PROJECT_BUNDLE, propertyName);
	}
	
	public String getAppBundleName()
	{
	    return "";
	}
	
	public File getBackupsDirectory() { return backupsDir; }
	
	public static Color getColor(String propertyName, Color defaultColor)
	{
		// Colours come from the shared gui bundle; the one-argument form falls back to black.
		return Utility.getColor(PROJECT_BUNDLE, propertyName, defaultColor);
	}
	
	public static Color getColor(String propertyName)
	{
		return Utility.getColor(PROJECT_BUNDLE, propertyName, Color.BLACK);
	}
	
	public void displaySqlError(String messagePrefix, SQLException sqle)
	{
		// Shows the message, vendor error code and SQL state in one error dialog.
		Utility.displayError(this, "SQL Exception", messagePrefix + "SQLException, message=" + sqle.getMessage() + ", error code=" + sqle.getErrorCode() + ", SQL state=" + sqle.getSQLState());
	}
	
	public boolean adminIsSelected(Admin admin)
	{
		// Relies on equals through the Vector's contains.
		if (selectedAdministrations.contains(admin))
		{
			return true;
		}
		
		return false;
	}
	
	public abstract Vector getAdministrationsForUser(int user_id) throws SQLException;
	
	public abstract String getAdminTableName();
	
	public boolean requireFirstChildPanel(String functionName)
	{
		// selects the default panel; the function name is not used
		return selectDefaultPanel(); 
	}
	
	public void setUser(User user)
	{
	    this.user = user;
	}
	
	public boolean selectDefaultPanel()
	{
		// Shows the first AppPanel through its CardLayout and then selects its child: when the
		// panel's first component has a name that child is selected with forceInit true, otherwise
		// the first child is selected unless already showing. False only when there are no
		// AppPanels, which makes callers such as handleLogOut stop.
		AppPanel[] aps = getAppPanels();
		
		if (aps != null && aps.length > 0)
		{
			if (!aps[0].isVisible())
			{
				Container cont = aps[0].getParent();
				
				LayoutManager lm = cont.getLayout();
				
				if (lm instanceof CardLayout)
				{
					CardLayout cl = (CardLayout)lm;
					String appPanelName = aps[0].getName();
					cl.show(cont, appPanelName);
				}
			}
			
			String childPanelName = (aps[0].getComponent(0)).getName();
			
			if ((childPanelName == null) && (!(aps[0].firstChildIsShowing())))
			{
				aps[0].selectFirstChildPanel();
			}
			else if (childPanelName != null)
			{
				aps[0].selectChildPanel(childPanelName, true);
			}
			
			return true;
		}
		
		return false;
	}

	public void selectPanel(String appPanelName, String childPanelName, boolean forceInit)
	{
		// Shows the named AppPanel only when it is hidden and the current panel agrees to be left,
		// then selects the child by the same rules as selectDefaultPanel with forceInit passed
		// through.
		AppPanel[] aps = getAppPanels();
		
		for(int i = 0; i < aps.length; i++)
		{
			if (appPanelName.equals(aps[i].getName()))
			{
				if ((!(aps[i].isVisible())) && (getCurrentAppPanel().okToLeave()))
				{
					Container cont = aps[i].getParent();
					
					LayoutManager lm = cont.getLayout();
					
					if (lm instanceof CardLayout)
					{
						CardLayout cl = (CardLayout)lm;

						cl.show(cont, appPanelName);
					}
				}

				if ((childPanelName == null) && (!(aps[i].firstChildIsShowing())))
				{
					aps[i].selectFirstChildPanel();
				}
				else if (childPanelName != null)
				{
					aps[i].selectChildPanel(childPanelName, forceInit);
				}
			}
		}
	}
	
	public void selectPanel(String appPanelName, String childPanelName)
	{
	    selectPanel(appPanelName, childPanelName, false);
	}
	
	public void handleViewLogs()
	{
		// logsDir is set in startUpComplete.
		LogViewer lv = new LogViewer(this, false, logsDir);
		lv.setVisible(true);
	}
	
	public static boolean isAvailable()
	{
		// True when an application exists, has a database open and runs no background task.
		if ((instance != null) && (instance.database != null) && (instance.workerThread == null))
		{
			return true;
		}
		
	    return false;
	}
	
	protected User updateLogoutMenu(Database db, boolean updateMenuOnly)
	{
		// Detects a database whose only user is AGS or an admin super user with an empty password:
		// that user is returned for automatic sign-in and Log Out is hidden. Unless
		// updateMenuOnly, the user is dropped with a notice when already logged in elsewhere. Any
		// other setup returns null and shows Log Out.
		User usr = null;

		if (db != null) {
			User[] usrs = User.getUsers(db.getConnection(), getDefaultProductId());
			if ((usrs.length == 1) && (usrs[0].isAGS() || usrs[0].isAdminSuperUser()) && (usrs[0].getPassword().equals(""))) {
				usr = usrs[0];
				if (!(updateMenuOnly)) {
					try {
						if ((loggedIn(usr, db))) {
							usr = null;
							Utility.displayInfo(this, "Default User Already Logged In", "The default user is already logged into the system.  Please ask the database administrator to add more users, or wait for the default user to log out."); } 
					} catch (SQLException sqle) {
						usr = null;
						com.qualario.assists.error.Error.handleError(311,"Application.updateLogoutMenu", sqle); } } } }

		JMenuItem mi = (JMenuItem) getMenuElement("file", "Log Out...");
		if (mi != null) {
			mi.setVisible((usr == null)); }

		return usr; }


	public String getSubordinateUserList() throws SQLException
	{
		// Fetched for the current user on first call and cached until clearSubordinateUserList.
		if (subordinateUserList == null)
		{
			subordinateUserList = getUser().getSubordinateUserList(database.getConnection());
		}

		return subordinateUserList;
	}


	public boolean hasSubordinates() throws SQLException
	{
		// True when the list holds a comma, so a single entry such as "7" gives false and "7,12"
		// true.
		return getSubordinateUserList().indexOf(',') > -1;
	}


	public void clearSubordinateUserList()
	{
		this.subordinateUserList = null;
	}


	private class SwitchDBThread extends Thread
	{
		/**
		 * Full startup loop with nothing pre-filled; afterwards frees the worker slot that
		 * handleSwitchDatabases set and re-enables controls.
		 */
		public void run()
		{
			startupLoop(null, null, null, null, SWITCH_DB);

			workerThread = null;

			updateControls(true);
		}
	}


	public static void showWaitCursor()
	{
		if (instance != null)
		{
			instance.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		}
	}


	public static void hideWaitCursor()
	{
		if (instance != null)
		{
			instance.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
	}


	public String getTitleBarUserName()
	{
		// Formats ", User: name" for the title bar, or an empty string without a user. Results
		// longer than 27 characters keep the first 26 and add "..."; the prefix is 8 characters,
		// so names up to 19 characters fit whole.
		String userName = (user == null) ? "" : user.getName();

		if (userName == null)
		{
			userName = "";
		}
		else if (userName.length() > 0)
		{
			 userName = ", User: " + userName;
		}

		if (userName.length() > 27)
		{
			userName = userName.substring(0, 26) + "...";
		}
		
		return userName;
	}


	public String fixStudentNomenclature(String s)
	{
		// Plurals are replaced before singulars so "students" becomes "children" and not "childs";
		// the "tudent" test covers both capitalisations.
		if (s.indexOf("tudent") > -1)
		{
			s = s.replaceAll("students", "children");
			s = s.replaceAll("Students", "Children");
			s = s.replaceAll("student", "child");
			s = s.replaceAll("Student", "Child");
		}

		return s;
	}

	
	protected String fixDialogStudentNomenclature(String s)
	{
		// Hook for dialog texts; the default leaves them unchanged.
		return s;
	}


	protected void handleReleaseNotes()
	{
		new ReleaseNotesViewer(this, true, getReleaseNotesURL()).setVisible(true);
	}


	protected URL getReleaseNotesURL()
	{
		// Null when the page is not on the classpath.
		return getClass().getResource("/com/qualario/assists/gui/help/release_notes.html");
	}


	protected boolean supportRestrictStudentAccess()
	{
		return true;
	}
	
	
	public void setImportFileParser(ImportFileParser importFileParser)
	{
		System.out.println("Application.setImportFileParser: This method should be overridden in the subclass.");
	}
	
	public void openImportFileParser()
	{
		System.out.println("Application.openImportFileParser: This method should be overridden in the subclass.");
	}
	
	public boolean usesHierarchy() {
		return (false);
	}
	
	/**
	 * Settings passed to LevelSetupDialog; MAKE_STATIC is also read by startupLoop2 and must stay
	 * a Boolean.
	 */
	protected java.util.Map getInitLevelPreferences() {
		java.util.Map prefs = new HashMap();
		
		prefs.put("MAXIMUM_LEVELS",new Integer(8));
		prefs.put("REQUIRED_LEVELS",new String[]{"CLASS","SCHOOL"});
		prefs.put("DEFAULT_LEVELS",new String[] {});
		prefs.put("MAKE_STATIC",Boolean.TRUE);
		prefs.put("INSTRUCTIVE_TEXT","");
		
		return (prefs);
	}
	
	
	protected void setAppSize(Dimension dim)
	{
		// Uses the given size only when it fits the screen; otherwise, or when null, 800x600. The
		// window is then centred.
		if (dim != null)
		{
			Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
			
			if(screenSize.width >= dim.width && screenSize.height >= dim.height)
			{
				setSize(dim);
			}
			else
			{
				setSize(new Dimension(800,600));
			}
		}
		else
		{
			setSize(new Dimension(800,600));
		}
		
		setLocationRelativeTo(null);
	}
	
	protected boolean isLocalDBShared()
	{
		// Makes the locked-database message in connectToDatabase mention other programs of the
		// suite as well.
		return true;
	}

	
	/**************************************************************************************************
	 * genderLockedWithAdmin
	 * 
	 * Indicates to the editing panels that the gender should behave the same as any other field
	 * that is associated with the administrations.  Although gender is a field in the student
	 * table, it is trated almost like an administration-specific variable since it can change.
	**************************************************************************************************/

	public boolean genderLockedWithAdmin()
	{
		return true;
	}
    
	public int getChildStartingYear()
	{
		return 1900;
	}
	
	public class InitThread extends Thread
	{
		/**
		 * Background start-up: runs startUpInit with controls disabled, then frees workerThread,
		 * re-enables controls, loads the report classes and focuses the current child's default
		 * component. An IllegalUpdateException only shows the update notice; any other failure is
		 * shown and exits with status 1.
		 */
		public void run()
		{
			instance.updateControls(false);
			
			try
			{
				startUpInit();
				
				hideIndeterminateProgress();
				workerThread = null;
		
				updateControls(true);

				// Class.forName loads and initialises these report classes now, so a missing class
				// fails at start-up through the error dialog below.
				Class.forName("com.qualario.assists.reports.ReportViewer");
				Class.forName("com.qualario.assists.reports.JasperDataSource");
				Class.forName("com.qualario.assists.reports.JRExtendedViewer");
	
				ChildPanel currentChild = instance.getCurrentChildPanel();
	
				if (currentChild != null)
				{
					FocusTraversalPolicy ftp = currentChild.getFocusTraversalPolicy();
	
					if (ftp != null)
					{
						ftp.getDefaultComponent(currentChild).requestFocus();
					}
				}
			}
			catch(IllegalUpdateException iue)
			{
				hideIndeterminateProgress();
				workerThread = null;

				updateControls(true);

				displayMustUpdateError(iue);
			}
			catch(Exception e)
			{
				e.printStackTrace(System.err);
				Utility.displayError(Application.this, "Application.InitThread.run", "ERROR: " + e.toString() + ".  " + ResourceBundle.getBundle("com/qualario/assists/assists").getString("contact_tech_support"));
				
				System.exit(1);
			}
		}
	}
	
	
	protected void initComplete() { }
	
	public String getTableNote()
	{
		return "";
	}
	
	public String getChangeBirthDateMessage()
	{
		return "There are existing test records for this " + fixStudentNomenclature("student") + ", " +
			     "either for this application or for another installed ASSISTS application.  Changing " +
			     "the Birth Date can cause problems with these existing administrations.";
	}
	
	public String getChangeGenderMessage()
	{
		return "There are existing test records for this " + fixStudentNomenclature("student") + ", " +
			     "either for this application or for another installed ASSISTS application.  Changing " +
			     "the Sex can cause problems with these existing administrations.";
	}

	private void displayUpdateNotificationDialog() {
		// Shows HTML notes for newer builds once startup finishes; a RuntimeException from the
		// dialog is only logged.
		if (database != null) {
			Vector filesVect = getUpdateNotificationFiles();
			if (filesVect != null && filesVect.size() > 0) {
				try {
					UpdateNotificationDialog updateNotificationDialog = new UpdateNotificationDialog(this, true, filesVect);
					updateNotificationDialog.setVisible(true); }
				catch (RuntimeException re) {
					System.err.println("Application.displayUpdateNotification RuntimeException: " + re.toString()); }
			}
		}
	}

	private int getUNBuildNum() {
		// Returns 0 when the preference is missing or not a number, so every note from build 1 up
		// is a candidate.
		final int NOT_FOUND = 0;							// build numbers start at 1
		int previousBuildNumInt = NOT_FOUND;
		String previousBuildNum = getFromPrefs(UN_BUILD_NUM_KEY);
		if (previousBuildNum != null && previousBuildNum.trim().length() > 0) {
			try {
				previousBuildNumInt = Integer.parseInt(previousBuildNum.trim()); }
			catch (NumberFormatException nfe) {
				System.err.println("Application.getUNBuildNum NumberFormatException: " + nfe);
				previousBuildNumInt = NOT_FOUND; }
		}
		return previousBuildNumInt;
	}

	private void setUNBuildNum(int currentBuildNum) {
		putIntoPrefs(UN_BUILD_NUM_KEY, Integer.toString(currentBuildNum));
	}

	private boolean isNewInstall() {
		// A NewInstall.txt file in the archive directory marks a fresh install.
		boolean isNewInstall = false;
		File userDir = getUserDir();
		if (userDir != null && userDir.exists()) {
			File newInstallFile = new File(userDir, NEW_INSTALL_FILE_NAME);
			if (newInstallFile != null && newInstallFile.exists()) {
				isNewInstall = true;
			}
		}
		return isNewInstall;
	}

	private File getUserDir() {
		return new File(Platform.getArchivePath());
	}

	private Vector getUpdateNotificationFiles() {
		// Collects classpath pages UN<n>.html under getUNFileLocation for each build after the
		// stored one up to the database's build, skipping missing pages: stored 41 and build 44
		// look for UN42, UN43 and UN44. A new install, no location or no newer build gives an
		// empty list. The current build is always stored, so each page is offered once.
		Vector filesVect = new Vector();
		boolean newInstall = isNewInstall();
		int currentBuildNum = database.getBuild();
		if (!newInstall) {
			String locationOfFiles = getUNFileLocation();
			int previousBuildNum = getUNBuildNum();
			URL parentURL = null;
			if (locationOfFiles != null) {
				parentURL = getClass().getResource(locationOfFiles);
			}
			if (parentURL != null && previousBuildNum < currentBuildNum) {
				while (++previousBuildNum <= currentBuildNum) {
					URL currentURL = getClass().getResource(locationOfFiles + "/UN" + previousBuildNum + ".html");
					if (currentURL != null) {
						filesVect.add(currentURL);
					}
				}
			}
		}
		setUNBuildNum(currentBuildNum);
			return filesVect;
	}

	public String getUNFileLocation() {					//default return
		// The default null turns update notes off.
		return null;
	}

	public boolean hasScanning() {					//default value
		return false;
	}
} // End Application
