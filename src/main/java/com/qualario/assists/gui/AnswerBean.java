package com.qualario.assists.gui;

import com.qualario.assists.gui.mli.MLIApplication;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.text.ParseException;

import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/** The AnswerBean class contains a JLabel and a JTextField used to display
 * a question index and answer.  This bean is used as a single row when
 * multiple questions are presented on the screen.
 */
public class AnswerBean
    extends JPanel {
  public AnswerBean() {
    this(0, "");
  }

  public AnswerBean(int question0, String answer0) {
    question = question0;
    initComponents();
    setAnswer(answer0);
  }

  private void initComponents() {//GEN-BEGIN:initComponents
    questionLbl = new JLabel();
    answerTF = new AnswerField();

    setLayout(new GridLayout(1, 2));

    setOpaque(false);
    // The bean listens to its own events. setQuestion and setAnswer only fire property changes,
    // and this handler is what updates the label and the text field.
    addPropertyChangeListener(new PropertyChangeListener() {
      public void propertyChange(PropertyChangeEvent evt) {
        formPropertyChange(evt);
      }
    });

    questionLbl.setFont(getFont());
    questionLbl.setHorizontalAlignment(SwingConstants.RIGHT);
    questionLbl.setText(String.valueOf(question));
    questionLbl.setFocusable(false);
    add(questionLbl);

    // The red background and the "answer" text are temporary. paint resets the background every
    // time, and setAnswer replaces the text.
    answerTF.setBackground(Color.red);
    answerTF.setColumns(2);
    answerTF.setText("answer");
    answerTF.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        answerTFActionPerformed(evt);
      }
    });
    answerTF.addKeyListener(new KeyAdapter() {
      public void keyReleased(KeyEvent evt) {
        answerTFKeyReleased(evt);
      }
    });

    add(answerTF);
  }//GEN-END:initComponents

  private void answerTFActionPerformed(ActionEvent evt) {//GEN-FIRST:event_answerTFActionPerformed
  }//GEN-LAST:event_answerTFActionPerformed

  private void answerTFKeyReleased(KeyEvent evt) {
    char c = Character.toLowerCase(evt.getKeyChar());
    String tfAnswer = answerTF.getText().toLowerCase();

    // Move to the next field once a valid answer key has been entered
    if ( (tfAnswer.length() > 0) &&
        (tfAnswer.charAt(0) == c) &&
        ( (c == '0') || (c == '1') || (c == '2') || (c == '3') ||
         (c == '4') || (c == 'x') || (c == 'a') || (c == 'b') ||
         (c == 'c') || (c == 'd'))
        ) {
      // The next component comes from the enclosing focus cycle's traversal policy. If it returns
      // null, focus stays where it is.
      Component nextComp =
          getFocusCycleRootAncestor().getFocusTraversalPolicy().
          getComponentAfter(getFocusCycleRootAncestor(), answerTF);
      if (nextComp != null) {
        nextComp.requestFocus();
      }
    }
  }

  private void formPropertyChange(PropertyChangeEvent evt) {//GEN-FIRST:event_formPropertyChange

    // The casts rely on "question" carrying an Integer and "answer" a String, which is what
    // setQuestion and setAnswer fire.
    if ("question".equals(evt.getPropertyName())) {
      questionLbl.setText(
          ( (Integer) evt.getNewValue()).toString());
    }
    else if ("answer".equals(evt.getPropertyName())) {
      answerTF.setText( (String) evt.getNewValue());
    }
  }//GEN-LAST:event_formPropertyChange

  /** Adds a PropertyChangeListener to this AnswerBean instance.
   *  @param listener0 A PropertyChangeListener to be added to this
   *   AnswerBean instance.
   */
  public void addPropertyChangeListener(PropertyChangeListener listener0) {
    propertyChangeSupport.addPropertyChangeListener(listener0);
  }

  /** Removes a PropertyChangeListener from this AnswerBean instance.
   *  @param listener0 A PropertyChangeListener to be removed from
   *   this AnswerBean instance.
   */
  public void removePropertyChangeListener(PropertyChangeListener listener0) {
    propertyChangeSupport.removePropertyChangeListener(listener0);
  }

  /** Gets the question index for this AnswerBean instance.
   *  @return The question index for this AnswerBean instance.
   */
  public int getQuestion() {
    return question;
  }

  /** Sets the question index for this AnswerBean instance.
   *  @param question0 The question index to store for this
   *   AnswerBean instance.
   */
  public void setQuestion(int question0) {
    int oldQuestion = question;
    question = question0;
    propertyChangeSupport.firePropertyChange("question",
                                             new Integer(oldQuestion),
                                             new Integer(question0));
  }

  /** Gets the answer for this AnswerBean instance.
   * @return The answer for this AnswerBean instance.
   */
  public String getAnswer() {
    return answerTF.getText();
  }

  /** Sets the answer for this AnswerBean instance.
   *  @param answer0 The answer to store for this AnswerBean instance.
   */
  public void setAnswer(String answer0) {
    // The field changes only through formPropertyChange. PropertyChangeSupport fires nothing when
    // the old and new values are equal and non-null, and in that case the text is already right.
    String oldAnswer = getAnswer();
    propertyChangeSupport.firePropertyChange("answer",
                                             oldAnswer,
                                             answer0);
  }

  public Component getFocusableComponent() {
    return answerTF;
  }

  /**
   * The panel itself never takes focus, so traversal lands on answerTF, which
   * getFocusableComponent exposes.
   */
  public boolean isFocusable() {

    return false;
  }

