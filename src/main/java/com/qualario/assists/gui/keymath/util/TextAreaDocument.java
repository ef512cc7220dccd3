package com.qualario.assists.gui.keymath.util;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Document that limits the number of characters in a text
 * component that uses this document.
 */
public class TextAreaDocument extends PlainDocument {
	/** The maximum number of characters allowed in the field */
	private int maxFieldSize;

	/**
	 * A positive int must be passed via the constructor as the maximum
	 * number of characters a field is allowed to hold.  Otherwise, an
	 * IllegalArgumentException is thrown.
	 * @param maxFieldSize int
	 */
	public TextAreaDocument(int maxFieldSize) {
		if (maxFieldSize <= 0)
			throw new IllegalArgumentException("maxFieldSize must be greater than 0");
		this.maxFieldSize = maxFieldSize;
	}


	/**
	 * If an entry would exceed the maximum field size, it is ignored.
	 * @param offset int position to put insertion
	 * @param s String string of characters to be added
	 * @param attributeSet AttributeSet
	 * @throws BadLocationException if location is invalid
	 */
	public void insertString(int offset, String s, AttributeSet attributeSet) throws BadLocationException {
		if (s == null || s.length() <= 0)
			return;
		try {
			// An insert that would overflow is dropped whole, not trimmed: with a limit of 10 and
			// 8 characters present, pasting 3 characters inserts nothing.
			if (getLength() + s.length() <= maxFieldSize)
				super.insertString(offset, s, attributeSet);
		}
		catch (Exception e) {
			// Any exception from the insert, a bad offset included, is printed here and never
			// reaches the caller.
			e.printStackTrace();
		}
	}
}
