package com.qualario.assists.gui;

import com.melvivik.assists.framework.database.User;
import com.qualario.assists.database.Database;
import com.qualario.assists.registration.DBInfo;
import com.qualario.assists.registration.Registration;
import com.qualario.assists.util.Preferences;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;

/**
 * The program's main window started just past its activation-key check, for tests and for walking the
 * jobs by hand (main). A real first start runs: Wizard (this user, local database) -> activation-key
 * dialog -> (after a valid key) local database created and opened -> Wizard login card -> the rest of
 * startupLoop2. Here the first start's answer ("this user") is given to the preferences, the local
 * database is created and opened by the program's own methods, and startupLoop is entered with the registrations a passed check
 * hands on (product 15 and ER levels 1-2, local, built in memory: no key code is made, stored or checked), so the check
 * itself is neither run nor changed; the login (Application.login, or the Wizard login card when no
 * user is given) and everything after it are the program's own.
 * Data and preferences live in a fresh folder (user.home, java.util.prefs.userRoot).
 */
public class StartedApplication extends com.qualario.assists.gui.keymath.Application
{
	private static StartedApplication started;

	/** the user logged in at start (the default super user a new database gets), null: the Wizard asks */
	private static User loginAs;

	private StartedApplication() throws Exception
	{
		super(false);
	}

	/** the main window of this JVM, started once, with "admin" logged in */
	public static synchronized StartedApplication start() throws Exception
	{
		return start(new User("admin", "safety"));
	}

	private static synchronized StartedApplication start(User usr) throws Exception
	{
		if (started == null) {
			File home = Files.createTempDirectory("assists-home").toFile();
			System.setProperty("user.home", home.getPath());
			System.setProperty("java.util.prefs.userRoot", home.getPath());
			// the Wizard's first card answered "only this user"
			new Preferences("ags", "assists", "KeyMaths").setApplicationDomain(Preferences.DOMAIN_USER, true);
			loginAs = usr;
			EventQueue.invokeAndWait(() -> {
				try {
					started = new StartedApplication();
					started.setVisible(true);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
			long end = System.currentTimeMillis() + 120000;
			while ((started.workerThread != null || started.getUser() == null) && System.currentTimeMillis() < end)
				Thread.sleep(100);
			EventQueue.invokeAndWait(() -> { });
		}
		instance = started;
		return started;
	}

	/** the program's start, with the key check's outcome given (see the class comment) */
	protected void startUpInit() throws Exception
	{
		putIntoPrefs("update_interval", "never");
		DBInfo dbi = getDefaultLocalDBInfo();
		createLocalDatabase(dbi);
		Database db = connectToDatabase(dbi);
		Registration reg = new Registration(0, getDefaultProductId(), 0, getProductVersion(), 0, 0, 1 << Registration.LOCAL_BIT, 0);
		reg.setCustomer("Test School");
		// ER levels 1 and 2 registered the same way (level 3 not: its lessons stay locked)
		Registration er1 = new Registration(0, ER_LEVEL_1, 0, getProductVersion(), 0, 0, 1 << Registration.LOCAL_BIT, 0);
		Registration er2 = new Registration(0, ER_LEVEL_2, 0, getProductVersion(), 0, 0, 1 << Registration.LOCAL_BIT, 0);
		user = loginAs;
		startupLoop(dbi, db, new Registration[] { reg, er1, er2 }, null, START_UP);
	}

	/** runs the action on the event thread without waiting (it may open a modal dialog) */
	public static void later(Runnable action)
	{
		EventQueue.invokeLater(action);
	}

	/** waits until the event thread has handled everything queued so far */
	public static void settle() throws Exception
	{
		EventQueue.invokeAndWait(() -> { });
	}

	/** the shown dialog titled so (waits up to 20 s for it) */
	public static JDialog dialog(String title) throws Exception
	{
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle()))
					return (JDialog) w;
			Thread.sleep(50);
		}
		throw new AssertionError("no dialog \"" + title + "\" shown");
	}

	/** the texts of the labels in a container (a message dialog's message) */
	public static String texts(Container c)
	{
		StringBuilder sb = new StringBuilder();
		for (Component comp : c.getComponents()) {
			if (comp instanceof JLabel && ((JLabel) comp).getText() != null)
				sb.append(((JLabel) comp).getText()).append('\n');
			if (comp instanceof Container)
				sb.append(texts((Container) comp));
		}
		return sb.toString();
	}

	/** presses the button (or radio button) with this text in the container, as a click does */
	public static void press(Container c, String text) throws Exception
	{
		AbstractButton b = find(c, text);
		if (b == null)
			throw new AssertionError("no button \"" + text + "\"");
		later(b::doClick);
		settle();
	}

	private static AbstractButton find(Container c, String text)
	{
		for (Component comp : c.getComponents()) {
			if (comp instanceof AbstractButton && text.equals(((AbstractButton) comp).getText()))
				return (AbstractButton) comp;
			if (comp instanceof Container) {
				AbstractButton b = find((Container) comp, text);
				if (b != null)
					return b;
			}
		}
		return null;
	}

	/** answers the message dialog titled so with the button, and gives back its message */
	public static String answer(String title, String button) throws Exception
	{
		JDialog d = dialog(title);
		String message = texts(d);
		press(d, button);
		return message;
	}

	/** a (private) field of one of the program's panels or dialogs */
	@SuppressWarnings("unchecked")
	public static <T> T field(Object owner, String name) throws Exception
	{
		for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass())
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return (T) f.get(owner);
			} catch (NoSuchFieldException e) {
				// declared further up
			}
		throw new NoSuchFieldException(name);
	}

	/** the main window for a walk by hand: the Wizard's login card asks who logs in */
	public static void main(String[] args)
	{
		try {
			start(null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
