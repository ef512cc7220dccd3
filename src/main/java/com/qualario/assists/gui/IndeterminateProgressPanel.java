/*
 * Shows one shared notification panel, holding a message and an indeterminate progress bar,
 * centred on the glass pane of a JFrame or JDialog. displayMessage creates the single static
 * instance and, when asked to wait, starts a thread that sleeps and then queues showNow on the
 * event thread. hideMessage takes the panel off the glass pane and clears both instance and
 * thread. Because the queued display checks that its thread is still the current one, a hide that
 * arrives during the delay cancels it. The static methods and the queued check all lock on the
 * class, so they never interleave.
 */
package com.qualario.assists.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Window;

import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

public class IndeterminateProgressPanel
    extends JPanel
    implements Runnable
{
    // Class variables
      /** Attributes */
    protected static int millisBeforeDisplay;
    protected static IndeterminateProgressPanel instance;
    protected static Thread thread;
    private JProgressBar messagePB;
    private JScrollPane messageSP;
    private JTextArea messageTA;
    private Window parent;

    /** Create a new IndeterminateProgressPanel object. */
    protected IndeterminateProgressPanel(Window parent)
    {
        this.parent = parent;
        initComponents();
    }

    /** Set up components */
    private void initComponents()
    {
        messageSP = new JScrollPane();
        messageTA = new JTextArea();
        messagePB = new JProgressBar();
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        setBackground(new Color(255, 255, 255));
        setBorder(new TitledBorder(null, "Notification...", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Lucida Grande", Font.PLAIN, 13), new Color(51, 51, 255)));
        messageSP.setPreferredSize(new Dimension(288, 72));
        messageSP.setOpaque(false);
        messageSP.getViewport().setOpaque(false);
        messageTA.setEditable(false);
        messageTA.setLineWrap(true);
        messageTA.setWrapStyleWord(true);
        messageTA.setDoubleBuffered(true);
        messageTA.setDebugGraphicsOptions(-1);
        messageTA.setOpaque(false);
        messageSP.setViewportView(messageTA);
        add(messageSP);
        messagePB.setBackground(new Color(255, 255, 255));
        messagePB.setIndeterminate(true);
        add(messagePB);
    }

    /** Run the thread that display the pane */
    public void run()
    {
        try
        {
            // Waits millisBeforeDisplay (1000 ms). If hideMessage ran meanwhile, this thread is no
            // longer the current one and nothing is shown.
            Thread.sleep(millisBeforeDisplay);
            // The thread is captured here because the Runnable below runs on the event thread,
            // where currentThread is no longer this one.
            final Thread self = Thread.currentThread();
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    // Locking on the class is the same lock the static synchronized methods hold,
                    // so checking thread and showing cannot overlap a hideMessage call.
                    synchronized (IndeterminateProgressPanel.class)
                    {
                        if (thread == self)
                        {
                            showNow();
                            // Clearing thread after showing ends this delayed display; later
                            // displayMessage calls on the live instance only replace its text.
                            thread = null;
                        }
                    }
                }
            });
        }
        catch (InterruptedException ex)
        {
        }
    }

    /** Show the panel now */
    protected static synchronized void showNow()
    {
        // Find the glass pane, which should be a JPanel
        Component glassPane = null;
        // A parent that is neither a JFrame nor a JDialog leaves glassPane null, and nothing is
        // shown.
        if (instance != null)
            if (instance.parent instanceof JFrame)
                glassPane = ((JFrame) instance.parent).getGlassPane();
            else if (instance.parent instanceof JDialog)
                glassPane = ((JDialog) instance.parent).getGlassPane();
        if ((glassPane != null) && (glassPane instanceof JPanel))
        {
            ((JPanel) glassPane).setLayout(null);
            ((JPanel) glassPane).add(instance);
            instance.setSize(288, 100);
            // The panel is centred on the parent: an 800 by 600 parent with the 288 by 100 panel
            // gives a location of (256, 250).
            instance.setLocation((instance.parent.getWidth() - instance.getWidth()) / 2, (instance.parent.getHeight() - instance.getHeight()) / 2);

            // Specifically validate the component
            instance.validate();
            instance.setVisible(true);
            ((JPanel) glassPane).setVisible(true);
        }
    }

    /** Display the message. */
    public static synchronized void displayMessage(Window parent, String message)
    {
        displayMessage(parent, message, true);
    }

    /** Display the message. */
    public static synchronized void displayMessage(Window parent, String message, boolean wait)
    {
        // Only the first call creates the panel. With wait false no thread starts, so the panel
        // stays hidden until showNow is called.
        if (instance == null)
        {
            instance = new IndeterminateProgressPanel(parent);
            instance.messageTA.setText(message);
            // Display the message after millisBeforeDisplay ms to prevent flash
            if (wait && (thread == null))
            {
                thread = new Thread(instance);
                thread.start();
            }
        }
        else
            instance.messageTA.setText(message);
    }

    /** Hide the message. */
    public static synchronized void hideMessage()
    {
        // Remove the panel from the glass pane
        if (instance != null)
        {
            instance.setVisible(false);
            // Find the glass pane
            Component glassPane = null;
            if (instance != null)
                if (instance.parent instanceof JFrame)
                    glassPane = ((JFrame) instance.parent).getGlassPane();
                else if (instance.parent instanceof JDialog)
                    glassPane = ((JDialog) instance.parent).getGlassPane();
            if (glassPane instanceof JPanel)
            {
                ((JPanel)glassPane).remove(instance);
                ((JPanel)glassPane).setVisible(false);
            }
        }
        // Nulling thread makes a pending delayed display fail its thread check, and nulling
        // instance lets the next displayMessage build a fresh panel.
        instance = null;
        thread = null;
    }

    /** Determine if the progress panel is visible */
    public static boolean progressVisible()
    {
        return instance != null;
    }

    static
    {
        millisBeforeDisplay = 1000;
        instance = null;
        thread = null;
    }
}
