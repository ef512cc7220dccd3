package com.qualario.assists.gui;

import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;

/**
 * A table column whose header value can be edited in an EditableHeader through its header editor.
 */
public class EditableHeaderTableColumn extends TableColumn {

  protected TableCellEditor headerEditor;

  public EditableHeaderTableColumn(int modelIndex) {
    super(modelIndex);
  }

  public void setHeaderEditor(TableCellEditor headerEditor) {
    this.headerEditor = headerEditor;
  }

  public TableCellEditor getHeaderEditor() {
    return headerEditor;
  }
}
