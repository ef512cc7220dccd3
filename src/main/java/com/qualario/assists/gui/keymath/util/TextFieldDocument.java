package com.qualario.assists.gui.keymath.util;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Document that allows only digits into a text
 * component that uses this document.
 */
public class TextFieldDocument extends PlainDocument {
	/** The maximum number of characters allowed in the field */
	private int maxFieldSize;

	/**
	 * Only the ASCII digits '0' to '9' pass; every other character is stripped.
	 */
	private final int LEAST = (int) '0';
	private final int MAX = (int) '9';

	/**
	 * A positive int must be passed via the constructor as the maximum
	 * number of characters a field is allowed to hold.  Otherwise, an
	 * IllegalArgumentException is thrown.
	 * @param maxFieldSize int
	 */
	public TextFieldDocument(int maxFieldSize) {
		if (maxFieldSize <= 0)
			throw new IllegalArgumentException("maxFieldSize must be greater than 0");
		this.maxFieldSize = maxFieldSize;
	}


	/**
	 * If an entry would exceed the maximum field size, it is ignored.  Characters
	 * other than digits are removed.
	 * @param offset int position to put insertion
	 * @param s String string of characters to be added
	 * @param attributeSet AttributeSet
	 * @throws BadLocationException if location is invalid
	 */
	public void insertString(int offset, String s, AttributeSet attributeSet) throws BadLocationException {
		if (s == null || s.length() <= 0)
			return;
		try {
			// The limit is checked against the unfiltered text, so with a limit of 5 and 3 digits
			// present, pasting "1-2" is refused even though only two digits would remain.
			if (getLength() + s.length() <= maxFieldSize) {
				// remove unallowed characters
				s = removeUnallowedCharacters(s);
				super.insertString(offset, s, attributeSet);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Truncate any characters that the user might be trying to copy and paste.
	 * @param entry String
	 * @return String - entry minus any invalid characters
	 */
	private String removeUnallowedCharacters(String entry) {
		// replace removes every copy of the bad character at once, and stepping i back rechecks
		// the character shifted into this index; "1a2a" becomes "12" at i = 1.
		for (int i=0; i<entry.length(); i++)
			if ((int) entry.charAt(i) < LEAST || (int) entry.charAt(i) > MAX) {
				char[] unallowedChar = new char[1];
				unallowedChar[0] = entry.charAt(i);
				entry = entry.replace(new String(unallowedChar), "");
				// recheck the character that moved into this position
				i--;
			}
		return entry;
	}
}
