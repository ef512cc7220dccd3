/*
 * Shows a modal dialog with a scrollable, read-only editor pane above up to two buttons, and
 * records which button closed it. The pane shows either literal text or a page loaded from a
 * location string. The constructor builds the widgets through initComponents, applies the caller's
 * labels and default button, installs a focus policy limited to the buttons, and then shows the
 * dialog. Because the dialog is modal, the constructor returns only after it closes, so getAnswer
 * is read afterwards.
 */
package com.qualario.assists.util;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FocusTraversalPolicy;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class ScrollMessage extends JDialog {
    public ScrollMessage(String message,  String dialogTitle,
                         String[] options, int defaultBtn,
                         boolean hasCancelBtn, boolean url) {
        // No owner frame; the second argument makes the dialog modal.
        super((Frame)null, true);
        initComponents();
		// initComponents has already added glue, Cancel, a 12-pixel gap and OK, so this strut pads
		// the right edge after OK.
		buttonPnl.add(Box.createHorizontalStrut(20));
		if (url) {
			try {
				// When url is true the message is loaded as a page location; a load failure is
				// only printed, leaving the pane empty.
				messageEP.setPage(message);
			}
			catch (Exception e) {System.err.println(e);}
		}
		else {
			messageEP.setText(message);
		}
		setTitle(dialogTitle);
		if (options !=null) {
			// With two or more options only the first two are used: the first labels OK and the
			// second labels Cancel. defaultBtn 0 or 1 picks the default, and any other value
			// leaves none.
			if (options.length>1) {
				okBtn.setText(options[0]);
				cancelBtn.setText(options[1]);
				if (defaultBtn ==0) {
					defaultComponent = okBtn;
				}
				else if (defaultBtn ==1) {
					defaultComponent = cancelBtn;
				}
			}
			else if (options.length>0) {
				// A single option labels one button and hides the other; with hasCancelBtn the
				// lone button answers false, otherwise true.
				if (hasCancelBtn) {
					cancelBtn.setText(options[0]);
					defaultComponent = cancelBtn;
					okBtn.setVisible(false);
				}
				else {
					okBtn.setText(options[0]);
					defaultComponent = okBtn;
					cancelBtn.setVisible(false);
				}
			}
			// When options is null both buttons keep the labels OK and Cancel, and no default is
			// chosen.
			if (defaultComponent != null) {
				defaultComponent.setSelected(true);
				defaultComponent.requestFocus();
			}
		}
		setFocusTraversalPolicy(new ScrollMessageTraversalPolicy());
        Utility.centerComponent(this);

		// Called last because a modal dialog does not return from here until a button or the
		// window close hides it.
		setVisible(true);
    }



    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        messageSP = new JScrollPane();
        messageEP = new JEditorPane();
        buttonPnl = new JPanel();
        cancelBtn = new JButton();
        okBtn = new JButton();

        getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.Y_AXIS));

        setModal(true);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent evt) {
				closeDialog(evt);
			}
		});

        messageEP.setEditable(false);
		messageEP.setDragEnabled(false);
		messageEP.setFocusCycleRoot(false);
		// The pane takes no focus, so keyboard focus stays on the buttons the traversal policy
		// handles.
		messageEP.setFocusable(false);
		messageEP.setMaximumSize(new Dimension(800, 600));
		messageEP.setMinimumSize(new Dimension(250, 150));
		messageEP.setPreferredSize(new Dimension(450, 300));
		messageEP.setRequestFocusEnabled(false);
		messageSP.setViewportView(messageEP);

		getContentPane().add(messageSP);

		buttonPnl.setLayout(new BoxLayout(buttonPnl, BoxLayout.X_AXIS));

		cancelBtn.setText("Cancel");
		buttonPnl.add(Box.createHorizontalGlue());
		cancelBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				cancelBtnActionPerformed(evt);
			}
		});
		cancelBtn.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent evt) {
				cancelBtnKeyReleased(evt);
			}
		});
		buttonPnl.add(cancelBtn);
		buttonPnl.add(Box.createHorizontalStrut(12));

		okBtn.setText("OK");
		okBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				okBtnActionPerformed(evt);
			}
		});
		okBtn.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent evt) {
				okBtnKeyReleased(evt);
			}
		});
		buttonPnl.add(okBtn);

		getContentPane().add(buttonPnl);

		pack();
	}

    private void okBtnKeyReleased(KeyEvent evt) {
		int key = evt.getKeyCode();
		// Releasing Enter or Space on a focused button acts like a click; null is passed because
		// the action handler ignores its event.
		if (key == KeyEvent.VK_ENTER || key   == 13
				|| key    == KeyEvent.VK_SPACE) {
			okBtnActionPerformed(null);
		}
	}

    private void cancelBtnKeyReleased(KeyEvent evt) {
        int key = evt.getKeyCode();
        if (key == KeyEvent.VK_ENTER || key  == 13
                || key     == KeyEvent.VK_SPACE) {
            cancelBtnActionPerformed(null);
        }
    }

    private void okBtnActionPerformed(ActionEvent evt) {
        // Set before dispose so getAnswer reports the choice once the constructor returns.
        answer = true;
        setVisible(false);
        dispose();
    }

    private void cancelBtnActionPerformed(ActionEvent evt) {
        answer = false;
        setVisible(false);
        dispose();
    }

    /** Closes the dialog */
    private void closeDialog(WindowEvent evt) {
        // Closing the window counts as Cancel, so answer becomes false.
        cancelBtnActionPerformed(null);
    }

    private JPanel buttonPnl;
    private JButton cancelBtn;
    private JEditorPane messageEP;
    private JScrollPane messageSP;
    private JButton okBtn;

    public static void main(String args[]) {
    }

    public boolean getAnswer() {
        return answer;
    }

    /** True if user clicks OK, false if user clicks Cancel or clicks
     * on the 'X' on the top right corner of this dialog.
     */
    protected boolean answer = false;

    /**
     * Button that gets focus first; null when options is null or defaultBtn matches neither
     * button.
     */
    JButton defaultComponent = null;

    /**
     * Keeps keyboard focus cycling between the visible buttons.
     */
    class ScrollMessageTraversalPolicy extends java.awt.FocusTraversalPolicy {

        public ScrollMessageTraversalPolicy() {
        }

        @Override
        public Component getComponentAfter(Container container, Component component) {
            // Focus alternates between the two buttons while both are visible. With one hidden,
            // the visible one keeps focus, and any other component passes focus to the default
            // button.
            if (component == okBtn && cancelBtn.isVisible()) {
                return cancelBtn;
            } else if (component == cancelBtn && okBtn.isVisible()) {
                return okBtn;
            } else if (component == cancelBtn || component == okBtn) {
                return component;
            }
            return ScrollMessage.this.defaultComponent;
        }

        @Override
        public Component getComponentBefore(Container container, Component component) {
            return getComponentAfter(container, component);
        }

        @Override
        public Component getDefaultComponent(Container container) {
            return ScrollMessage.this.defaultComponent;
        }

        @Override
        public Component getFirstComponent(Container container) {
            return ScrollMessage.this.defaultComponent;
        }

        @Override
        public Component getLastComponent(Container container) {
            // The last component is OK unless OK was hidden for a single Cancel-style option.
            if (okBtn.isVisible()) {
                return okBtn;
            } else {
                return cancelBtn;
            }
        }
    }
}
