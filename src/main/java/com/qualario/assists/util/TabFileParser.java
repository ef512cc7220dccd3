package com.qualario.assists.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.Vector;

/**
 * Parses tab-separated lines into fields.
 */
public class TabFileParser extends ImportFileParser {

	public TabFileParser(BufferedReader br, String firstLine) throws IOException {
		super(br, firstLine);
		// The reader is closed as soon as the superclass constructor returns, so any reading from
		// br must happen in that constructor.
		br.close();
	}

	public Vector parseLine(String line) {

		int startIdx = 0;
		int endIdx = 0;
		String field;

		// One Vector is reused for every call. A result kept by a caller is cleared and refilled
		// by the next call.
		if ( lineParsingVector == null) {
			lineParsingVector = new Vector();
		}
		lineParsingVector.clear();

		// Fields are trimmed and lose their quotes only when both ends are quoted. An empty line
		// gives no fields. Example: a<TAB>"b"<TAB><TAB> gives [a, b, ""], because the final empty
		// field after the last tab is not added.
		while (endIdx !=-1 ) {
			// Start searching from endpos+1 until tab character is found
			endIdx = line.indexOf('\t',startIdx);
			if (endIdx == startIdx) {
				lineParsingVector.addElement("");
			}
			else if (endIdx > startIdx){
				// Tab found - extract element as a substring
				field = line.substring(startIdx, endIdx).trim();
				// Remove delimiters from the field
				if (field.length() > 0 &&
				    field.charAt(0) == '"'  &&
				    field.charAt(field.length() - 1) == '"') {
					field = field.substring(1, field.length()-1);
				}
				lineParsingVector.addElement(field);
			}
			else if (endIdx == -1 && startIdx < line.length()) {
				// End of line
				field = line.substring(startIdx).trim();
				// Remove delimiters from the field
				if (field.length() > 0 &&
				    field.charAt(0) == '"'  &&
				    field.charAt(field.length() - 1) == '"'){
					field = field.substring(1, field.length()-1);
				}
				lineParsingVector.addElement(field);
			}
			// Adjust the starting pos to 1 after the tab
			startIdx = endIdx + 1;
		}
		return lineParsingVector;
	}



}
