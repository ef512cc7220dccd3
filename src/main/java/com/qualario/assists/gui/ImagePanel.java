package com.qualario.assists.gui;

import javax.swing.JPanel;

/**
 * Base panel of the application's card panels (AppPanel and its subclasses).
 */
public class ImagePanel extends JPanel {

  public ImagePanel() {
    super();
  }
}
