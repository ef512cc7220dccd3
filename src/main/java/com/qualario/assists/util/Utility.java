package com.qualario.assists.util;

import com.talvinex.util.GColor;
import com.melvivik.assists.framework.gui.components.JCustomButton;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.channels.FileChannel;
import java.security.GeneralSecurityException;
import java.text.Collator;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.RuleBasedCollator;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.ResourceBundle;
import java.util.Vector;
import java.util.zip.Deflater;
import java.util.zip.Inflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;
import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.apache.commons.codec.binary.Base64;

@SuppressWarnings("deprecation")
public class Utility {
	public static final SimpleDateFormat DATE_FORMAT_MMDDYYYY = new SimpleDateFormat("MM/dd/yyyy");
	public static final SimpleDateFormat DATE_FORMAT_MMDDYYYY_NOSLASH = new SimpleDateFormat("MMddyyyy");
	public static final SimpleDateFormat DATE_FORMAT_MMDDYY = new SimpleDateFormat("MMddyy");
	public static final SimpleDateFormat DATE_FORMAT_YYMMDD = new SimpleDateFormat("yyMMdd");

	private static Hashtable fontsHT = new Hashtable();
	public static final String DEFAULT_FONT_KEY = "DEFAULT_FONT"; 
	
	private static SimpleDateFormat mmddyyyyDateFormat = new SimpleDateFormat("MM/dd/yyyy");
	protected static SimpleDateFormat backupFileDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss_");

	public static String[] fontFamilies = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
	
	public static final long MILLIS_PER_DAY = 24 * 60 * 60 * 1000;
    public static final int SPRING_MONTH = 7; // August
	public static final int SPRING_DAY = 15;

	static {
		Arrays.sort(fontFamilies); // Necessary for fontFamilyAvailable method
	}
	
	// BEGIN Password Encrypting Code ===========================================================
	private static final String SALT = "CHANGEME";
	private static final String PASSWORD = "CHANGE_ME";
	private static final String ALGORITHM = "PBEWithMD5AndDES";
	private static final int ITERATION_COUNT = 5;
	private static final char[] password = "PLACEHOLDR".toCharArray();
	// END Password Encrypting Code ===========================================================

	public static boolean opaque = true;

	public static final Color GRAY_COLOR = new Color(200, 200, 200);

	private static final Collator collator;

	static {
		try {
			collator = new RuleBasedCollator("< A < a < B < b < C < c < D < d < E < e < F < f < G < g < H "
					+ "< h < I < i < J < j < K < k < L < l < M < m < N < n < O < o < P < p < Q < q "
					+ "< R < r < S < s < T < t < U < u < V < v < W < w < X < x < Y < y < Z < z");
		}
		catch (ParseException ex) {
			throw new RuntimeException(ex);
		}
	}
	
	public static void centerComponent(Component component) {
		Dimension size = component.getSize();
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		component.setLocation((screenSize.width - size.width) / 2, (screenSize.height - size.height) / 2);
	}

	public static Color getColor(String bundleName, String propertyName, Color defaultColor) {
		Color color = defaultColor;

		try {
			String hexColor = ResourceBundle.getBundle(bundleName).getString(propertyName);
			color = GColor.getColor(hexColor, defaultColor);
		}
		catch (Exception e) {
			System.err.println("com.qualario.assists.util.Utility.getColor: " + "Error loading color, " + "bundleName='"
					+ bundleName + ", " + "propertyName='" + propertyName + "', " + "Exception=" + e.getMessage());
		}

		return color;
	}

	public static Font getFont(String bundleName, String propertyName) {
		return getFont(ResourceBundle.getBundle(bundleName).getString(propertyName));
	}

	public static String getString(String bundleName, String propertyName) {
		return ResourceBundle.getBundle(bundleName).getString(propertyName);
	}

	public static void displayError(Component component, String title, String errorMessage) {
		JOptionPane.showMessageDialog(component, getStringWithNewLines(errorMessage), title, JOptionPane.ERROR_MESSAGE);
	}

	public static void displayInfo(Component component, String title, String infoMessage) {
		JOptionPane.showMessageDialog(component, getStringWithNewLines(infoMessage), title,
				JOptionPane.INFORMATION_MESSAGE);
	}

	public static void displayInfo(Component component, String title, String infoMessage, int line_length) {
		JOptionPane.showMessageDialog(component, getStringWithNewLines(infoMessage, line_length), title,
				JOptionPane.INFORMATION_MESSAGE);
	}

	public static void displayInfo(Component component, String title, String infoMessage, double percentSmaller) {
		JOptionPane optionPane = new JOptionPane();
		Object[] message = { infoMessage };
		optionPane.setMessage(message);
		optionPane.setMessageType(JOptionPane.INFORMATION_MESSAGE);
		optionPane.setOptionType(JOptionPane.DEFAULT_OPTION);
		JDialog dialog = optionPane.createDialog(component, title);
		dialog.setSize((int) Math.round(dialog.getWidth() - (dialog.getWidth() * (percentSmaller / 100.0))), dialog
				.getHeight());
		dialog.setVisible(true);
	}

	public static String getDisplayDate(Date date) {
		Date myDate = date;
		if (myDate == null) {
			myDate = new Date();
		}
		return mmddyyyyDateFormat.format(myDate);
	}

	public static String getMMDDYYString(Date date) {
		if (date == null)
			return null;
		return DATE_FORMAT_MMDDYY.format(date);
	}
	
