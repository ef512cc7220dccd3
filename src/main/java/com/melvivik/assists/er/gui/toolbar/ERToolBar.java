/*
 * Builds a fixed-size toolbar of icon buttons and routes each press to one method of the
 * ERToolBarCallback given at construction. The constructor checks the callback first, sets the
 * bar's look and then calls initComponents, which creates all seven buttons, gives each its icons,
 * tooltip, margins and listener, and adds them in order. The erOnly flag decides only whether
 * kmBtn is added. setAdminBtnVisible and setIcon later change buttons held in the fields, so they
 * act only on the set that initComponents built most recently.
 */
package com.melvivik.assists.er.gui.toolbar;

import com.qualario.assists.gui.util.ToolBar;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;

/**
 * Toolbar whose buttons each forward a press to one method of ERToolBarCallback.
 */
public class ERToolBar extends ToolBar
{
   /**
    * Each of these fields is reassigned on every initComponents call and points at the button of
    * the latest set, whether or not that button was added to the bar.
    */
   private JButton kmBtn = null;
   private JButton homeBtn = null;
   private JButton openBtn = null;
   private JButton saveBtn = null;
   private JButton adminBtn = null;
   private JButton exitBtn = null;
   private JButton helpBtn = null;

   /**
    * Read by the listeners when a button is pressed, not when the listeners are created.
    */
   private ERToolBarCallback toolBarCallback = null;


   /**
    * When erOnly is true the kmBtn button is built but never added. The callback must not be null.
    */
   public ERToolBar(Color filterColor, int percentageChange, ERToolBarCallback toolBarCallback, boolean erOnly)
   {
      super(filterColor, percentageChange);
      // The check runs before any button is built, so a null callback fails construction before
      // initComponents can wire listeners to it.
      setERToolBarCallback(toolBarCallback);

      setBackground(new Color(49, 101, 181));
      setBorder(null);
      setFloatable(false);
      // Fixed preferred size of 242x28.
      setPreferredSize(new Dimension(242, 28));

      // This runs last, once the callback field is set and the bar's look is fixed.
      initComponents(erOnly);
   }

   private void setERToolBarCallback(ERToolBarCallback toolBarCallback)
   {
      if (toolBarCallback == null)
      {
         throw new IllegalArgumentException("ERToolBar.setERToolBarCallback: toolBarCallBack cannot be null.");
      }

      this.toolBarCallback = toolBarCallback;
   }

   /**
    * Valid only after construction, because initComponents creates adminBtn.
    */
   public void setAdminBtnVisible(boolean visible)
   {
     // If initComponents has run more than once, only the newest admin button changes, and admin
     // buttons from earlier sets keep their visibility.
     adminBtn.setVisible(visible);
   }

   /**
    * Replaces the kmBtn icon in its normal and rollover states, and a null icon is ignored. When
    * erOnly is true kmBtn is not on the toolbar, so the change is not seen.
    */
   public void setIcon(ImageIcon icon)
   {
      if (icon != null)
      {
         // kmBtn is never null after construction, since initComponents creates it even when
         // erOnly is true, so this cannot fail for that reason.
         kmBtn.setIcon(icon);
         kmBtn.setRolloverIcon(icon);
         kmBtn.setRolloverSelectedIcon(icon);
      }
   }

