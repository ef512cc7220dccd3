/*
 * Shows a dialog of read-only text that callers can extend while it stays open. The constructor
 * builds, packs, centres and shows the dialog, so it is already visible when the constructor
 * returns. append and appendString add text at the end and scroll to the bottom. replaceLastLine
 * rewrites the final line, which suits progress messages. close only hides the dialog.
 */
package com.qualario.assists.gui;

import com.qualario.assists.util.Utility;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class ScrollingDialog extends JDialog {

  /**
   * Holds the whole text; each update rebuilds the full content through setText.
   */
  JTextArea out=null;
  JScrollPane sp=null;

  /**
   * Owned by Application.instance. The text area starts with the given text.
   */
  public ScrollingDialog(String title, String text) {
    super(Application.instance);
    setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

    Container cp = getContentPane();
    cp.setLayout(new GridLayout(1, 1));
    setTitle(title);
    JPanel topPnl = new JPanel();
    topPnl.setLayout(new BoxLayout(topPnl, BoxLayout.Y_AXIS));
    topPnl.setMinimumSize(new Dimension(460, 336));
    topPnl.setPreferredSize(new Dimension(460, 336));
    // The large maximum lets BoxLayout grow the text area when the dialog is resized.
    topPnl.setMaximumSize(new Dimension(2000, 2000));
    sp = new JScrollPane();
    sp.setMinimumSize(new Dimension(460, 300));
    sp.setPreferredSize(new Dimension(460, 300));
    sp.setMaximumSize(new Dimension(2000, 2000));
    out = new JTextArea(text);
    out.setOpaque(true);
    out.setEditable(false);
    out.setEnabled(true);
    out.setMargin(new Insets(5, 5, 5, 5));
    sp.setViewportView(out);
    topPnl.add(sp);
    JPanel okPnl = new JPanel();
    okPnl.setMinimumSize(new Dimension(460, 36));
    okPnl.setPreferredSize(new Dimension(460, 36));
    // The height is capped at 36, so only the scroll pane takes extra vertical space.
    okPnl.setMaximumSize(new Dimension(2000, 36));
    JButton okBtn = new JButton("OK");
    okBtn.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        close();
      }
    });
    okPnl.add(okBtn);
    topPnl.add(okPnl);
    cp.add(topPnl);

    this.pack();
    Utility.centerComponent(this);
    this.setVisible(true);
  }

  /**
   * Adds text with no newline; because the full text is copied, each call costs more as the
   * content grows.
   */
  public void appendString(String text) {
    out.setText(out.getText()+text);
    // Scroll to the bottom so the newest text stays in view.
    sp.getVerticalScrollBar().setValue(sp.getVerticalScrollBar().getMaximum()+1);
    sp.revalidate();
    sp.repaint();
  }

  /**
   * Adds the text as one line ending in '\n'.
   */
  public void append(String text) {
    appendString(text+'\n');
  }

  /**
   * Expects the text to end with '\n'. For "a\nb\n", the last '\n' is at 3, the search from 2
   * finds 1, and the text is cut to "a\n" before appending. With a single line "b\n" nothing is
   * found, so the new line is added after it.
   */
  public void replaceLastLine(String text) {
    String s=out.getText();
    int i=s.lastIndexOf("\n");
    if (i > -1) {
      i--;
      i=s.lastIndexOf("\n", i);
    }
    if (i > -1) {
      i++;
      s=s.substring(0, i);
    }
    out.setText(s+text+'\n');
    sp.revalidate();
    sp.repaint();
  }

  /**
   * Hides without disposing, so the same dialog can be shown again with setVisible.
   */
  public void close() {
    super.setVisible(false);
  }
}
