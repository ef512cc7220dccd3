package com.qualario.assists.database.io;

import java.io.UnsupportedEncodingException;

/**
 * Encoders potentially transform string values in XML output into a filesystem
 * or database neutral form.
 *
 *
 */
public interface Encoder {

	/**
	 * Encode the data as a string
	 * 
	 * @param value
	 *            the value to be encoded
	 * 
	 * @return the encoded value
	 *
	 * @see #decode(java.lang.String)
	 */
	public String encode(String value) throws UnsupportedEncodingException;

	/**
	 * Decode the data from a string
	 * 
	 * @param value
	 *            the value to be decoded
	 * 
	 * @return the decoded value
	 *
	 * @see #encode(java.lang.String)
	 */
	public String decode(String value) throws UnsupportedEncodingException;

	/**
	 * get the type of encoder
	 * 
	 * @return the type as a String
	 *
	 */
	public String type();
}
