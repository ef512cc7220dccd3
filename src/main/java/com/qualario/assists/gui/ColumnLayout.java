package com.qualario.assists.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Lays the components out in columns, filling each column top to bottom with rowsPerColumn
 * components before starting the next one. Every cell has the size of the largest preferred size.
 */
public class ColumnLayout implements LayoutManager {

  private int hgap;
  private int vgap;
  private int hmargin;
  private int vmargin;
  private int rowsPerColumn;

  /**
   * @param hgap          space between columns
   * @param vgap          space between rows
   * @param hmargin       space left and right of the grid
   * @param vmargin       space above and below the grid
   * @param rowsPerColumn components in each column
   */
  public ColumnLayout(int hgap, int vgap, int hmargin, int vmargin, int rowsPerColumn) {
    this.hgap = hgap;
    this.vgap = vgap;
    this.hmargin = hmargin;
    this.vmargin = vmargin;
    this.rowsPerColumn = Math.max(1, rowsPerColumn);
  }

  public void addLayoutComponent(String name, Component comp) {
  }

  public void removeLayoutComponent(Component comp) {
  }

  private Dimension cellSize(Container parent, boolean preferred) {
    Dimension cell = new Dimension(0, 0);
    for (int i = 0; i < parent.getComponentCount(); i++) {
      Dimension d = preferred ? parent.getComponent(i).getPreferredSize() : parent.getComponent(i).getMinimumSize();
      cell.width = Math.max(cell.width, d.width);
      cell.height = Math.max(cell.height, d.height);
    }
    return cell;
  }

  private Dimension layoutSize(Container parent, boolean preferred) {
    synchronized (parent.getTreeLock()) {
      int n = parent.getComponentCount();
      Dimension cell = cellSize(parent, preferred);
      int cols = (n + rowsPerColumn - 1) / rowsPerColumn;
      int rows = Math.min(n, rowsPerColumn);
      Insets in = parent.getInsets();
      int w = in.left + in.right + 2 * hmargin + cols * cell.width + Math.max(0, cols - 1) * hgap;
      int h = in.top + in.bottom + 2 * vmargin + rows * cell.height + Math.max(0, rows - 1) * vgap;
      return new Dimension(w, h);
    }
  }

  public Dimension preferredLayoutSize(Container parent) {
    return layoutSize(parent, true);
  }

  public Dimension minimumLayoutSize(Container parent) {
    return layoutSize(parent, false);
  }

  public void layoutContainer(Container parent) {
    synchronized (parent.getTreeLock()) {
      Dimension cell = cellSize(parent, true);
      Insets in = parent.getInsets();
      for (int i = 0; i < parent.getComponentCount(); i++) {
        int col = i / rowsPerColumn;
        int row = i % rowsPerColumn;
        int x = in.left + hmargin + col * (cell.width + hgap);
        int y = in.top + vmargin + row * (cell.height + vgap);
        parent.getComponent(i).setBounds(x, y, cell.width, cell.height);
      }
    }
  }
}
