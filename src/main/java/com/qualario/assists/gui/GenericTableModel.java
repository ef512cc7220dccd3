package com.qualario.assists.gui;

import com.melvivik.assists.framework.gui.components.AlternateRowTableCellRenderer;
import com.melvivik.assists.framework.gui.components.HeaderTableCellRenderer;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Collections;
import java.util.Comparator;
import java.util.ListIterator;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Base model that reloads rows from loadRawData, keeps an optional prefix filter in data, and
 * re-sorts whenever a header is clicked. Subclasses supply the names, rows, cell strings and
 * comparator.
 */
public abstract class GenericTableModel
    extends AbstractTableModel
    implements MouseListener
{
    // Class variables
      /** The raw data. */
    protected Vector rawData;
      /** The data to display */
    protected Vector data;
      /** Column to sort by. */
    protected int sortCol;
      /** Sort in ascending order. */
    protected boolean sortAsc;
      /** Up indicator */
    protected static ImageIcon sortColumnUp;
      /** Down indicator */
    protected static ImageIcon sortColumnDown;
      /** Contains the headers for each column in the table. */
    protected String[] columnNames;
    private JTable table;

    /** Create a new GenericTableModel object. */
    public GenericTableModel(JTable table)
    {
        // With two arguments this resolves to the Color constructor. A null background leaves the
        // header renderers non-opaque.
        this(table, null);
    }

    /** Create a new GenericTableModel object. */
    public GenericTableModel(JTable table, String[] columnNames, Color columnHeaderBackground)
    {
        // getColumnNames and loadRawData run from here before any subclass constructor body, so
        // they must not rely on fields set there.
        rawData = new Vector();
        data = new Vector();
        sortCol = 0;
        sortAsc = true;
        // table must be set before updateData, because sort calls table.tableChanged.
        this.table = table;
        this.columnNames = (columnNames != null) ? columnNames : getColumnNames();
        updateData();
        // setModel may create default columns from the model. They are all removed below and
        // replaced with columns using the custom renderers.
        table.setModel(this);
        // Remove the old columns
        for (ListIterator oldColumnIt = Collections.list(table.getColumnModel().getColumns()).listIterator(); oldColumnIt.hasNext();)
            table.removeColumn((TableColumn) oldColumnIt.next());
        // Show the new columns
        for (int i = 0; i < getColumnCount(); i++)
        {
            // The view column index equals the model index i, so the header loop in mouseClicked
            // can walk columns 0..getColumnCount()-1.
            TableColumn column = new TableColumn(i);
            DefaultTableCellRenderer htcr = new HeaderTableCellRenderer();
            if (columnHeaderBackground != null)
                htcr.setBackground(columnHeaderBackground);
            else
                htcr.setOpaque(false);
            column.setHeaderRenderer(htcr);
            DefaultTableCellRenderer artcr = new AlternateRowTableCellRenderer();
            column.setCellRenderer(artcr);
            table.addColumn(column);
        }
        // Allow multiple rows to be selected.
        table.setRowSelectionAllowed(true);
        table.setColumnSelectionAllowed(false);
        table.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        // Clicking a header changes the sort column and its sort indicator.
        table.getTableHeader().addMouseListener(this);
        table.repaint();
    }

    /** Create a new GenericTableModel object. */
    public GenericTableModel(JTable table, Color columnHeaderBackground)
    {
        this(table, (String[]) null, columnHeaderBackground);
    }

    /** Returns the number of columns in the model. */
    public int getColumnCount()
    {
        return columnNames.length;
    }

    /** Returns the number of rows in the model. */
    public int getRowCount()
    {
        return data.size();
    }

    /** Returns the value for the cell at columnIndex and rowIndex. */
    public Object getValueAt(int rowIndex, int columnIndex)
    {
        return getStringValueAt(data, rowIndex, columnIndex);
    }

    /** Returns the value for the cell at columnIndex and rowIndex. */
    public abstract String getStringValueAt(Vector data, int rowIndex, int columnIndex);

    /** When the mouse is clicked in the table header, determine which column was clicked and resort based on the new column. */
    public void mouseClicked(MouseEvent e)
    {
        TableColumnModel tcm = table.getColumnModel();
        int tcmIdx = tcm.getColumnIndexAtX(e.getX());
        if (tcmIdx < 0)
            return;
        // Clicking the current sort column flips its direction. A new column keeps the current
        // direction.
        int mIdx = tcm.getColumn(tcmIdx).getModelIndex();
        if (mIdx < 0)
            return;
        if (sortCol == mIdx)
            sortAsc = !sortAsc;
        else
            sortCol = mIdx;
        // While at it, update the graphical indicators
        for (int i = 0; i < getColumnCount(); i++)
        {
            TableColumn tc = tcm.getColumn(i);
            int idx = tc.getModelIndex();
            // The cast holds because header renderers set here are DefaultTableCellRenderer, which
            // is a JLabel.
            JLabel renderer = (JLabel) tc.getHeaderRenderer();
            if (renderer == null)
                renderer = (JLabel) table.getTableHeader().getDefaultRenderer();
            // A null icon clears the indicator from columns that are not the sort column.
            renderer.setIcon(getColumnIcon(idx));
        }
        table.getTableHeader().repaint();
        sort();
    }

    /** Gets the icon for the column. */
    public Icon getColumnIcon(int columnIdx)
    {
        // The icons are static, so they are loaded once and shared by every model.
        if (sortColumnUp == null)
            sortColumnUp = new ImageIcon(getClass().getResource("/com/qualario/assists/gui/graphics/sort_up.gif"));
        if (sortColumnDown == null)
            sortColumnDown = new ImageIcon(getClass().getResource("/com/qualario/assists/gui/graphics/sort_down.gif"));
        if (columnIdx == sortCol)
            return sortAsc ? sortColumnUp : sortColumnDown;
        return null;
    }

    /** Empty. */
    public void mouseEntered(MouseEvent e)
    {
    }

    /** Empty. */
    public void mouseExited(MouseEvent e)
    {
    }

    /** Empty. */
    public void mousePressed(MouseEvent e)
    {
    }

    /** Empty. */
    public void mouseReleased(MouseEvent e)
    {
    }

    /** Get the table for this model. */
    public JTable getTable()
    {
        return table;
    }

    /** Reload the data. */
    public void updateData()
    {
        updateData(-1, "");
    }

    /** Reload the data. Return only items where the value for column begins with filter (case insensitive). */
    public void updateData(int displayColumnIdx, String filterVal)
    {
        // Reloads rawData and then reapplies the filter, so an updateData call drops any filter
        // not passed in again.
        Application.showWaitCursor();
        rawData = loadRawData();
        filter(displayColumnIdx, filterVal);
        Application.hideWaitCursor();
    }

    /** Keep only items where the value for column begins with filter (case insensitive). */
    public void filter(int displayColumnIdx, String filterVal)
    {
        if (displayColumnIdx < 0)
        {
            // A negative index disables filtering. data then is the same Vector as rawData, so
            // sort also reorders rawData.
            data = rawData;
        }
        else
        {
            // filterVal must be non-null here. An empty filter keeps every row, and "ab" keeps
            // "Abc" but not "xab".
            String filterLC = filterVal.toLowerCase();
            data = new Vector(rawData.size());
            for (int i = 0; i < rawData.size(); i++)
                if (getStringValueAt(rawData, i, displayColumnIdx).toLowerCase().startsWith(filterLC))
                    data.add(rawData.get(i));
        }
        sort();
    }

    /** Sort the data based on the current comparator and display. */
    public void sort()
    {
        // Sort the data
        Comparator comparator = getComparator(sortCol, sortAsc);
        // A null comparator keeps rows in loaded or filtered order.
        if (comparator != null)
            Collections.sort(data, comparator);
        // An event with no row range tells the table that every row may have changed.
        table.tableChanged(new TableModelEvent(this));
        table.repaint();
    }

    /** The object for the table row. */
    public Object getObject(int tableRowIdx)
    {
        // Returns null for an index outside 0..getRowCount()-1.
        Object obj = null;
        if ((tableRowIdx >= 0) && (tableRowIdx < getRowCount()))
            obj = data.get(tableRowIdx);
        return obj;
    }

    /** Returns a default name for the column. */
    public String getColumnName(int columnIndex)
    {
        // Indexes past the names get an empty header.
        if (columnIndex < columnNames.length)
            return columnNames[columnIndex];
        else
            return "";
    }

    /** Get the names of the the columns. */
    public abstract String[] getColumnNames();

    /** Returns the raw (unfiltered) data. */
    public abstract Vector loadRawData();

    /** Return a comparator that decides with order to put the values in. */
    public abstract Comparator getComparator(int collumn, boolean ascending);
}