	public static String getMMDDYYYYString(Date date) {
		if (date == null)
			return null;
		return DATE_FORMAT_MMDDYYYY.format(date);
	}

	public static String getBackupDate() {
		return backupFileDateFormat.format(new Date());
	}

	public static int displayYesNo(Component component, String dialogTitle, String questionMessage) {
		return JOptionPane.showConfirmDialog(component, getStringWithNewLines(questionMessage), dialogTitle,
				JOptionPane.YES_NO_OPTION);
	}

	public static boolean displayYesNoBoolean(Component component, String dialogTitle, String questionMessage) {
		return (JOptionPane.showConfirmDialog(component, getStringWithNewLines(questionMessage), dialogTitle,
				JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION);
	}

	public static boolean askForPassword(Component component, Date date) {
		String pw = JOptionPane.showInputDialog(component, "Please enter the password for " + getDisplayDate(date)
				+ ".", "Password", JOptionPane.PLAIN_MESSAGE);

		if (pw != null && pw.trim().equalsIgnoreCase(getPassword(date))) {
			return true;
		}
		else {
			if (pw != null && pw.trim().length() > 0) {
				displayInfo(component, "Password Error", "The password you entered was incorrect.");
			}

			return false;
		}
	}

	public static String askForString(Component component, String title, String message) {
		return JOptionPane.showInputDialog(component, message, title, JOptionPane.PLAIN_MESSAGE);
	}

	/**
	 * @param defaultBtn -
	 *            0 = OK, 1 = Cancel
	 */
	public static boolean displayOkCancel(String dialogTitle, String message, String okBtn, String cancelBtn,
			int defaultBtn, boolean url) {
		boolean ok = okBtn != null && okBtn.length() > 0;
		boolean cancel = cancelBtn != null && cancelBtn.length() > 0;

		if (!ok) {
			okBtn = "OK";
		}

		String[] options = { okBtn };
		if (!ok && cancel) {
			options[0] = cancelBtn;
		}
		else if (ok && cancel) {
			options = new String[2];
			options[0] = okBtn;
			options[1] = cancelBtn;
		}

		if (defaultBtn > (options.length - 1)) {
			defaultBtn = 0;
		}

		if (!url) {
			return JOptionPane.showOptionDialog(null, getStringWithNewLines(message), dialogTitle, JOptionPane.DEFAULT_OPTION, JOptionPane.PLAIN_MESSAGE, null,
					options, options[defaultBtn]) == 0 && (ok || !cancel);
		}
		else {
			ScrollMessage sm = new ScrollMessage(message, dialogTitle, options, defaultBtn, cancel, true);
			return sm.getAnswer();
		}
	}

	public static String getStringWithNewLines(String inputString) {
		int charsInLine = 0;
		int len = inputString.length();
		int line_length = 50;
		if (len >= 400) {
			line_length = 75;
		}
		StringBuffer sb = new StringBuffer(len + len / line_length + 2);

		for (int i = 0; i < len; i++) {
			charsInLine++;
			char c = inputString.charAt(i);
			sb.append(c);
			if (c == '\n') {
				charsInLine = 0;
			}
			if ((charsInLine > line_length && !Character.isLetterOrDigit(c)) || charsInLine > line_length + 15) {
				sb.append("\n");
				charsInLine = 0;

				if (i < len - 1 && inputString.charAt(i + 1) == '\n') {
					i++;
				}

				while (i < len - 1 && inputString.charAt(i + 1) != '\n'
						&& Character.isWhitespace(inputString.charAt(i + 1))) {
					i++;
				}
			}
		}

		return sb.toString();
	}

	public static String getStringWithNewLines(String inputString, int line_length) {
		int charsInLine = 0;
		int len = inputString.length();
		StringBuffer sb = new StringBuffer(len + len / line_length + 2);

		for (int i = 0; i < len; i++) {
			charsInLine++;
			char c = inputString.charAt(i);
			sb.append(c);
			if (c == '\n') {
				charsInLine = 0;
			}
			if ((charsInLine > line_length && !Character.isLetterOrDigit(c)) || charsInLine > line_length + 15) {
				sb.append("\n");
				charsInLine = 0;

				if (i < len - 1 && inputString.charAt(i + 1) == '\n') {
					i++;
				}

				while (i < len - 1 && inputString.charAt(i + 1) != '\n'
						&& Character.isWhitespace(inputString.charAt(i + 1))) {
					i++;
				}
			}
		}

		return sb.toString();
	}

	public static SimpleDateFormat getDateFormatter() {
		return (SimpleDateFormat) mmddyyyyDateFormat.clone();
	}

	public static boolean fontFamilyAvailable(String familyName) {
		if ("Serif".equals(familyName) || "SansSerif".equals(familyName) || "Monospaced".equals(familyName)
				|| "Dialog".equals(familyName) || "DialogInput".equals(familyName)) {
			return true;
		}
		else if (Arrays.binarySearch(fontFamilies, familyName) >= 0) {
			return true;
		}
		else {
			return false;
		}
	}

	public static Font getFont(String fontSpec) {
		Font font = null;

		try {
			if (fontSpec.indexOf(',') > 0) {
				String[] specParts = fontSpec.split("-");
				String[] families = specParts[0].split(",");
				boolean found = false;
				for (int i = 0; i < families.length; i++) {
					if (fontFamilyAvailable(families[i])) {
						found = true;
						specParts[0] = families[i];
						break;
					}
				}

				if (!found) {
					throw new Exception("not found");
				}

				fontSpec = specParts[0] + "-" + specParts[1] + "-" + specParts[2];
			}

			if (fontsHT.containsKey(fontSpec)) {
				font = (Font) fontsHT.get(fontSpec);
			}
			else {
				font = Font.decode(fontSpec);
				fontsHT.put(fontSpec, font);
			}
		}
		catch (Exception e) {
			if (fontsHT.containsKey(DEFAULT_FONT_KEY)) {
				font = (Font) fontsHT.get(DEFAULT_FONT_KEY);
			}
			else {
				font = Font.decode(null);
				fontsHT.put(DEFAULT_FONT_KEY, font);
			}
		}

		return font;
	}
	
	public static int getAgeBasedGrade(Date birthday, Date testDate) {
		if (birthday == null || testDate == null) {
			return 0;
		}
		Calendar cal = Calendar.getInstance();
		cal.setTime(testDate);
		int y = cal.get(Calendar.YEAR);
		int m = cal.get(Calendar.MONTH);
		int d = cal.get(Calendar.DATE);
		if (m >= SPRING_MONTH && (m != SPRING_MONTH || d > SPRING_DAY)) {
			// Calculate for spring point of next school year.
			y++;
			cal.set(y, SPRING_MONTH, SPRING_DAY);
		} else {
			cal.set(y, SPRING_MONTH, SPRING_DAY);
		}
		long millisDif = cal.getTimeInMillis() - birthday.getTime();
		long ageInDays = millisDif / MILLIS_PER_DAY;
		int ageInYears = (int)(ageInDays / 365.25f);
		if (ageInYears < 7) {
			return 0;
		}
		if (ageInYears > 17) {
			return 12;
		}
		return ageInYears - 6;
	}

	public static String trunc(String str, int len) {
		return trunc(str, len, false);
	}

	public static String trunc(String str, int len, boolean dotdotdot) {
		if (str == null) {
			return null;
		}
		else {
			str = str.trim();
		}

		if (str.length() > len) {
			if (dotdotdot && len > 3) {
				str = str.substring(0, len - 3).trim() + "...";
			}
			else {
				str = str.substring(0, len).trim();
			}
		}

		return str;
	}

	public static boolean testPermissions(File dir) {
		boolean havePerms = true;

		if (!dir.exists() || !dir.isDirectory()) {
			havePerms = false;
		}

		// test permissions
		if (havePerms) {
			try {
				String tempName = "temp_" + System.currentTimeMillis();
				File f1 = new File(dir, tempName + ".txt");
				if (f1.exists()) {
					f1.delete();
				}
				FileOutputStream fos = new FileOutputStream(f1);
				try {
					fos.write("DELETE ME!\r\n".getBytes());
				}
				finally {
					fos.close();
				}
				File f2 = new File(dir, tempName + "_2.txt");
				if (f2.exists()) {
					f2.delete();
				}
				moveFile(f1, f2, true);
				f2.delete(); // moveFile would have already deleted f1
			}
			catch (IOException ioe) {
				havePerms = false;
			}
		}

		return havePerms;
	}

	public static java.sql.Date stringToDate(String dateString) {
		if (dateString == null) {
			return null;
		}

		SimpleDateFormat fmt = null;

		if (dateString.matches("^\\d{1,2}/\\d{1,2}/(\\d{2}|\\d{4})$")) {
			fmt = new SimpleDateFormat("M/d/y");
		}
		else if (dateString.matches("^\\d{1,2}-\\d{1,2}-(\\d{2}|\\d{4})$")) {
			fmt = new SimpleDateFormat("M-d-y");
		}
		else if (dateString.matches("^\\d{4}-\\d{1,2}-\\d{1,2}$")) {
			fmt = new SimpleDateFormat("y-M-d");
		}
		else if (dateString.matches("^\\d{4}/\\d{1,2}/\\d{1,2}$")) {
			fmt = new SimpleDateFormat("y/M/d");
		}
		else
			return null;

		Date date = fmt.parse(dateString, new ParsePosition(0));

		if (date != null) {
			return new java.sql.Date(date.getTime());
		}
		else {
			return null;
		}
	}

	public static String getString(InputStream inputStream) throws IOException {
		StringBuffer sb = new StringBuffer();
		int c = inputStream.read();
		while (c > -1) {
			sb.append((char) c);
			c = inputStream.read();
		}
		return sb.toString();
	}

	/**
	 * Create a Base64-encoded encrypted string from the input string, using the
	 * given salt, iteration count, password and algorithm.
	 */
	public static String encrypt(String salt, int iterationCount, String password, String algorithm,
			String dataToEncrypt) throws GeneralSecurityException {
		// Create PBE parameter set
		PBEParameterSpec pbeParamSpec = new PBEParameterSpec(salt.getBytes(), iterationCount);
		PBEKeySpec pbeKeySpec = new PBEKeySpec(password.toCharArray());
		SecretKeyFactory keyFac = SecretKeyFactory.getInstance(algorithm);
		SecretKey pbeKey = keyFac.generateSecret(pbeKeySpec);

		Cipher pbeCipher = Cipher.getInstance(algorithm);
		pbeCipher.init(Cipher.ENCRYPT_MODE, pbeKey, pbeParamSpec);
		byte[] ciphertext = pbeCipher.doFinal(dataToEncrypt.getBytes());
		return new String(Base64.encodeBase64(ciphertext));
	}

	/**
	 * Decrypt a Base64 encoded string using the given password and algorithm.
	 */
	public static String decrypt(String salt, int iterationCount, String password, String algorithm,
			String dataToDecrypt) throws GeneralSecurityException {
		PBEParameterSpec pbeParamSpec = new PBEParameterSpec(salt.getBytes(), iterationCount);
		PBEKeySpec pbeKeySpec = new PBEKeySpec(password.toCharArray());
		SecretKeyFactory keyFac = SecretKeyFactory.getInstance(algorithm);
		SecretKey pbeKey = keyFac.generateSecret(pbeKeySpec);

		Cipher pbeCipher = Cipher.getInstance(algorithm);
		pbeCipher.init(Cipher.DECRYPT_MODE, pbeKey, pbeParamSpec);
		byte[] cleartext = pbeCipher.doFinal(Base64.decodeBase64(dataToDecrypt.getBytes()));
		return new String(cleartext);
	}

	public static String encrypt(String dataToEncrypt) {
		try {
			return encrypt(SALT, ITERATION_COUNT, PASSWORD, ALGORITHM, dataToEncrypt);
		}
		catch (GeneralSecurityException gse) {
			System.err.println("encrypt: error=" + gse.getMessage());
			return dataToEncrypt;
		}
	}

	public static String decrypt(String dataToDecrypt) {
		try {
			return decrypt(SALT, ITERATION_COUNT, PASSWORD, ALGORITHM, dataToDecrypt);
		}
		catch (GeneralSecurityException gse) {
			gse.printStackTrace();
			System.err.println("decrypt: error=" + gse.getMessage());
			return dataToDecrypt;
		}
	}

	public static String getPassword(Date date) {
		String p = "";
		String dt = "000000" + (Integer.parseInt(DATE_FORMAT_YYMMDD.format(date)) + 9876);
		for (int i = dt.length() - 1; p.length() < 6; i--) {
			p = Utility.password[Integer.parseInt(dt.substring(i, i + 1))] + p;
		}
		return p;
	}
	
	/**
	 * Tests whether a given bit is set.
	 * @param i
	 *            - the int to test<br>
	 * @param bitNum -
	 *            the number of the bit (0 ... 31)<br>
	 * @return - true if the bit is set
	 */
	public static boolean getIntBit(int i, int bitNum) {
		return (i & (1 << bitNum)) != 0;
	}

	/**
	 * Sets or clears a given bit.<br>
	 * Usage:<br>
	 * int i = 0xffffc180; <br>
	 * i = setIntBit( i, 6, true ) == 0xffffc1c0; // sets the 6th bit<br>
	 * i = setIntBit( i, 6, false ) == 0xffffc180; // unsets the 6th bit<br>
	 * @param i
	 *            - an int in which you want to set or clear a bit<br>
	 * @param bitNum -
	 *            the number of the bit (0 ... 31)<br>
	 * @param on -
	 *            true = bit on, false = bit off<br>
	 * @return - i with the bit set
	 */
	public static int setIntBit(int i, int bitNum, boolean on) {
		if (on) {
			i = i | (1 << bitNum);
		}
		else {
			i = i & (0xffffffff ^ (1 << bitNum));
		}
		return i;
	}

	/**
	 * This method walks up the component tree until it reaches a container of
	 * type Frame.
	 * @param comp
	 * @return the parent frame
	 */
	public static Frame getParentFrame(Component comp) {
		Frame f = null;
		for (Container c = comp.getParent(); c != null; c = c.getParent()) {
			if (c instanceof Frame) {
				f = (Frame) c;
				break;
			}
		}
		return f;
	}

	public static String getLocalHostAsString() {
		String lh = "localhost";
		try {
			lh = InetAddress.getLocalHost().getHostAddress();
		}
		catch (UnknownHostException e) {
		}
		return lh;
	}

	/**
	 * This method is used to temporarily remove action listeners
	 * It is invaluable when disabling events by disconnecting and 
	 * later reconnecting components when programmatically changing 
	 * JComboBox values.      
	 * @param comboBox The JComboBox the action listeners are to be removed from.
	 * @return An array of removed action listeners. The action listeners
	 * should eventually be reconnected via a call to addActionListeners,
	 * not the JComboBox's addActionListener method.
	 */
	public static ActionListener[] removeActionListeners(JComboBox comboBox) {
		ActionListener[] listeners = comboBox.getActionListeners();
		for (int i = 0; i < listeners.length; i++) {
			comboBox.removeActionListener(listeners[i]);
		}
		return listeners;
	}

	/**
	 * Add back action listeners to a combo box. This is used in
	 * conjunction with {@link #removeActionListeners(JComboBox)}.
	 * @param comboBox The combo box to add listeners to.
	 * @param listeners The listeners to add to the combo.
	 */
	public static void addActionListeners(JComboBox comboBox, ActionListener[] listeners) {
		for (int i = 0; i < listeners.length; i++) {
			comboBox.addActionListener(listeners[i]);
		}
	}

	public static void main(String[] args) {
		boolean done = false;

		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(System.in));

			while (!done) {
				System.out.println("Please input the desired option:\n" + "0  - Exit\n" + "1  - Decrypt Password\n"
						+ "2  - Set a bit");

				try {
					switch (Integer.parseInt(br.readLine().trim())) {
						case 0:
							done = true;
							break;
						case 1:
							System.out.print("Enter the encrypted password string: ");
							System.out.flush();
							System.out.println("Decrypted password=" + decrypt(br.readLine().trim()));
							break;
						case 2:
							System.out.print("Enter an integer (in hex): ");
							System.out.flush();
							int i = Integer.parseInt(br.readLine().trim(), 16);
							System.out.print("Enter a bit to set: ");
							int b = Integer.parseInt(br.readLine().trim());
							int j = setIntBit(i, b, true);
							System.out.println("initial int=" + Integer.toHexString(i) + " (hex), bit=" + b + ", "
									+ "new int=" + Integer.toHexString(j) + " (hex)");
							break;
					}
				}
				catch (NumberFormatException e) {
				}
			}

			br.close();
		}
		catch (IOException ioe) {
			System.err.println("IOException: " + ioe.getMessage());
		}

