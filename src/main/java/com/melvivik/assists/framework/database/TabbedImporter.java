package com.melvivik.assists.framework.database;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Import tabbed delimited files
 * First line contains version number, currently
 * supported format is version 1
 *  -
 * version=1
 *  -
 * PreparedStatement
 * Other data  lines of Tab delimited data based on  PreparedStatement.
 */

public class TabbedImporter  {

	protected BufferedReader br = null;
	
	protected TabbedImporter (BufferedReader r) {
		br = r;
	}
	
	/**
	 * The first line must be "version=1", ignoring case and surrounding blanks. Anything else,
	 * including an empty stream, throws IOException. Text is decoded with the platform default
	 * charset.
	 */
	static public TabbedImporter getTabbedImporter (InputStream f) throws IOException  {
		
		BufferedReader br = new BufferedReader(new InputStreamReader(f));
		String s = br.readLine();
		if ((s != null) && s.trim().equalsIgnoreCase("version=1")) {
			return new TabbedImporter(br);
		} else {
			throw new IOException ("TabbedImporter.getTabbedImporter: Invalid version = " + s);
		}
	}
	
	public void importData (Connection c) 
		throws IOException, SQLException  {
			
		if ((br != null) && (c != null)) {
			// ok to go
			String s = br.readLine();  // prepared statement
			if (s == null) {
				throw new SQLException ("TabbedImporter.importData: Invalid PreparedStatement = null");
			}
			// must count question marks
			int qm = 0, i = 0;
			i = s.indexOf("?");
			while (i > -1) {
				qm++;
				i++;
				i = s.indexOf("?",i);
			}
			PreparedStatement ps = null;
			ps = c.prepareStatement(s);
			try {
			s = br.readLine();
			while (s != null) {
				// The 1024 limit keeps trailing empty fields, so "a\tb\t" gives 3 columns. Past
				// 1024 fields, the remainder stays in the last one.
				String cols[] = s.split("\t",1024);
				if (qm != cols.length) {
					throw new SQLException ("TabbedImporter.importData: Invalid Column Count");
				}
				for (i = 0; i < qm; i++) {
					ps.setString(i + 1, cols[i]);
				}
				// we know all the data elements are strings, so use setString()
				ps.executeUpdate();
				s = br.readLine();
			}
			// One commit covers all rows. If a row throws, the earlier inserts stay uncommitted.
			c.commit();  // not doing auto commits...
			} finally {
				ps.close();
			}
		} else {
			throw new SQLException ("TabbedImporter.importData: Null parms");
		}
	}
}
