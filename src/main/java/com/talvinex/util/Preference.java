package com.talvinex.util;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * This class is used to read and write persistent properties, thus allowing a java application to "remember" certain preferences.
 * It can read existing properties from a file, and can write new properties to the same file.
 *
 * In order to minimize disk activity, the properties are written to disk only when this object is destroyed.
 * Thus, you should be sure to lookup all the properties needed before deallocating this object.
 * This is done by invoking the finalizer (which can be forced by invoking the system garbage collector).
 *
 * The getXXX() methods return the value of the property;
 * if the property does not exist they return the default passed to that method.
 *
 */

public class Preference {

	/**
	 * Construct a Preference using a properties file
	 *
	 * @param tPropertyFile The properties file to use
	 *
	 */

	public Preference(File tPropertyFile) throws IOException {
		// Initialize variables
		aPropertyFile = tPropertyFile;
		// A missing file leaves the properties empty; the file is created on the first write from
		// finalize.
		aProperties = new Properties();
		aChangedFile = false;

		// Open the file for reading
		try {
			if (aPropertyFile.exists()) {
				FileInputStream lIn = new FileInputStream(aPropertyFile);
				try {
					aProperties.load(lIn);
				} finally {
					lIn.close();
				}
			}
		} catch (FileNotFoundException e) {
			throw new IOException("File " + aPropertyFile.getName() + " not found.");
		} catch (SecurityException e) {
			throw new IOException("SecurityException with file " + aPropertyFile.getName() + ".");
		}
	}

	
	
	/**
	 * Construct a Preference from a string
	 * 
	 * @param tValues	String of properties
	 * @throws IOException if something goes wrong parsing the string of values
	 */
	public Preference(String tValues) throws IOException {
		// Built from a string or stream, there is no file, so finalize never writes these values.
		this(new ByteArrayInputStream(toLatin1Bytes(tValues)));
	}

	private static byte[] toLatin1Bytes(String tValues) throws IOException {
		StringBuilder lSb = new StringBuilder(tValues.length());
		for (int i = 0; i < tValues.length(); i++) {
			char c = tValues.charAt(i);
			if (c > 0xFF)
				lSb.append(String.format("\\u%04x", (int) c));
			else
				lSb.append(c);
		}
		return lSb.toString().getBytes("ISO-8859-1");
	}
	
	/**
	 * With the flag false, each line is split at its first '='. The key is trimmed and the value
	 * kept verbatim: " a = b" gives key "a", value " b". A line without '=' makes the whole
	 * constructor throw IOException, and escapes and comments are not processed.
	 */
	public Preference(String tValues, boolean ignoreLeadingWhiteSpaces) throws IOException {
		aProperties = new Properties();
		aChangedFile = false;
		
		try {
			
			if(ignoreLeadingWhiteSpaces) {
				aProperties.load(new ByteArrayInputStream(toLatin1Bytes(tValues)));
			}
			else {
				// split each line at the first '=' so leading whitespace of the value is kept
				String [] line=tValues.split("\n");
				for(int i=0;i<line.length;i++) {
					String [] pair=line[i].split("=",2);
					aProperties.setProperty(pair[0].trim(),pair[1]);
				}
			}
		}
		catch(Exception e) {
			throw new IOException("Preference: IOException, error=" + e.getMessage());
		}
	}
	
	
	
	/**
	 * Construct a Preference from an InputStream
	 * 
	 * @param tInputStream
	 * @throws IOException if something goes wrong parsing the stream
	 */
	public Preference(InputStream tInputStream) throws IOException {
		aProperties = new Properties();
		aChangedFile = false;
		
		try {
			aProperties.load(tInputStream);
		} catch (IOException e) {
			throw new IOException("Preference: IOException, error=" + e.getMessage());
		}
	}
	

	protected Preference() {
		aProperties = new Properties();
		aChangedFile = false;
	}
	
	

	/**
	 * Return the properties.
	 *
	 * @return an association of properties
	 *
	 */
	public Properties getProperties() {
		// Changes made through the returned object do not set aChangedFile, so on their own they
		// are not written back.
		return aProperties;
	}

	/**
	 * Return the string value of this property. If the property does not exist, then return the default value from tDefaultValue.
	 *
	 * @param tKey The property name.
	 * @param tDefaultValue Return this value if the property is not set.
	 *
	 * @return The String value of the property, or tDefaultValue is the property does not exist.
	 *
	 */
	public String getString(String tKey, String tDefaultValue) {
		String lStrVal = aProperties.getProperty(tKey);
		if (lStrVal == null)
			lStrVal = tDefaultValue;
		return lStrVal;
	}

