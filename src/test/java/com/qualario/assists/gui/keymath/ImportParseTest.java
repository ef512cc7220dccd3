package com.qualario.assists.gui.keymath;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.qualario.assists.gui.EditableHeader;
import com.qualario.assists.util.ImportFileParser;

import java.awt.Component;
import java.awt.Container;
import java.io.ByteArrayInputStream;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumnModel;

import org.junit.Test;

/**
 * The import table's header mapping: a label picked in a column's header moves there from any
 * other column (that one goes back to "n/a"), also after the user has dragged the columns.
 */
public class ImportParseTest {

  private static JTable findTable(Container c) {
    for (Component child : c.getComponents()) {
      if (child instanceof JTable) return (JTable) child;
      if (child instanceof Container) {
        JTable t = findTable((Container) child);
        if (t != null) return t;
      }
    }
    return null;
  }

  private static JComboBox editor(Container header) {
    for (Component child : header.getComponents()) {
      if (child instanceof JComboBox) return (JComboBox) child;
    }
    return null;
  }

  /** What a click on the header at the view index and a pick in its list do. */
  private static void pick(JTable table, int viewIndex, String label) {
    EditableHeader header = (EditableHeader) table.getTableHeader();
    header.editColumnAt(viewIndex);
    editor(header).setSelectedItem(label);
  }

  private static AbstractButton findButton(Container c, String text) {
    for (Component child : c.getComponents()) {
      if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText()))
        return (AbstractButton) child;
      if (child instanceof Container) {
        AbstractButton b = findButton((Container) child, text);
        if (b != null) return b;
      }
    }
    return null;
  }

  /** the import screen with a two-row file parsed into its table */
  private static ImportParse parsedPanel() throws Exception {
    ImportParse panel = new ImportParse();
    panel.importFileParser = ImportFileParser.getInstance(
        new ByteArrayInputStream("Smith\tAnn\tF\nJones\tBob\tM\n".getBytes("UTF-8")));
    panel.importTableModel.resetTable();
    return panel;
  }

  @Test
  public void rowsSelectedWithoutAClickEnableImport() throws Exception {
    SwingUtilities.invokeAndWait(() -> {
      try {
        ImportParse panel = parsedPanel();
        JTable table = findTable(panel);
        pick(table, 0, "Last Name");
        pick(table, 1, "First Name");
        // rows selected by dragging or with the keyboard, with no mouse click on the table
        table.setRowSelectionInterval(0, 1);

        assertTrue(findButton(panel, "Import").isEnabled());
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
    });
  }

  @Test
  public void pickedLabelMovesToTheColumnAfterColumnsWereDragged() throws Exception {
    SwingUtilities.invokeAndWait(() -> {
      try {
        ImportParse panel = parsedPanel();
        JTable table = findTable(panel);
        TableColumnModel columns = table.getColumnModel();

        pick(table, 0, "Last Name");
        // the user drags the first column to the end: view order is now model 1, 2, 0
        columns.moveColumn(0, 2);
        pick(table, 0, "Last Name");

        assertEquals("Last Name", columns.getColumn(0).getHeaderValue());
        assertEquals("n/a", columns.getColumn(2).getHeaderValue());
        assertNull(editor(table.getTableHeader()));
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
    });
  }
}
