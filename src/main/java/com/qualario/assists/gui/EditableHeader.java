package com.qualario.assists.gui;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComboBox;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * A table header whose EditableHeaderTableColumn columns are edited in place: a click on such a
 * column's header opens its header editor over the header cell; when the editor stops, its value
 * becomes the column's header value (TableColumn.setHeaderValue, which fires "headerValue").
 */
public class EditableHeader extends JTableHeader implements CellEditorListener {

  private TableCellEditor editor;
  private TableColumn editingColumn;
  private Component editorComp;

  public EditableHeader(TableColumnModel columnModel) {
    super(columnModel);
    setLayout(null);
    addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        if (getResizingColumn() != null) return;
        int viewIndex = columnAtPoint(e.getPoint());
        if (viewIndex >= 0) editColumnAt(viewIndex);
      }
    });
  }

  /**
   * Opens the header editor of the column at the given view index.
   *
   * @return true if an editor was opened
   */
  public boolean editColumnAt(int viewIndex) {
    TableColumn column = getColumnModel().getColumn(viewIndex);
    if (!(column instanceof EditableHeaderTableColumn)) return false;
    TableCellEditor ed = ((EditableHeaderTableColumn) column).getHeaderEditor();
    if (ed == null) return false;
    removeEditor();
    // the editor may stop itself while it's being set up (a combo box fires on selection), so
    // this header listens only once the component holds the current value
    Component comp = ed.getTableCellEditorComponent(getTable(), column.getHeaderValue(), false, -1, viewIndex);
    editor = ed;
    editingColumn = column;
    editorComp = comp;
    editor.addCellEditorListener(this);
    comp.setBounds(getHeaderRect(viewIndex));
    add(comp);
    comp.validate();
    comp.requestFocusInWindow();
    repaint();
    if (comp instanceof JComboBox && comp.isShowing()) ((JComboBox) comp).showPopup();
    return true;
  }

  public boolean isEditing() {
    return editor != null;
  }

  public void editingStopped(ChangeEvent e) {
    TableColumn column = editingColumn;
    Object value = editor.getCellEditorValue();
    removeEditor();
    column.setHeaderValue(value);
    resizeAndRepaint();
  }

  public void editingCanceled(ChangeEvent e) {
    removeEditor();
  }

  protected void removeEditor() {
    if (editor == null) return;
    editor.removeCellEditorListener(this);
    remove(editorComp);
    editor = null;
    editingColumn = null;
    editorComp = null;
    repaint();
  }
}
