package com.melvivik.assists.framework.gui;

import com.qualario.assists.gui.AppPanel;
import com.qualario.assists.util.ImportFileParser;

/**
 * Base panel for the import and export screens, holding the import file parser.
 * 
 */

public abstract class ImportExportPanel extends AppPanel
{
	/**
	 * Parser shared by the import and export screens. It stays null until setImportFileParser is
	 * called.
	 */
	private ImportFileParser importFileParser;

	/**
	 * @return the {@link #importFileParser}
	 */
	public ImportFileParser getImportFileParser()
	{
		return importFileParser;
	}

	/**
	 * @param importFileParser
	 *            the importFileParser to set
	 */
	public void setImportFileParser(ImportFileParser importFileParser)
	{
		this.importFileParser = importFileParser;
	}

}
