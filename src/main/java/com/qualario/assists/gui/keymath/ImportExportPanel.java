/*
 * Holds the import/export screens as four cards in a CardLayout, each added under its own
 * component name so it can be selected by that name.
 */
package com.qualario.assists.gui.keymath;

import com.qualario.assists.gui.AppPanel;
import com.qualario.assists.util.ImportFileParser;

import java.awt.CardLayout;

public class ImportExportPanel extends AppPanel
{
    private ImportExportType importExportType = new ImportExportType();
    private ExportStudentSelect exportStudentSelect = new ExportStudentSelect();
    private ImportParse importParse = new ImportParse();
	public ImportFileParser importFileParser = null;
	private ExportSelectAdmin exportSelectAdmin = new ExportSelectAdmin();
	public boolean includeDerivedScores;

    /** Creates new ImportExportPanel */
	public ImportExportPanel()
	{
        // Must run before the adds, so the CardLayout is in place when the string-keyed cards are
        // added.
        initComponents();

        this.add(importExportType, importExportType.getName());
        this.add(exportStudentSelect, exportStudentSelect.getName());
        this.add(importParse, importParse.getName());
        this.add(exportSelectAdmin, exportSelectAdmin.getName());
    }

	private void initComponents()
	{                          
        this.setLayout(new CardLayout());
        setName("import_export_panel");
    }                      
}
