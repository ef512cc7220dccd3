/*
 * Builds the answer-sheet processing screen: a card-layout panel holding one MainPnl, whose tabbed
 * pane shows the Load, Edit and History panels that a subclass supplies through the three abstract
 * factory methods. Switching tabs refreshes the newly selected panel, refresh() runs init on every
 * ChildPanel tab, and MainPnl passes okToLeave and updateControls down to the tabs.
 */
package com.melvivik.assists.framework.gui;

import com.qualario.assists.gui.AppPanel;
import com.qualario.assists.gui.Application;
import com.qualario.assists.gui.ChildPanel;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public abstract class ScanningPanel extends AppPanel {
    private MainPnl mainPnl;
    
    /** Creates new form ScanningPanel */
    public ScanningPanel() {
        initComponents();
    }
    
    /**
     * Called from the MainPnl constructor while this panel's own constructor is still running, so
     * an implementation runs before the subclass's field initialisers have run.
     */
    protected abstract ScanLoad getScanLoad();
    
    protected abstract ScanEdit getScanEdit();
    
    protected abstract ScanHistory getScanHistory();
    
    private void initComponents() {
        setLayout(new CardLayout());
        setBackground(Application.getColor("color_pnl"));
        setName("scanning_panel");

        mainPnl = new MainPnl();
        // The card is registered under the name set in the MainPnl constructor, "main_panel".
        add(mainPnl, mainPnl.getName());
    }
    
    public void refresh() {
        mainPnl.init();
    }
    
    public class MainPnl extends ChildPanel {
        private JTabbedPane tp = null;
        private ScanLoad scanLoad = null;
        private ScanEdit scanEdit = null;
        private ScanHistory scanHistory = null;
        
        public MainPnl() {
            this.setName("main_panel");
            setBackground(Application.getColor("color_pnl"));
            setLayout(new BorderLayout());
            
            // tabs
            tp = new JTabbedPane();
            tp.addChangeListener(new ChangeListener() {
                public void stateChanged(ChangeEvent e) {
                    java.awt.Component comp = tp.getSelectedComponent();
                    if (comp == scanLoad) {
                        scanLoad.refresh();
                    }
                    else if (comp == scanEdit) {
                        scanEdit.refresh();
                    }
                    else if (comp == scanHistory) {
                        scanHistory.refresh();
                    }
                }
            });
            
            // Each field is set before its tab is added so the change listener can match the
            // selected component against it; adding the first tab makes JTabbedPane select it and
            // fire the listener, which then calls scanLoad.refresh().
            scanLoad = getScanLoad();
            tp.add("Load", scanLoad);
            
            scanEdit = getScanEdit();
            tp.add("Edit", scanEdit);
            
            scanHistory = getScanHistory();
            tp.add("History", scanHistory);
            
            // title
            JPanel titlePnl = new JPanel();
            // A title strip with a fixed height of 40 pixels; the same size is used as the
            // preferred, minimum and maximum size.
            Dimension size = new Dimension(1000, 40);
            titlePnl.setPreferredSize(size);
            titlePnl.setMinimumSize(size);
            titlePnl.setMaximumSize(size);
            titlePnl.setBackground(Application.getColor("color_pnl"));
            titlePnl.setLayout(new BorderLayout());
            JLabel titleLbl = new JLabel("Process Answer Sheets");
            titleLbl.setFont(Application.getFont("font_h1"));
            titleLbl.setForeground(Application.getColor("color_h1"));
            titlePnl.add(titleLbl, BorderLayout.WEST);
            add(titlePnl, BorderLayout.NORTH);
            
            add(tp);
            
            setFocusCycleRoot(true);
        }
        
        /**
         * Only tabs that are ChildPanels are initialised; for the History tab this runs
         * ScanHistory.init, which deletes groups older than 30 days.
         */
        public void init() {
            java.awt.Component[] components = tp.getComponents();
            for(int i = 0; i < components.length; i++) {
                if(components[i] instanceof ChildPanel) {
                    ((ChildPanel)components[i]).init();
                }
            }

            tp.requestFocus();
        }

        public void reset() {
        }
        
        /**
         * Every tab is asked even after one refuses, so each gets its okToLeave call; any refusal,
         * including the parent's, makes the result false.
         */
        public boolean okToLeave() {
            boolean ok = super.okToLeave();
            java.awt.Component[] components = tp.getComponents();
            for(int i = 0; i < components.length; i++) {
                if(components[i] instanceof ChildPanel && !((ChildPanel)components[i]).okToLeave()) {
                    ok = false;
                }
            }
            return ok;
        }
        
        /**
         * All tabs are enabled or disabled together from Application.isAvailable(), and then each
         * ChildPanel tab updates its own controls.
         */
        public void updateControls() {
            boolean available = Application.isAvailable();
            
            for(int i = 0; i < tp.getTabCount(); i++) {
                tp.setEnabledAt(i, available);
            }
            
            java.awt.Component[] components = tp.getComponents();
            for(int i = 0; i < components.length; i++) {
                if(components[i] instanceof ChildPanel) {
                    ((ChildPanel)components[i]).updateControls();
                }
            }
        }
    }
}