	public boolean getBoolean(String tKey, boolean tDefaultValue) {
		String lStrVal = aProperties.getProperty(tKey);
		boolean lBoolean = tDefaultValue;
		if (lStrVal != null) {
			// Only exact lowercase "true" or "false" count; any other text yields the default.
			if (lStrVal.equals("true"))
				lBoolean = true;
			else if (lStrVal.equals("false"))
				lBoolean = false;
		}
		return lBoolean;
	}

	public Color getColor(String tKey, Color tDefaultValue) {
		String lStrVal = aProperties.getProperty(tKey);
		Color lColor = tDefaultValue;
		if (lStrVal != null)
			lColor = GColor.getColor(lStrVal, tDefaultValue);
		return lColor;
	}

	public int getInt(String tKey, int tDefaultValue) {
		String lStrVal = aProperties.getProperty(tKey);
		int lIntVal = tDefaultValue;

		if (lStrVal != null) {
			try {
				lIntVal = Integer.parseInt(lStrVal);
			} catch (NumberFormatException e) {
				lIntVal = tDefaultValue;
			}
		}
		return lIntVal;
	}

	public Rectangle getRectangle(String tKey, Rectangle tDefaultRect) {
		String lStrVal = aProperties.getProperty(tKey);
		Rectangle lRecVal = tDefaultRect;
		if (lStrVal != null) {
			lRecVal = parseRectangle(lStrVal, tDefaultRect);
		}
		return lRecVal;
	}

	public Dimension getDimension(String tKey, Dimension tDefaultDim) {
		String lStrVal = aProperties.getProperty(tKey);
		Dimension lDimVal = tDefaultDim;

		if (lStrVal != null) {
			// The value is "width height". A non-numeric token falls back to the default, but
			// fewer than two tokens lets NoSuchElementException propagate.
			StringTokenizer lST = new StringTokenizer(lStrVal);
			String lWidth = lST.nextToken();
			String lHeight = lST.nextToken();
			try {
				int lWidthInt = Integer.parseInt(lWidth);
				int lHeightInt = Integer.parseInt(lHeight);
				lDimVal = new Dimension(lWidthInt, lHeightInt);
			} catch (NumberFormatException e) {
				lDimVal = tDefaultDim;
			}
		}
		return lDimVal;
	}

	public Point getPoint(String tKey, Point tDefaultPoint) {
		String lStrVal = aProperties.getProperty(tKey);
		Point lPntVal = tDefaultPoint;

		if (lStrVal != null) {
			StringTokenizer lST = new StringTokenizer(lStrVal);
			String lX = lST.nextToken();
			String lY = lST.nextToken();
			try {
				int lXInt = Integer.parseInt(lX);
				int lYInt = Integer.parseInt(lY);
				lPntVal = new Point(lXInt, lYInt);
			} catch (NumberFormatException e) {
				lPntVal = tDefaultPoint;
			}
		}
		return lPntVal;
	}

	public Font getFont(String tKey, Font tDefaultFont) {
		String lStrVal = aProperties.getProperty(tKey);
		Font lFontVal = tDefaultFont;
		if (lStrVal != null) {

			// The value is "name style size", e.g. "Dialog bold 14". A name containing spaces
			// splits into extra tokens.
			StringTokenizer lST = new StringTokenizer(lStrVal);
			String lName = lST.nextToken();
			String lStyle = lST.nextToken();
			String lSize = lST.nextToken();

			// get the string size
			int lSizeInt = 12;
			// An unparsable size becomes 12, and an unknown style becomes PLAIN.
			try {
				lSizeInt = Integer.parseInt(lSize);
			} catch (NumberFormatException e) {
				lSizeInt = 12;
			}

			// get the style
			int lStyleInt = Font.PLAIN;
			if (lStyle.equals("bold")) {
				lStyleInt = Font.BOLD;
			} else if (lStyle.equals("italic")) {
				lStyleInt = Font.ITALIC;
			} else if (lStyle.equals("bold-italic")) {
				lStyleInt = Font.BOLD + Font.ITALIC;
			}
			// create the resulting font
			lFontVal = new Font(lName, lStyleInt, lSizeInt);
		}
		return lFontVal;
	}

	public Insets getInsets(String key, Insets defInsets) {

		String strVal = aProperties.getProperty(key);
		Insets insets = defInsets;

		if (strVal != null) {
			// The order is top, left, bottom, right. A missing or non-numeric token keeps the
			// default and logs it.
			try {
				StringTokenizer st = new StringTokenizer(strVal);
				int top = Integer.parseInt(st.nextToken());
				int left = Integer.parseInt(st.nextToken());
				int bottom = Integer.parseInt(st.nextToken());
				int right = Integer.parseInt(st.nextToken());
				insets = new Insets(top, left, bottom, right);
			} catch (NumberFormatException e) {
				System.err.println("getInsets: Bad insets.  key=" + key + ", val=" + strVal);
			} catch (NoSuchElementException e) {
				System.err.println("getInsets: Bad insets.  key=" + key + ", val=" + strVal);
			}
		}

		return insets;
	}