   /**
    * Each call creates a new set of buttons and adds them again. The fields then refer only to the
    * latest set.
    */
   public void initComponents(boolean erOnly)
   {
      // All seven buttons are created up front, before the erOnly test, which is why kmBtn exists
      // even when it is never shown.
      kmBtn = new JButton();
      homeBtn = new JButton();
      openBtn = new JButton();
      saveBtn = new JButton();
      adminBtn = new JButton();
      exitBtn = new JButton();
      helpBtn = new JButton();


      // Buttons appear left to right in the order of their add calls.
      if (!erOnly)
      {
         kmBtn.setBackground(new Color(142, 192, 241));
         // The leading slash makes getResource look from the classpath root. A missing image makes
         // getResource return null, and building an ImageIcon from a null URL throws, so every
         // listed image must be present for the toolbar to build.
         kmBtn.setIcon(new ImageIcon(getClass().getResource("/com/qualario/assists/gui/keymath/graphics/KM3_ASSIST_16.gif")));
         kmBtn.setToolTipText("KeyMaths-3 Home");
         kmBtn.setBorderPainted(false);
         kmBtn.setContentAreaFilled(false);
         // kmBtn and homeBtn use a left margin of 10, the other buttons 5.
         kmBtn.setMargin(new Insets(0, 10, 0, 5));
         // Every button gets the same 23x23 minimum size.
         kmBtn.setMinimumSize(new Dimension(23, 23));
         // Normal and rollover use the same image, so kmBtn shows no hover change. The other
         // buttons switch to their _r image on hover.
         kmBtn.setRolloverIcon(new ImageIcon(getClass().getResource("/com/qualario/assists/gui/keymath/graphics/KM3_ASSIST_16.gif")));
         kmBtn.setRolloverSelectedIcon(new ImageIcon(getClass().getResource("/com/qualario/assists/gui/keymath/graphics/KM3_ASSIST_16.gif")));
         kmBtn.addActionListener(new ActionListener()
         {
            public void actionPerformed(ActionEvent evt)
            {
               // Every button routes only through toolBarCallback, which is set before
               // initComponents and never null.
               toolBarCallback.parentAppBtnCallback();
            }
         });
         add(kmBtn);
      }

      // From here on, each button is built and added whatever the value of erOnly, so five buttons
      // always appear, and a sixth when erOnly is false.
      homeBtn.setBackground(new Color(142, 192, 241));
      homeBtn.setIcon(new ImageIcon(getClass().getResource("/com/qualario/assists/gui/graphics/home.png")));
      homeBtn.setToolTipText("Home");
      homeBtn.setBorderPainted(false);
      homeBtn.setContentAreaFilled(false);
      homeBtn.setMargin(new Insets(0, 10, 0, 5));
      homeBtn.setMinimumSize(new Dimension(23, 23));
      homeBtn.setRolloverIcon(new ImageIcon(getClass().getResource("/com/qualario/assists/gui/graphics/home_r.png")));
      homeBtn.setRolloverSelectedIcon(new ImageIcon(getClass().getResource("/com/qualario/assists/gui/graphics/home_r.png")));
      homeBtn.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent evt)
         {
            toolBarCallback.homeBtnCallback();
         }
      });
      add(homeBtn);

      openBtn.setBackground(new Color(142, 192, 241));
      openBtn.setIcon(new ImageIcon(getClass().getResource("/com/melvivik/assists/er/gui/graphics/OpenUserSelections.png")));
      openBtn.setToolTipText("Open User Selections");
      openBtn.setBorderPainted(false);
      openBtn.setContentAreaFilled(false);
      openBtn.setMargin(new Insets(0, 5, 0, 5));
      openBtn.setMinimumSize(new Dimension(23, 23));
      openBtn.setRolloverIcon(new ImageIcon(getClass().getResource("/com/melvivik/assists/er/gui/graphics/OpenUserSelections_r.png")));
      openBtn.setRolloverSelectedIcon(new ImageIcon(getClass().getResource("/com/melvivik/assists/er/gui/graphics/OpenUserSelections_r.png")));
      // Each anonymous listener calls exactly one callback method and does nothing else, so the
      // toolbar keeps no state about what a press did.
      openBtn.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent evt)
         {
            toolBarCallback.openBtnCallback();
         }
      });
      add(openBtn);

      saveBtn.setBackground(new Color(142, 192, 241));
      saveBtn.setIcon(new ImageIcon(getClass().getResource("/com/melvivik/assists/er/gui/graphics/AddUserSelections.png")));
      saveBtn.setToolTipText("Save User Selections");
      saveBtn.setBorderPainted(false);
      saveBtn.setContentAreaFilled(false);
      saveBtn.setMargin(new Insets(0, 5, 0, 5));
      saveBtn.setMinimumSize(new Dimension(23, 23));
      saveBtn.setRolloverIcon(new ImageIcon(getClass().getResource("/com/melvivik/assists/er/gui/graphics/AddUserSelections_r.png")));
      saveBtn.setRolloverSelectedIcon(new ImageIcon(getClass().getResource("/com/melvivik/assists/er/gui/graphics/AddUserSelections_r.png")));
      saveBtn.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent evt)
         {
            toolBarCallback.saveBtnCallback();
         }
      });
      add(saveBtn);



      // adminBtn is always added. Hiding it is left to setAdminBtnVisible, and it starts out
      // visible.
      adminBtn.setBackground(new Color(142, 192, 241));
      adminBtn.setIcon(new ImageIcon(getClass().getResource("/com/qualario/assists/gui/graphics/toolbar/adminSetup.png")));
      adminBtn.setToolTipText("Administration Setup");
      adminBtn.setBorderPainted(false);
      adminBtn.setContentAreaFilled(false);
      adminBtn.setMargin(new Insets(0, 5, 0, 5));
      adminBtn.setMinimumSize(new Dimension(23, 23));
      adminBtn.setRolloverIcon(new ImageIcon(getClass().getResource("/com/qualario/assists/gui/graphics/toolbar/adminSetup_r.png")));
      adminBtn.setRolloverSelectedIcon(new ImageIcon(getClass().getResource("/com/qualario/assists/gui/graphics/toolbar/adminSetup_r.png")));
      adminBtn.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent evt)
         {
            toolBarCallback.adminBtnCallback();
         }
      });
      // If initComponents is called again without first clearing the bar, this adds a second admin
      // button next to the first.
      add(adminBtn);

      exitBtn.setBackground(new Color(142, 192, 241));
      exitBtn.setIcon(new ImageIcon(getClass().getResource("/com/qualario/assists/gui/graphics/toolbar/exit.png")));
      exitBtn.setToolTipText("Exit");
      exitBtn.setBorderPainted(false);
      exitBtn.setContentAreaFilled(false);
      exitBtn.setMargin(new Insets(0, 5, 0, 5));
      exitBtn.setMinimumSize(new Dimension(23, 23));
      exitBtn.setRolloverIcon(new ImageIcon(getClass().getResource("/com/qualario/assists/gui/graphics/toolbar/exit_r.png")));
      exitBtn.setRolloverSelectedIcon(new ImageIcon(getClass().getResource("/com/qualario/assists/gui/graphics/toolbar/exit_r.png")));
      exitBtn.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent evt)
         {
            toolBarCallback.exitBtnCallback();
         }
      });
      add(exitBtn);

      // helpBtn is added last, so it sits at the right end of the button row.
      helpBtn.setBackground(new Color(142, 192, 241));
      helpBtn.setIcon(new ImageIcon(getClass().getResource("/com/qualario/assists/gui/graphics/toolbar/help.png")));
      helpBtn.setToolTipText("User Manual");
      helpBtn.setBorderPainted(false);
      helpBtn.setContentAreaFilled(false);
      helpBtn.setMargin(new Insets(0, 5, 0, 5));
      helpBtn.setMinimumSize(new Dimension(23, 23));
      helpBtn.setRolloverIcon(new ImageIcon(getClass().getResource("/com/qualario/assists/gui/graphics/toolbar/help_r.png")));
      helpBtn.setRolloverSelectedIcon(new ImageIcon(getClass().getResource("/com/qualario/assists/gui/graphics/toolbar/help_r.png")));
      helpBtn.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent evt)
         {
            toolBarCallback.helpBtnCallback();

            return;
         }
      });
      add(helpBtn);
   }
}
