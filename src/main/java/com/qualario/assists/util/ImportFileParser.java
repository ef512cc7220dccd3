package com.qualario.assists.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Vector;

/**
 * Parser to handle import files.  An instance is obtained through one of the
 * getInstance factory methods, which read the input from an InputStream, File
 * or URL and choose the parser matching the delimiter method of the data.
 */
public abstract class ImportFileParser {
	
	/**
	 * Holds only non-empty lines, so record indexes skip blank lines in the input.
	 */
	private Vector importLines = new Vector();
	
	/**
	 * Consumes the reader to the end. The factory already read the first non-empty line, so it is
	 * stored here first.
	 */
	protected ImportFileParser(BufferedReader in, String firstLine) 
		throws IOException {
		importLines.add(firstLine);	// already read this line when determining the
									// parsing method 
		String line = "";
		while ((line = in.readLine()) != null) {
			if (line.length() > 0)
				importLines.add(line);
		}
	}
	
	/**
	 * Returns an instance of an ImportFileParser based on the InputStream passed to 
	 * it.  The factory method also determines the method of parsing required for
	 * a valid line of data.
	 * @param in the stream holding the import data
	 */	
	public static ImportFileParser getInstance(InputStream in) throws IOException {

		// determine delimiter method
		BufferedReader buffIn = new BufferedReader(new InputStreamReader(in));
		String line = "";
		// Skips leading blank lines. Reaching end of input before any data raises an IOException.
		while (line.length() == 0) {
			line = buffIn.readLine();
			if (line == null)
				throw new IOException("ImportFileParser.getInstance: null value read from input stream");
		}
		if (line.length() == 0)
			throw new IOException("ImportFileParser.getInstance: no data found in input stream");
			
		int parserType = getDelimiterMethod(line);
		switch (parserType) {
			case PARSER_TAB :
				return new TabFileParser(buffIn, line);
			case PARSER_COMMA_QUOTE :
				return new CommaQuoteFileParser(buffIn, line);
			default :
				throw new IOException("ImportFileParser.getInstance: unsupported delimiter method for line '" + line + "'.");
		}
	}	
	
	public static int getDelimiterMethod(String line) {
		// if any tabs are found within the first few characters,
		// assume parsing via tab
		// this assumes input with no quoted fields before the tabs
		int tab = line.indexOf("\t");
		// Only a tab at index 0 to 34 selects tab parsing. A later tab falls through to the comma
		// check.
		if (tab > -1 && tab < 35)
			return PARSER_TAB;

		// search for a comma that is not quoted (i.e., is within 
		// an even number of quote characters preceeding it)
		// if found, parse by alternate method (this version only
		// supports alternate parsing on a comma)
		boolean inQuotes = false;
		boolean foundComma = false;
		char c = ' ';
		// Each quote toggles the quoted state, so commas inside quotes are ignored. For
		// "\"x,y\",z" the first comma is quoted and the one at index 5 selects comma parsing.
		for (int i=0; i<line.length(); i++) {
			c = line.charAt(i);
			if (c == '"') {
				inQuotes = !inQuotes;
			} else if (c == ',' && !inQuotes) {
				foundComma = true;
				break;
			}
		}		
		if (foundComma)
			return PARSER_COMMA_QUOTE;
		return PARSER_UNKNOWN;
	}
	
	public int getRecordCount() {
		return importLines.size();
	}
	
	/**
	 * Reparses the line on every call. An index out of range gives 0.
	 */
	public int getFieldCount(int index) {
		int fieldCount = 0;
		if (index >= 0 && index < getRecordCount()) {
			Vector fieldValues = parseLine((String)importLines.get(index));
			fieldCount = fieldValues.size();
		}
		return fieldCount;
	}
	
	public abstract Vector parseLine(String importLine);
	
	/**
	 * Reparses the record on every call. An out-of-range record or field returns defaultValue.
	 */
	public String getField(int recordIndex, int fieldIndex, String defaultValue) {
		if (recordIndex >= 0 && recordIndex < getRecordCount()) {
			Vector fields = parseLine((String)importLines.get(recordIndex));
			if (fieldIndex >= 0 && fieldIndex < fields.size())
				return (String)fields.get(fieldIndex);
		}
		return defaultValue;
	}
	
	protected static final int PARSER_TAB = 1;
	protected static final int PARSER_COMMA_QUOTE = 2;
	protected static final int PARSER_UNKNOWN = 0;
	
	protected static Vector lineParsingVector = null;

	public static ImportFileParser getInstance(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			return ImportFileParser.getInstance(in);
		} finally {
			in.close();
		}
	}
	
	public static ImportFileParser getInstance(URL url) throws IOException {
		InputStream in = url.openStream();
		try {
			return ImportFileParser.getInstance(in);
		} finally {
			in.close();
		}
	}
}