		System.out.println("Goodbye!");
		System.exit(0);
	}

	/**
	 * Deselects every button in the group by removing the buttons from the
	 * group, clearing their selection and adding them back.
	 * @param buttonGroup the buttonGroup to be reset
	 */
	public static void deselectAllButtons(ButtonGroup buttonGroup) {
		AbstractButton[] buttons = new AbstractButton[buttonGroup.getButtonCount()];
		int idx = 0;

		for (Enumeration e = buttonGroup.getElements(); e.hasMoreElements();) {
			buttons[idx++] = (AbstractButton) e.nextElement();
		}

		for (int i = 0; i < buttons.length; i++) {
			buttonGroup.remove(buttons[i]);
		}

		for (int i = 0; i < buttons.length; i++) {
			buttons[i].setSelected(false);
		}

		for (int i = 0; i < buttons.length; i++) {
			buttonGroup.add(buttons[i]);
		}
	}

	/**
	 * Looks recursively for components of a specified type, starting with the
	 * parent container and tracking through each container for children that
	 * are assignable to the specified class. Components are add to a Vector, or
	 * an empty Vector if a match is not found.
	 * @param parent the starting point in the component parent hierarchy
	 * @param theClass the class to be matched
	 * @return a Vector of matches, or an empty Vector if none were found.
	 */
	public static Vector findAllChildren(Container parent, Class theClass) {
		Vector v = new Vector();
		Component comp;

		for (int i = 0; i < parent.getComponentCount(); i++) {
			comp = parent.getComponent(i);

			if (theClass.isAssignableFrom(comp.getClass())) {
				v.add(comp);
			}

			if (comp instanceof Container) {
				Vector cv = findAllChildren((Container) comp, theClass);
				for (int j = 0; j < cv.size(); j++) {
					v.add(cv.get(j));
				}
				cv = null;
			}
		}

		return v;
	}

	/**
	 * Deletes a file and, if a directory it deletes all of the files in the directory recursively.
	 * Failures to delete are ignored.
	 * @param f the file (or directory) to be deleted
	 * @throws IOException declared for callers; not thrown by this implementation
	 */
	public static void deleteFile(File f) throws IOException {
		if (f.exists()) {
			if (f.isDirectory()) {
				File[] files = f.listFiles();
				for (int i = 0; i < files.length; i++) {
					deleteFile(files[i]); // Delete each file or folder	
				}
			}
			f.delete();
		}
	}

	public static void moveFile(File src, File dest, boolean deleteIfExists) throws IOException {
		if (src == null || !src.exists() || src.isDirectory() || dest == null || (dest.exists() && dest.isDirectory())) {
			throw new IOException("Utility.moveFile: " + "Invalid Parameters");
		}

		if (dest.exists()) {
			if (deleteIfExists) {
				dest.delete();
			}
			else {
				throw new IOException("Utility.moveFile: " + "Destination File Exists - " + dest.getAbsolutePath());
			}
		}

		if (!src.renameTo(dest)) {
			copyFile(src, dest);
			src.delete();
		}
	}

	public static void copyFile(File src, File dest) throws IOException {
		FileChannel srcChannel = new FileInputStream(src).getChannel();
		try {
			FileChannel dstChannel = new FileOutputStream(dest).getChannel();
			try {
				dstChannel.transferFrom(srcChannel, 0, srcChannel.size());
			}
			finally {
				dstChannel.close();
			}
		}
		finally {
			srcChannel.close();
		}
	}

	public static void copyTo(File[] srcFilesOrFolders, File destFolder, FileFilter filter) throws IOException {
		File f = null;

		for (int sIdx = 0; sIdx < srcFilesOrFolders.length; sIdx++) {
			f = srcFilesOrFolders[sIdx];

			if (f.isFile() && (filter == null || filter.accept(f))) {
				File destF = new File(destFolder, f.getName());
				copyFile(f, destF);
			}
			else if (f.isDirectory()) {
				copyFolderTo(f, destFolder);
			}
		}
	}

	public static void copyFolderTo(File srcFolder, File destFolder) throws IOException {
		copyFolderTo(srcFolder, destFolder, false);
	}

	public static void copyFolderTo(File srcFolder, File destFolder, boolean renameSrc)
			throws IOException {
		File destF = renameSrc ? new File(destFolder.getParentFile(), destFolder.getName()) : new File(destFolder,
				srcFolder.getName());
		if (!destF.exists()) {
			destF.mkdir();
			if (!destF.exists()) {
				throw new IOException("Utility.copyFolderTo: Unable to create folder " + destF.getAbsolutePath());
			}
		}
		// Get list of files and folders that reside in this directory
		File[] fa = srcFolder.listFiles();

		for (int i = 0; i < fa.length; i++) {
			if (fa[i].isDirectory()) {
				copyFolderTo(fa[i], destF);
			}
			else if (fa[i].isFile()) {
				copyFile(fa[i], new File(destF, fa[i].getName()));
			}
		}
	}
	
	private static void setOpacity(Container cont) { 

		Component[] comps = cont.getComponents(); 
		int len = comps.length; 
		for (int i = 0; i < len; i++) { 
			final Component comp = comps[i]; 

			class OpacityFixer implements PropertyChangeListener { 
				boolean opaque; 
				OpacityFixer(boolean opaque) { 
					this.opaque = opaque; 
				} 

				public void propertyChange(PropertyChangeEvent evt) { 
					if ("opaque".equals(evt.getPropertyName())) { 
						if (((Boolean) evt.getNewValue()).booleanValue() != this.opaque) { 
							((JComponent) evt.getSource()).setOpaque(opaque); 
						} 
					} 
				} 
			} 
			if (comp instanceof JButton) { 
				// leave JCustomButtons alone
				if (!(comp instanceof JCustomButton))
				{
					JButton btn = (JButton) comp; 
					btn.setOpaque(opaque); 
					btn.addPropertyChangeListener( 
							"opaque", new OpacityFixer(opaque)); 
				}
			} 
			else if (comp instanceof AbstractButton) { 
				AbstractButton aBtn = (AbstractButton) comp; 
				aBtn.setOpaque(false); 
				aBtn.addPropertyChangeListener("opaque", 
						new OpacityFixer(false)); 
			} 
			else if (comp instanceof JComboBox) { 
				JComboBox cb = (JComboBox) comp; 
				cb.setOpaque(opaque); 
				cb.addPropertyChangeListener("opaque", 
						new OpacityFixer(opaque)); 
			}
			else if (comp instanceof JScrollPane) { 
				JScrollPane sp = (JScrollPane) comp; 
				setOpacity(sp.getViewport()); 
			}
			else if (comp instanceof Container && 
					((Container)comp).getComponentCount() > 0 && 
					comp.toString().indexOf("Pane") > -1) 
			{ 
				// recurse into non-empty pane containers
				setOpacity((Container) comp); 
			} 
		} 
	} 

	/**
	 * This is the TOP of setOpacity, calling with a JPanel
	 * Sets JButtons and JComboBoxes to the opaque setting and other buttons
	 * (JCheckBoxes, JRadioButtons) non-opaque.
	 * This can be run post-generation of GUI elements because it adds a listener for 
	 * the opaque property should the component be modified.
	 * @param pnl The panel to work on
	 */
	public static void setOpacity(JPanel pnl) { 
		setOpacity((Container) pnl); 
	} //setOpacity() 

	/**
	 * This is the TOP of setOpacity, calling with a JDialog
	 * Sets JButtons and JComboBoxes to the opaque setting and other buttons
	 * (JCheckBoxes, JRadioButtons) non-opaque.
	 * This can be run post-generation of GUI elements because it adds a listener for 
	 * the opaque property should the component be modified.
	 * @param dlg The dialog to work on
	 */
	public static void setOpacity(JDialog dlg) {
		setOpacity((Container) dlg);
	}

	/**
	 * Convert the bytes to a hex string.
	 * Does not add any breaks, result same as byteArrayToHexString(bytes,0).
	 */
	public static String byteArrayToHexString(byte[] bytes) {
		return byteArrayToHexString(bytes, 0);
	}

	/**
	 * Convert the bytes to a hex string.
	 * 
	 * @param breakLength
	 *            Insure a newline character appears every breakLength hex values.
	 *            0 indicates no break ever, 1 breaks after each hex value and so on.
	 */
	public static String byteArrayToHexString(byte[] bytes, int breakLength) {
		final boolean addBreaks = breakLength > 0;
		int n = 0;
		int len = bytes.length;
		StringBuffer buff = new StringBuffer(len * 2 + (addBreaks ? len / breakLength : 0));
		for (int i = 0; i < len; i++) {
			int h = bytes[i];
			if (h < 0) {
				h += 256;
			}
			if (h < 16) {
				buff.append('0');
			}
			buff.append(Integer.toHexString(h));
			if (addBreaks) {
				if (++n >= breakLength) {
					buff.append('\n');
					n = 0;
				}
			}
		}
		return buff.toString();
	}

	public static String padChars(String s, char pad, final int len) {
		for (int i = s.length(); i < len; i++) {
			s = pad + s;
		}
		return s;
	}

	public static String padZeros(int n, int len) {
		return Utility.padChars(n + "", '0', len);
	}

	/**
	 * "Compress" a string.
	 * 
	 * @return a byte array with compressed string contents.
	 */
	public static byte[] compressString(String s) {
		try {
			byte[] input = s.getBytes("UTF-8");
			// Initial output buffer; grown below if the compressed data does not fit.
			byte[] output = new byte[input.length + 8];
			Deflater compresser = new Deflater(Deflater.BEST_COMPRESSION);
			compresser.setInput(input);
			compresser.finish();
			int compressedDataLength = compresser.deflate(output);
			while (!compresser.finished()) {
				byte[] bigger = new byte[output.length * 2];
				System.arraycopy(output, 0, bigger, 0, compressedDataLength);
				output = bigger;
				compressedDataLength += compresser.deflate(output, compressedDataLength, output.length
						- compressedDataLength);
			}
			compresser.end();
			byte[] b = new byte[compressedDataLength];
			System.arraycopy(output, 0, b, 0, compressedDataLength);
			return b;
		}
		catch (Exception e) {
			System.err.println("Utility.compressString: " + e);
			return null;
		}
	}

	/** Reverse compressString. **/
	public static String decompressString(byte[] b) {
		return decompressString(b, 6);
	}

	/** Reverse compressString using a given buffer multiplier. **/
	public static String decompressString(byte[] b, int bufferMult) {
		try {
			Inflater decompresser = new Inflater();
			decompresser.setInput(b, 0, b.length);
			byte[] result = new byte[b.length * bufferMult];
			final int resultLength = decompresser.inflate(result);
			decompresser.end();
			if (resultLength == result.length) {
				return decompressString(b, bufferMult * 2); // try bigger
			}
			return new String(result, 0, resultLength, "UTF-8");
		}
		catch (Exception e) {
			System.err.println("Utility.decompressString: " + e);
			return null;
		}
	}

	/**
	 * Unzip a ZIP file, create subfolders as required, and create the files.
	 * @param root The base folder, null unless unzipping to a non-absolute folder
	 * @param zipFile The zip file to unzip.
	 * @throws IOException If there is a problem while reading the file or creating the folders and files,
	 *                     or if an entry would be written outside of root (the working folder if root is null).
	 */
	public static void unzipFile(File root, File zipFile) throws IOException {
		byte[] buff = new byte[1024];

		ZipInputStream zin = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFile)));
		try {
			ZipEntry ze;
			while ((ze = zin.getNextEntry()) != null) {
				File file = new File(root, ze.getName());
				// reject entries that resolve outside of root, or of the working folder without one
				String rootPath = (root != null ? root : new File(".")).getCanonicalPath();
				String rootPrefix = rootPath.endsWith(File.separator) ? rootPath : rootPath + File.separator;
				String filePath = file.getCanonicalPath();
				if (!filePath.equals(rootPath) && !filePath.startsWith(rootPrefix)) {
					zin.close();
					throw new IOException("Utility.unzipFile: Entry outside of target folder - " + ze.getName());
				}
				if (ze.isDirectory()) {
					file.mkdirs();
				}
				else {
					File parent = file.getParentFile();
					if (parent != null) {
						parent.mkdirs();
					}
					FileOutputStream fout = new FileOutputStream(file);
					try {
						int length;
						while ((length = zin.read(buff)) != -1) {
							fout.write(buff, 0, length);
						}
					}
					finally {
						fout.close();
					}
				}
			}
		}
		finally {
			zin.close();
		}
	}

	public static void jarFile(File fileToZip) throws FileNotFoundException, IOException {
		int BUFFER = 2048;
		BufferedInputStream origin = null;
		FileOutputStream dest = new FileOutputStream(fileToZip.getPath() + ".jar");
		ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(dest));
		try {
			byte data[] = new byte[BUFFER];

			File f = fileToZip;
			String files[] = f.list();
			for (int i = 0; i < files.length; i++) {
				if (new File(f, files[i]).isDirectory()) {
					continue;
				}
				System.out.println("Adding: " + files[i]);
				FileInputStream fi = new FileInputStream(new File(f, files[i]));
				origin = new BufferedInputStream(fi, BUFFER);
				try {
					ZipEntry entry = new ZipEntry(files[i]);
					out.putNextEntry(entry);
					int count;
					while ((count = origin.read(data, 0, BUFFER)) != -1) {
						out.write(data, 0, count);
					}
				}
				finally {
					origin.close();
				}
			}
		}
		finally {
			out.close();
		}
	}

	public static void saveObject(Object obj, File objectFile) throws IOException {
		FileOutputStream out = new FileOutputStream(objectFile);
		ObjectOutputStream oout = new ObjectOutputStream(out);
		oout.writeObject(obj);
		oout.close();
	}

	public static Object loadObject(File objectFile) throws IOException, ClassNotFoundException {
		FileInputStream in = new FileInputStream(objectFile);
		try {
			ObjectInputStream oin = new ObjectInputStream(in);
			Object o = oin.readObject();
			oin.close();
			return o;
		}
		finally {
			in.close();
		}
	}

	public static Object loadObject(URL objectURL) throws IOException, ClassNotFoundException {
		InputStream in = objectURL.openStream();
		ObjectInputStream oin = new ObjectInputStream(in);
		Object o = oin.readObject();
		oin.close();
		return o;
	}

	/**
	 * Formats a string for singular or plural use.
	 * Replaces &lt;n&gt; with n, and the tags &lt;s&gt;, &lt;-s&gt;, &lt;w&gt;, &lt;t&gt; and &lt;h&gt;
	 * with their singular forms ("", "s", "was", "the", "has") when n is 1,
	 * or their plural forms ("s", "", "were", "their", "have") otherwise.
	 * 
	 * @param n The number of elements. Only 1 is treated as singular.
	 * @param str The string that needs to be pluralized.
	 * @return The pluralized string.
	 */
	public static String formatPlural(int n, String str) {
		str = str.replaceAll("<n>", n + "");
		if (n == 1) {
			str = str.replaceAll("<s>", "");
			str = str.replaceAll("<-s>", "s");
			str = str.replaceAll("<w>", "was");
			str = str.replaceAll("<t>", "the");
			str = str.replaceAll("<h>", "has");
		}
		else {
			str = str.replaceAll("<s>", "s");
			str = str.replaceAll("<-s>", "");
			str = str.replaceAll("<w>", "were");
			str = str.replaceAll("<t>", "their");
			str = str.replaceAll("<h>", "have");
		}
		return str;
	} //formatPlural()

	public static boolean isValidMMDDYY(String date, boolean allowFuture) {
		Date dt = getMMDDYY(date);

		if (dt != null && !allowFuture && dt.after(new Date())) {
			dt = null;
		}

		return (dt != null);
	}

	public static boolean isValidMMDDYYYY( String date, boolean allowFuture )
	{
		Date dt = getMMDDYYYY( date );

		if( dt != null && !allowFuture && dt.after( new Date() ) )
			dt = null;

		return ( dt != null );
	}
	
	public static boolean isValidMMDDYY(String date) {
		return isValidMMDDYY(date, true);
	}

	public static Date getMMDDYY(String date, boolean allowFuture) {
		Date dt = getDateFromString(date, DATE_FORMAT_MMDDYY);

		if (dt != null && !allowFuture && dt.after(new Date())) {
			dt = null;
		}

		return dt;
	}
	
	public static Date getMMDDYYYY( String date, boolean allowFuture )
	{
		Date dt = getDateFromString( date, DATE_FORMAT_MMDDYYYY_NOSLASH, true );

		if( dt != null && !allowFuture && dt.after( new Date() ) )
			dt = null;

		return dt;
	}
	

	public static Date getMMDDYY(String date) {
		return getMMDDYY(date, true);
	}
	
	public static Date getMMDDYYYY( String date )
	{
		return getMMDDYYYY( date, true );
	}

	public static Date getYYMMDD(String date) {
		return Utility.getDateFromString(date, DATE_FORMAT_YYMMDD);
	}

	public static Date getDateFromString(String date, SimpleDateFormat formatter) {
		return getDateFromString( date, formatter, false );
	}
	
	public static Date getDateFromString(String date, SimpleDateFormat formatter, boolean fourYearDate) {
		Date dt = null;
		if (date != null) {
			date = date.trim().replaceAll("/", ""); // strip out / before validation
			date = date.trim().replaceAll("\\D", "*"); // substitute non digit chars
			if (date.length() == 6 || (fourYearDate && date.length() == 8) ) {
				try {
					boolean lenient = formatter.isLenient();
					formatter.setLenient(false); // Strict parsing rejects out-of-range
												 // fields such as month 13.
					dt = formatter.parse(date.trim());
					formatter.setLenient(lenient);
				}
				catch (Exception e) {
					dt = null;
				}
			}
		}
		return dt;
	}

	public static int parseInt(String s) {
		return parseInt(s, -1);
	}

	public static int parseInt(String s, int invalidValue) {
		int n = invalidValue;
		try {
			n = Integer.parseInt(s.trim());
		}
		catch (NumberFormatException e) {
		}
		return n;
	}

	/**
	 * Returns a string representation of the input color. The input
	 * color values are evaluated and a string is returned in the form
	 * '#ffffff' where each pair of characters represents a hexadecimal
	 * integer representing the color's red, green and blue values, 
	 * respectively. (This String can be placed into a Swing UI's
	 * resource file and retrieved via getColor().)
	 */
	public static String getColorAsString(Color color) {
		if (color == null) {
			return "#000000";
		}
		
		StringBuffer sb = new StringBuffer(7);

		sb.append('#');

		String h = Integer.toHexString(color.getRed());
		if (h.length() < 2) {
			sb.append('0');
		}
		sb.append(h);

		h = Integer.toHexString(color.getGreen());
		if (h.length() < 2) {
			sb.append('0');
		}
		sb.append(h);

		h = Integer.toHexString(color.getBlue());
		if (h.length() < 2) {
			sb.append('0');
		}
		sb.append(h);

		return sb.toString();
	}

	// Treats a working directory ending in "contents java" (separators and dots ignored) as a deployed install.
	public static boolean runningInIDE() {
		File defaultDir = new File("");
		String defaultPath = defaultDir.getAbsolutePath().toLowerCase();
		defaultPath = defaultPath.replace('/', ' ');
		defaultPath = defaultPath.replace('\\', ' ');
		defaultPath = defaultPath.replace('.', ' ');
		return !defaultPath.trim().endsWith("contents java");
	}

	public static String capitalizeFirstLetters(String oldString) {
		return capitalizeFirstLetters(oldString, false);
	}

	public static String capitalizeFirstLetters(String oldString, boolean all) {
		String words[] = oldString.split(" ");
		StringBuffer buff = new StringBuffer();
		if (!words[0].equals("")) {
			char[] characters = words[0].toCharArray();
			characters[0] = Character.toUpperCase(characters[0]);
			words[0] = new String(characters);
		}
		buff.append(words[0]);
		for (int i = 1; i < words.length; i++) {
			if (all && !words[i].equals("")) {
				char[] characters = words[i].toCharArray();
				characters[0] = Character.toUpperCase(characters[0]);
				words[i] = new String(characters);
			}
			buff.append(" " + words[i]);
		}
		return buff.toString();
	}
	
	/**
	 * Compares source and target strings using the instance of collator.
	 */
	public static int compareStrings(String source, String target) {
		return collator.compare(source, target);
	}
}
