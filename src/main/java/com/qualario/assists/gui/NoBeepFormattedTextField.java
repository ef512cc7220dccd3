package com.qualario.assists.gui;

/**
 * A formatted text field that does not beep if an entered value is invalid.
 */
public class NoBeepFormattedTextField
    extends javax.swing.JFormattedTextField
{

  public NoBeepFormattedTextField()
  {
    super();
  }

  public NoBeepFormattedTextField(javax.swing.text.DefaultFormatter formatter)
  {
    super(formatter);
  }

  /**
   * An empty body stops the beep JFormattedTextField gives on an invalid edit.
   */
  @Override
  protected void invalidEdit()
  {
    // Do nothing.
  }

}