	public void setString(String tKey, String tStrVal) {
		// Properties rejects a null value. Any call marks the file changed, even if the value is
		// unchanged.
		aProperties.put(tKey, tStrVal);
		aChangedFile = true;
	}

	public void setBoolean(String tKey, boolean tBooleanVal) {
		setString(tKey, String.valueOf(tBooleanVal));
	}

	public void setColor(String tKey, Color tColorVal) {
		// This is stored as the signed ARGB int, alpha included: opaque red is -65536.
		setString(tKey, String.valueOf(tColorVal.getRGB()));
	}

	public void setInt(String tKey, int tIntVal) {
		setString(tKey, String.valueOf(tIntVal));
	}

	public void setRectangle(String tKey, Rectangle tRecVal) {
		// "x y width height" is the layout parseRectangle reads back.
		String tStrVal = String.valueOf(tRecVal.x) + " " + String.valueOf(tRecVal.y) + " " + String.valueOf(tRecVal.width) + " " + String.valueOf(tRecVal.height);
		setString(tKey, tStrVal);
	}

	public void setDimension(String tKey, Dimension tDimVal) {
		String tStrVal = String.valueOf(tDimVal.width) + " " + String.valueOf(tDimVal.height);
		setString(tKey, tStrVal);
	}

	public void setPoint(String tKey, Point tPntVal) {
		String tStrVal = String.valueOf(tPntVal.x) + " " + String.valueOf(tPntVal.y);
		setString(tKey, tStrVal);
	}

	public void setFont(String tKey, Font tFont) {
		String lName = tFont.getName();
		String lStyle = "plain";
		if ((tFont.isBold()) && (tFont.isItalic()))
			lStyle = "bold-italic";
		else if (tFont.isBold())
			lStyle = "bold";
		else if (tFont.isItalic())
			lStyle = "italic";
		String lSize = String.valueOf(tFont.getSize());
		setString(tKey, lName + " " + lStyle + " " + lSize);
	}

	public void setInsets(String key, Insets insets) {
		String strVal = String.valueOf(insets.top) + " " + String.valueOf(insets.left) + " " + String.valueOf(insets.bottom) + " "
				+ String.valueOf(insets.right);
		setString(key, strVal);
	}
	
	/**
	 * This only suppresses the write in finalize; setters still change the in-memory values.
	 */
	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}



	@Override
	public String toString() {

		// Hashtable key order is unspecified, so line order varies.
		StringBuffer buff = new StringBuffer(aProperties.size() * 32 + 32);

		Enumeration e = aProperties.keys();
		while (e.hasMoreElements()) {
			String key = (String) e.nextElement();
			buff.append(key + " = " + (String) aProperties.get(key) + "\n");
		}

		return buff.toString();
	}

	@Override
	protected void finalize() throws Throwable {
		// Changes reach disk only if the collector runs this finalizer, which Java does not
		// guarantee. The whole file is rewritten, with a date comment added by store.
		if ((aPropertyFile != null) && (aChangedFile) && (!readOnly)) {
			try {
				FileOutputStream lO = new FileOutputStream(aPropertyFile);
				aProperties.store(lO, null);
				lO.close();
			} catch (SecurityException e) {
				System.err.println("finalize: Unable to open file " + aPropertyFile.getName() + " due to a SecurityException");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Four whitespace-separated tokens are required. A non-numeric one returns the default, but
	 * too few throw NoSuchElementException.
	 */
	static public Rectangle parseRectangle(String tStr, Rectangle tDefaultRect) {
		Rectangle lRecVal = tDefaultRect;
		StringTokenizer lST = new StringTokenizer(tStr);
		String lX = lST.nextToken();
		String lY = lST.nextToken();
		String lWidth = lST.nextToken();
		String lHeight = lST.nextToken();
		try {
			int lXInt = Integer.parseInt(lX);
			int lYInt = Integer.parseInt(lY);
			int lWidthInt = Integer.parseInt(lWidth);
			int lHeightInt = Integer.parseInt(lHeight);
			lRecVal = new Rectangle(lXInt, lYInt, lWidthInt, lHeightInt);
		} catch (NumberFormatException e) {
			lRecVal = tDefaultRect;
		}
		return lRecVal;
	}

	
	private File aPropertyFile= null;
	private Properties aProperties;
	private boolean aChangedFile;
	private boolean readOnly=false;
}