// Variables declaration - do not modify//GEN-BEGIN:variables
    private JFormattedTextField answerTF;
    private JLabel questionLbl;
// End of variables declaration//GEN-END:variables

  /** Stores the question number for this AnswerBean instance.
   */
  private int question;

  /** A helper class used to provide events for property changes in
   *  this bean.
   */
  private PropertyChangeSupport propertyChangeSupport =
      new PropertyChangeSupport(this);

  public static class AnswerFormatter
      extends RegexPatternFormatter {
    public AnswerFormatter() {
      // The pattern accepts empty text or a single character from 0-4, x, a-d in either case.
      // Other keystrokes are rejected outright, and overwrite mode replaces the one character
      // instead of appending.
      super("^[01234xabcdXABCD]{0,1}$", false);
      setAllowsInvalid(false);
      setOverwriteMode(true);
    }

    public Object stringToValue(String text) throws ParseException {
      if (text == null) {
        return null;
      }
      matcher.reset(text);
      if (!matcher.matches()) {
        throw new ParseException("does not match regex", 0);
      }
      // Digits 0-4 are shortcuts for the answers x, a, b, c and d
      if (text.length() == 1) {
        switch (text.charAt(0)) {
          case '0':
            text = "x";
            break;
          case '1':
            text = "a";
            break;
          case '2':
            text = "b";
            break;
          case '3':
            text = "c";
            break;
          case '4':
            text = "d";
            break;
        }
      }
      // Depending on translateToUppercase, typing "2" is stored as "B" or "b".
      if (translateToUppercase) {
        return super.stringToValue(text.toUpperCase());
      }
      else {
        return super.stringToValue(text.toLowerCase());
      }
    }
  }

  public class AnswerField
      extends JFormattedTextField {

    public AnswerField() {
      super(new AnswerFormatter());
    }

    /**
     * Empty on purpose, so rejected keystrokes give no error feedback such as a beep.
     */
    protected void invalidEdit() {
    }

    /**
     * Selecting all text on every focus change lets the next keystroke replace the existing
     * answer.
     */
    protected void processFocusEvent(FocusEvent e) {
      super.processFocusEvent(e);
      selectAll();
    }

    /**
     * The background is recomputed on each paint: white for a single x or a-d, yellow for empty
     * text or anything else.
     */
    public void paint(Graphics g) {
      if (getText().length() == 1) {
        switch (getText().charAt(0)) {
          case 'a':
          case 'b':
          case 'c':
          case 'd':
            setBackground(Color.WHITE);
            break;
          case 'x':
            setBackground(Color.WHITE);
            break;
          default:
            setBackground(MLIApplication.BACK_YELLOW);
        }
      }
      else {
        setBackground(MLIApplication.BACK_YELLOW);
      }
      super.paint(g);
    }

    public void update(Graphics g) {
      super.update(g);
    }
  }

}
