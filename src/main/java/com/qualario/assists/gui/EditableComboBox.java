package com.qualario.assists.gui;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.ComboBoxEditor;
import javax.swing.JComboBox;
import javax.swing.JTextField;

/**
 * Editable combo box that auto-completes typed text against its items
 * and uses the up/down arrow keys to move through the list.
 */
public class EditableComboBox extends JComboBox implements KeyListener, FocusListener 
{
  // member variables
  private boolean ignoreCase = false;
  private boolean ingnoreLeadingZeros = false;
  private boolean isYear = false;
  private boolean allowNumericOnly = false;
  /**
   * 0 means no length limit.
   */
  private int maxLen = 0;
  public EditableComboBox()
  {
    init(false);
  }
  public EditableComboBox(boolean ignoreCase)
  {
    init(ignoreCase);
  }
  public void setIgnoreLeadingZeros(boolean ingnoreLeadingZeros)
  {
  	this.ingnoreLeadingZeros = ingnoreLeadingZeros;
  }
  public void setIsFourDigitYear(boolean isYear)
  {
  	this.isYear = isYear;
  	// Leading zeros are kept for years so that "05" stays two digits and focusLost can expand it.
  	if(isYear)
  		setIgnoreLeadingZeros(false);
  }
  public void setAllowNumericOnly(boolean allowNumericOnly)
  {
  	this.allowNumericOnly = allowNumericOnly;
  }
  public void setMaxLength(int maxLen)
  {
  	this.maxLen = maxLen;
  }
  protected void init(boolean ignoreCase)
  {
    // determine case sensitivity
    this.ignoreCase = ignoreCase;
    // register listeners
    getEditor().getEditorComponent().addKeyListener(this);
    getEditor().getEditorComponent().addFocusListener(this);
    // Moves the key and focus listeners to any replacement editor; otherwise completion would stop
    // working after an editor change.
    this.addPropertyChangeListener("editor", new PropertyChangeListener(){
		public void propertyChange(PropertyChangeEvent evt)
		{
			ComboBoxEditor oldEditor = (ComboBoxEditor)evt.getOldValue();
			if(oldEditor!=null)
			{
				oldEditor.getEditorComponent().removeKeyListener(EditableComboBox.this);
				oldEditor.getEditorComponent().removeFocusListener(EditableComboBox.this);
			}
			ComboBoxEditor newEditor = (ComboBoxEditor)evt.getNewValue();
			if(newEditor!=null)
			{
				newEditor.getEditorComponent().addKeyListener(EditableComboBox.this);
				newEditor.getEditorComponent().addFocusListener(EditableComboBox.this);
			}
		}
    });
  }
	protected void setListeners(ComboBoxEditor editor)
	{
	}

  /**
   * Editor text after the keyReleased cleanup, not the selected item.
   */
  protected String text = "";
  public String getText()
  {
  	return text;
  }
  /**
   * Handles up and down keys for navigating through the combo box.
   * 
   * @param	evt	The KeyEvent that occurred.
   */
  public void keyPressed(KeyEvent evt)
  {
    if (evt.getKeyCode() == KeyEvent.VK_DOWN)
    {
      // down arrow
      int selectedRow = getSelectedIndex();
      if (selectedRow < getItemCount() - 1)
        setSelectedIndex(selectedRow + 1);
      // Consumed so the combo box's own key handling does not also move the selection.
      evt.consume();
    }
    else if (evt.getKeyCode() == KeyEvent.VK_UP)
    {
      // up arrow
      int selectedRow = getSelectedIndex();
      if (selectedRow > 0)
        setSelectedIndex(selectedRow - 1);
      evt.consume();
    }
  }
  
  /**
   * Does nothing.
   * 
   * @param	evt	The KeyEvent that occurred.
   */
  public void keyTyped(KeyEvent evt){}
  
  /**
   * Finds any elements that partially match what has been typed.
   * 
   * @param	evt	The KeyEvent that occurred.
   */
  public void keyReleased(KeyEvent evt)
  {
  	if(!(evt.getSource() instanceof JTextField))
  		return;
  	JTextField tf = (JTextField)evt.getSource();
  	String str = tf.getText();
  	if(allowNumericOnly)
  	{
  		// Cleanup order is: strip non-digits, then leading spaces, then leading zeros, then
  		// truncate. With zeros ignored, "007" becomes "7", and "0" becomes empty.
  		str = str.replaceAll("[^0-9]+","");
  		tf.setText(str);
  	}//if(allowNumericOnly)
  	while(str.startsWith(" "))
  	{
  		str = str.substring(1);
  		tf.setText(str);
  	}
    while(ingnoreLeadingZeros && str.startsWith("0"))
  	{
  		str = str.substring(1);
  		tf.setText(str);
  	}
    if(maxLen>0 && str.length()>maxLen)
  	{
  		str = str.substring(0, maxLen);
  		tf.setText(str);
  	}
  	text = str;
    // Empty text returns before the action event is fired.
    if(str.length() < 1)
      return;
    int pos = tf.getCaretPosition();
    char ch = evt.getKeyChar();
    
    // compare current input with elements in list
    int i;
    // The first item that starts with the text wins. Typing "3" into a list of 1 to 31 picks "3",
    // not "30".
    if (ignoreCase) // ignore case
    {
      str = str.toLowerCase();
      for (i = 0; i < getItemCount(); i++)
      {
        String item = getItemAt(i).toString().toLowerCase();
        if (item.startsWith(str))
          break;
      }
    }
    else // don't ignore case
    {
      for (i = 0; i < getItemCount(); i++)
      {
        String item = getItemAt(i).toString();
        if (item.startsWith(str))
          break;
      }
    }

    // get pattern that matched
    if (ch != KeyEvent.CHAR_UNDEFINED && !Character.isISOControl(ch) && i < getItemCount())
    {
      String item = getItemAt(i).toString();
      tf.setText(item);
      setSelectedIndex(i);
      tf.setCaretPosition(item.length());
      // Selects the completed tail from the original caret position, so the next key typed
      // replaces it.
      tf.moveCaretPosition(pos > item.length() ? item.length() : pos);
    }

    // fire action event for text change
    fireActionEvent();
  }
  
  /**
   * Selects the editor text once the editor has gained focus.
   * 
   * @param	evt	FocusEvent that occurred.
   */
  public void focusGained(FocusEvent evt)
  {
    ((JTextField)(evt.getSource())).selectAll();
  }

  /**
   * Expands a two-digit year to four digits once the editor has lost focus.
   * 
   * @param	evt	FocusEvent that occurred.
   */
  public void focusLost(FocusEvent evt)
  {
  	if(isYear && ((JTextField)evt.getSource()).getText().length()==2)
  	{
  		int y=-1;
  		try{
  			y = Integer.parseInt(((JTextField)evt.getSource()).getText());
  		}catch(NumberFormatException nfe){}
  		if(y>-1)
  		{
  			// Two-digit pivot: "29" becomes 2029 and "30" becomes 1930.
  			y += y<30 ? 2000 : 1900;
  			JTextField tf = (JTextField)evt.getSource();
  			tf.setText(y+"");
  			// Reruns the cleanup and fires the action event for the new text. The char 0 leaves
  			// the list selection unchanged.
  			keyReleased(new KeyEvent(tf,0,0,0,KeyEvent.KEY_RELEASED,(char)0));
  		}//if(y>-1)
  	}
  }
}
