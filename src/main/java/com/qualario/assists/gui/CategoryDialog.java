package com.qualario.assists.gui;

import com.qualario.assists.database.Database;
import com.qualario.assists.util.Utility;
import com.melvivik.assists.framework.database.Category;
import com.melvivik.assists.framework.gui.util.ButtonUtility;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.AbstractListModel;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * This class will create a GUI panel to edit categories for the application.
 */
public abstract class CategoryDialog extends JDialog
{
   private Vector categories          = new Vector();
   private JList[] catLists           = null;
   private JScrollPane[] scrollPanes  = null;

   private Category selectedCategory  = null;
   private boolean inited = false;


   // number of lists to artificially split the categories into so it's easier to look at.
   protected static final int NUM_OF_LISTS = 3;

   /**
    * Create a new category dialog panel for the application.
    */
   public CategoryDialog()
   {
      super();
      // initComponents must run first, since init() adds to listPanel and disables the buttons it
      // creates. init() must come before updateLists, which reads catLists.
      initComponents();
      init();
      loadData(Application.instance.database, getCategoryTableName());
      updateLists();
   }
   
   /**
    * Return this panel as a JPanel.
    * 
    * @return JPanel - The category JPanel
    */
   public JPanel getAsPanel()
   {
      // Makes Tab cycle within this panel when it is embedded elsewhere.
      mainPanel.setFocusCycleRoot(true);
      return mainPanel;
   }
   
   protected abstract String getCategoryTableName();
   protected abstract String getAdminCategoryTableName();
   
   /**
    * load the predefined categories from the database
    */
   protected void loadData(Database database, String tableName)
   {
      try
      {
         // On SQLException the error is reported and categories keeps whatever it held before,
         // possibly nothing.
         categories.addAll(Category.getDefinedCategories(database.getConnection(), tableName));
      }
      catch (SQLException ex)
      {
         com.qualario.assists.error.Error.handleError(312, "CategoryDialog.loadData", ex);
      }
   }

   /**
    * reload data from the database, picking up values updated from other locations
    */
   public void reloadData()
   {
      // Clearing first is needed because loadData appends; without it every reload would duplicate
      // the list.
      categories.clear();
      
      loadData(Application.instance.database, getCategoryTableName());
      updateLists();
   }
  
   /**
    * initialize the GUI
    */
   private void init()
   {
      catLists          = new JList[NUM_OF_LISTS];
      scrollPanes       = new JScrollPane[NUM_OF_LISTS];
      for (int i=0; i<NUM_OF_LISTS; i++)
      {
         catLists[i]    = new JList();
         scrollPanes[i] = new JScrollPane(catLists[i]);
         listPanel.add(scrollPanes[i]);

         catLists[i].setFont(Application.getFont("font_plain_11"));

         // setup the model
         catLists[i].setModel(new CatListModel(i));
         catLists[i].setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

         // add listeners
         catLists[i].addListSelectionListener(new CatListSelectionListener());
         catLists[i].addMouseListener(new CatMouseListener(i));
      }
      // Starts with no selection, so Edit and Delete stay disabled until a row is picked.
      selectedCategory = null;
      editButton.setEnabled(false);
      deleteButton.setEnabled(false);
      inited = true;
      ButtonUtility.setButtonSizesTheSame(buttonPanel);
   }

   /**
    * Update the text lists so that if there is any change, the list reflect this.
    */
   protected void updateLists()
   {
      for (int i=0; i<NUM_OF_LISTS; i++)
         ((CatListModel)catLists[i].getModel()).update();

      // Re-selects after the models change, because the split may have moved the category to
      // another list or row. Any listener side effect on selectedCategory has happened before the
      // detail text is read.
      selectCategory(selectedCategory);
      if (selectedCategory != null)
         setDetailText((selectedCategory).getName());
      else
         setDetailText("");
   }

   /**
    * Set the detailed text for the selected category.
    *
    * @param text - The text to set.
    */
   private void setDetailText(String text)
   {
      detailTextField.setText(text);
   }

   /**
    * Select the current category in the lists. (the others will be ignored)
    *
    * @param category - The category to select.
    */
   private void selectCategory(Category category)
   {
      // get the absolute index of the Category
      int index = categories.indexOf(category);

      // search through all list for a model with a contained index
      for (int i=0; i<NUM_OF_LISTS; i++)
      {
         // otherwise, clear to be sure.
         catLists[i].clearSelection();
         // The index was taken before any clearing. Clearing fires the selection listener, which
         // can reset selectedCategory while this loop runs. At most one list ends up with a
         // selection, and setSelectedIndex fires the listener again, which sets selectedCategory
         // and the buttons.
         CatListModel listModel = (CatListModel)catLists[i].getModel();

         // found, select within that list
         if (listModel.containsIndex(index))
         {
           catLists[i].setSelectedIndex(listModel.getRelativeIndex(index));
         }
      }
   }

   /**
    * Create a new record for the category.
    */
   private Category addNewCategory()
   {
      Category category = null;
      
      // The dialog is modal, so setVisible blocks until Save or Close hides it, and ok can be read
      // right after.
      EditDialog ed = new EditDialog("", Application.instance, true);
      ed.setVisible(true);
      if (ed.ok)
      {
         // -1 marks a category with no database id yet. It is added to the vector before saving,
         // and null is returned when the user cancels. addButtonHandler stores the result as the
         // selection, so the new entry is highlighted.
         category = new Category(-1, ed.getText());
         categories.add(category);
            
         // save the category to the database
         category.save(Application.instance.database.getConnection(), getCategoryTableName());
      }
      ed.dispose();
      return category;
   }

   /**
    * Edit the selected category.
    *
    * @param category - The category to edit.
    */
   private void editCategory(Category category)
   {
      if (category != null)
      {
         EditDialog ed = new EditDialog(category.getName(), Application.instance, true);
         ed.setVisible(true);
         if (ed.ok)
         {
            // On cancel the name is left unchanged and nothing is saved.
            category.setName(ed.getText());
            category.save(Application.instance.database.getConnection(), getCategoryTableName());
         }
         ed.dispose();
      }
   }

   /**
    * Remove The category from the list of available categories.
    *
    * @param category - The category to remove.
    */
   private void removeCategory(Category category)
   {
      if (category != null)
      {
         // ask the user if they're sure
         JLabel displayLabel = new JLabel("<HTML>Are you sure you want to delete the " +
               category.getName() + "<br>category from this application?<br><br><FONT " +
               "color=#FF0000>Warning: Deleting a category will also remove it<br>from all " +
               "associated test records.</FONT></HTML>");

         // yes
         if (JOptionPane.showConfirmDialog(this, displayLabel, "Delete Category",
               JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
         {
            // The selection is cleared after deleting, so the following updateLists selects
            // nothing and the buttons are disabled.
            categories.remove(selectedCategory);

            // delete all history associated with this category
            selectedCategory.delete(Application.instance.database.getConnection(), getCategoryTableName(), getAdminCategoryTableName());
            selectedCategory = null; // nothing is selected
         }
      }
   }

   private void initComponents() //GEN-BEGIN:initComponents
   {
      titlePanel = new JPanel();
      titleLabel = new JLabel();
      mainPanel = new JPanel();
      listPanel = new JPanel();
      bottomPanel = new JPanel();
      detailTextField = new JTextField();
      buttonPanel = new JPanel();
      addButton = new JButton();
      editButton = new JButton();
      deleteButton = new JButton();

      setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
      titlePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 20, 5));

      titleLabel.setFont(Application.getFont("font_h1"));
      titleLabel.setForeground(Application.getColor("color_h1"));
      titleLabel.setText("Categories");
      titlePanel.add(titleLabel);

      getContentPane().add(titlePanel, BorderLayout.NORTH);

      mainPanel.setLayout(new BorderLayout());

      mainPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
      // With one row fixed, GridLayout ignores the column count and makes one column per list
      // added in init().
      listPanel.setLayout(new GridLayout(1, 4, 20, 10));

      listPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(null, "Categories", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, Application.getFont("font_border")), BorderFactory.createEmptyBorder(5, 5, 5, 5)));
      listPanel.addComponentListener(new ComponentAdapter()
      {
         public void componentResized(ComponentEvent evt)
         {
            listPanelResized(evt);
         }
      });

      mainPanel.add(listPanel, BorderLayout.CENTER);

      bottomPanel.setLayout(new BoxLayout(bottomPanel, BoxLayout.Y_AXIS));

      detailTextField.setEditable(false);
      detailTextField.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
      detailTextField.setOpaque(false);
      bottomPanel.add(detailTextField);

      addButton.setText("Add");
      addButton.addActionListener(new java.awt.event.ActionListener()
      {
         public void actionPerformed(java.awt.event.ActionEvent evt)
         {
            addButtonHandler(evt);
         }
      });

      buttonPanel.add(addButton);

      editButton.setText("Edit");
      editButton.addActionListener(new java.awt.event.ActionListener()
      {
         public void actionPerformed(java.awt.event.ActionEvent evt)
         {
            editButtonHandler(evt);
         }
      });

      buttonPanel.add(editButton);

      deleteButton.setText("Delete");
      deleteButton.addActionListener(new java.awt.event.ActionListener()
      {
         public void actionPerformed(java.awt.event.ActionEvent evt)
         {
            deleteButtonHandler(evt);
         }
      });

      buttonPanel.add(deleteButton);

      bottomPanel.add(buttonPanel);

      mainPanel.add(bottomPanel, BorderLayout.SOUTH);

      getContentPane().add(mainPanel, BorderLayout.CENTER);

      pack();
   }//GEN-END:initComponents


    private void listPanelResized(ComponentEvent evt)//GEN-FIRST:event_listPanelResized
    {//GEN-HEADEREND:event_listPanelResized
       // make a more reasonable list size
       if (inited)
       {
         for (int i=0; i<catLists.length; i++)
         {
            int space = scrollPanes[i].getViewport().getViewRect().height;
            int fontHeight = catLists[i].getFontMetrics(catLists[i].getFont()).getHeight();
            // The number of text rows that fit in the visible viewport. Three fewer than that
            // become the model's minimum size.
            int rows = space / fontHeight;
            
            ((CatListModel)catLists[i].getModel()).setMinimumSize(rows - 3);
         }
        
         updateLists();
       }
    }//GEN-LAST:event_listPanelResized

    private void editButtonHandler(ActionEvent evt)//GEN-FIRST:event_editButtonHandler
    {//GEN-HEADEREND:event_editButtonHandler
       editCategory(selectedCategory);
       updateLists();
    }//GEN-LAST:event_editButtonHandler

    private void deleteButtonHandler(ActionEvent evt)//GEN-FIRST:event_deleteButtonHandler
    {//GEN-HEADEREND:event_deleteButtonHandler
      removeCategory(selectedCategory);
      updateLists();
    }//GEN-LAST:event_deleteButtonHandler

    private void addButtonHandler(ActionEvent evt)//GEN-FIRST:event_addButtonHandler
    {//GEN-HEADEREND:event_addButtonHandler
      selectedCategory = addNewCategory();
      updateLists();
    }//GEN-LAST:event_addButtonHandler

   /**
    * Class used to model a category list for the category panel. This will return
    * only the absolute data as a subset of the categories vector.
    */
   private class CatListModel extends AbstractListModel
   {
      /**
       * Rows each list shows before the first resize sets a minimum based on visible space.
       */
      private static final int DEFAULT_SIZE = 15;

      private int listIndex;
      private int minimumSize;

      public CatListModel(int listIndex)
      {
         setListIndex(listIndex);
         setMinimumSize(DEFAULT_SIZE);
      }

      public CatListModel(int listIndex, int size)
      {
         setListIndex(listIndex);
         setMinimumSize(size);
      }

      public void setListIndex(int listIndex)
      {
         // validate the value
         if ((0 <= listIndex) && (listIndex < NUM_OF_LISTS))
         {
            this.listIndex = listIndex;
         }
         else
         {
            // Only 0 to NUM_OF_LISTS - 1 are accepted, because getSize divides by NUM_OF_LISTS -
            // listIndex.
            throw new java.lang.IllegalArgumentException("Invalid List Index");
         }
      }

      public int getSize()
      {
         return getSize(listIndex);
      }

      private int getOffset()
      {
         return getOffset(listIndex);
      }

      /**
       * Return the category found at the selected index. This doesn't update
       * the selectedCategory.
       *
       * @param index - The index to select.
       */
      public Category getCategoryAt(int index)
      {
         // ensure a valid size
         if ((0 <= index) && (index < getSize()))
            return (Category)categories.get(getRealIndex(index));

         // Out-of-range rows, for example from an empty list, give null instead of throwing.
         return null;
      }

      public int getRealIndex(int index)
      {
         return getOffset() + index;
      }



      // ---- AbstractListModel abstract methods ---- //

      public Object getElementAt(int index)
      {
         if ((0 <= index) && (index < getSize()))
            return (getCategoryAt(index)).getName();

         return null;
      }

      // ---- Public methods ---- //
      public void update()
      {
         // Tells the JList that every row may have changed, since the split between lists depends
         // on the total count.
         fireContentsChanged(this, 0, getSize());
      }


      // ---- Private methods ---- //

      /**
       * Helper function to determine the size of another list model.
       */
      private int getSize(int listIndex)
      {
         // validate the value
         if ((0 <= listIndex) && (listIndex < NUM_OF_LISTS))
         {
            // Lists fill in order, so each list splits what the earlier lists left over. Its size
            // is the smallest of the remaining count and the larger of the minimum size and an
            // even share of the remainder. With 10 categories and a minimum of 2: list 0 gets
            // min(10, max(2, ceil(10/3)=4)) = 4, list 1 gets min(6, max(2, 3)) = 3, and list 2
            // gets 3. With the default minimum of 15, list 0 takes all 10 and the other two are
            // empty.
            int size = categories.size() - getOffset(listIndex);

            // take the smallest of the possible sizes:
            // 1) total values remaining
            // 2) minimum selected so there's a cleaner look
            // 3) total average size so they look even
            return Math.min(size, Math.max(getMinimumSize(), (int)Math.ceil((float)size / (NUM_OF_LISTS - listIndex))));
         }
         else
         {
            throw new java.lang.IllegalArgumentException("Invalid List Index");
         }
      }

      /**
       * Helper function to get the absolute offset of a certain list.
       */
      private int getOffset(int listIndex)
      {
         // The offset is the sum of the sizes of all earlier lists, so list 0 always starts at 0.
         // Every size depends on the current contents of categories.
         int offset = 0;
         for (int i=0; i<listIndex; i++)
            offset += getSize(i);

         return offset;
      }

      /**
       * Does the selected list have a real index of the absolute index?
       */
      public boolean containsIndex(int index)
      {
         // For the last list, getOffset(NUM_OF_LISTS) adds up all three sizes, giving the end of
         // the shown range. An index of -1, which comes from a category not in the vector, is
         // never contained.
         return ((getOffset() <= index) && (getOffset(listIndex + 1) > index));
      }

      /**
       * Return the relative index from a certain absolute index.
       */
      public int getRelativeIndex(int index)
      {
         if (!containsIndex(index))
            return -1;

         // Converts an absolute index in categories into a row in this list. For example, absolute
         // 5 in list 1 with list 0 holding 4 becomes row 1.
         return index - getOffset(listIndex);
      }

      public int getMinimumSize()
      {
         return minimumSize;
      }

      public void setMinimumSize(int minimumSize)
      {
         this.minimumSize = minimumSize;
      }
   }

   /**
    * Internal class used to create what happens when a mouse click happens within the category
    * list panel.
    */
   private class CatMouseListener extends MouseAdapter
   {
      private int index;

      public CatMouseListener(int index)
      {
         this.index = index;
      }


      /**
       * This method detects when person clicks inside of the panel, or more specifically,
       * when someone clicks on the list. We also verify that someone didn't click on an
       * empty space, like if there aren't enough categories to fill an entire list.
       *
       * @param evt The mouse click.
       */
      public void mouseClicked(MouseEvent evt)
      {
         // clear the selection on other lists
         for (int i=0; (i<NUM_OF_LISTS); i++)
         {
            // if it isn't the index clicked, clear so only one list has a valid selection
            if (i != index)
            {
               catLists[i].clearSelection();
            }
            else
            {
               // Inside this branch "index" is the cell under the pointer, which hides the list
               // number field. locationToIndex returns the nearest cell even below the last item,
               // so the bounds check clears the selection for clicks on empty space. Bounds are
               // null when the list is empty.
               int index = catLists[i].locationToIndex(evt.getPoint());
               Rectangle bounds = catLists[i].getCellBounds(index, index);
               if ((bounds == null) || (!bounds.contains(evt.getPoint())))
                  catLists[i].clearSelection();
            }
         }

         // A double click on empty space has just cleared the selection, so selectedCategory is
         // null and a new category is added. Otherwise the selected category is edited.
         if (evt.getClickCount() > 1)
         {
           if (selectedCategory == null)
              selectedCategory = addNewCategory();
           else
              editCategory(selectedCategory);

           updateLists();
         }
      }
   }

   /**
    * This class updates the detailed text so it shows exactly which category
    * you selected, plus the enabling of the edit and remove buttons.
    */
   private class CatListSelectionListener implements ListSelectionListener
   {
      public CatListSelectionListener()
      {
      }


      /**
       * Grab the selected index and use the selected index from the appropriate list. If there
       * is no selection, remove anything that is displayed, and disable the edit and delete buttons.
       *
       * @param e The selection used to get the data.
       */
      public void valueChanged(ListSelectionEvent e)
      {
         // Ignores intermediate events while a selection is still being dragged. Only the first
         // list with a selected row is used, since the other lists are cleared on click and in
         // selectCategory.
         if (!e.getValueIsAdjusting())
         {
            int index = -1;

            // grab the first list that has a filled in value
            int listIndex;
            for (listIndex = 0; listIndex < NUM_OF_LISTS; listIndex++)
            {
               index = catLists[listIndex].getSelectedIndex();
               if (index != -1)
                  break;
            }

            // see if we have a new selection
            if (index != -1)
            {
               selectedCategory = ((CatListModel)catLists[listIndex].getModel()).getCategoryAt(index);

               setDetailText((selectedCategory).getName());
               editButton.setEnabled(true);
               deleteButton.setEnabled(true);

               return;
            }

            // no valid selection
            selectedCategory = null;
            setDetailText("");
            editButton.setEnabled(false);
            deleteButton.setEnabled(false);
         }
      }
   }

   /**
    * Internal class used for the text editor for this list.
    */
   private class EditDialog extends JDialog
   {
      JLabel titleLbl = new JLabel();
      NoBeepFormattedTextField textTxf = null;
      JLabel nameLabel = new JLabel();
      JTextArea warning = new JTextArea();
      JButton cancelBtn = new JButton("Close");
      JButton okBtn     = new JButton("Save");

      boolean ok = false;

      public EditDialog(String text, Frame owner, boolean modal)
      {
         super(owner, modal);

         setResizable(false);
         // An empty starting text means adding. The warning is added only when editing an existing
         // name.
         setTitle((text.length()> 0 ? "Edit" : "Add") + " Category");

         getContentPane().setBackground(Application.getColor("color_pnl"));
         getContentPane().setLayout(new BorderLayout());

         titleLbl = new JLabel((text.length()> 0 ? "Edit" : "Add") + " Category");
         getContentPane().add(titleLbl, BorderLayout.NORTH);
         titleLbl.setFont(Application.getFont("font_h1"));
         titleLbl.setForeground(Application.getColor("color_h1"));
         titleLbl.setBorder(new EmptyBorder(new Insets(5, 5, 2, 5)));

         // center panel
         JPanel centerPanel = new JPanel();
         centerPanel.setLayout(new FlowLayout(FlowLayout.LEADING));
         centerPanel.setOpaque(false);

         nameLabel = new JLabel("Category: ");
         nameLabel.setAlignmentX(0.5f);
         nameLabel.setFont(Application.getFont("font_plain_11"));

         textTxf = new NoBeepFormattedTextField(Category.getNameFormatter());
         textTxf.setAlignmentX(0.5f);
         textTxf.setColumns(24);

         warning.setEditable(false);
         warning.setLineWrap(true);
         warning.setWrapStyleWord(true);
         warning.setColumns(35);
         warning.setForeground(Color.RED);
         warning.setBackground(Application.getColor("color_pnl"));
         warning.setFont(Application.getFont("font_plain_11"));
         warning.setText("Warning: Changing categories can alter the " +
            "interpretation of previously generated reports.");
         warning.setAlignmentY(0.0f);

         centerPanel.add(nameLabel);
         centerPanel.add(textTxf);
         if (text.length() > 0)
            centerPanel.add(warning);
         centerPanel.setBorder(new EmptyBorder(new Insets(2, 5, 5, 5)));

         getContentPane().add(centerPanel, BorderLayout.CENTER);

         // buttons
         JPanel bottomPanel = new JPanel();
         bottomPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
         bottomPanel.add(cancelBtn);
         bottomPanel.add(okBtn);
         bottomPanel.setOpaque(false);
         bottomPanel.setBorder(new EmptyBorder(new Insets(5,5,5,5)));

         getContentPane().add(bottomPanel, BorderLayout.SOUTH);

         okBtn.addActionListener(new ActionListener()
         {
            public void actionPerformed(ActionEvent evt)
            {
               okClicked();
            }
         });

         cancelBtn.addActionListener(new ActionListener()
         {
            public void actionPerformed(ActionEvent evt)
            {
               cancelClicked();
            }
         });
         
         Component[] focusList = {textTxf, okBtn, cancelBtn};
         setFocusTraversalPolicy(new GenericTraversalPolicy(focusList));

         textTxf.setText(text);

         setSize(300, 200);
         Utility.setOpacity(this);
         Utility.centerComponent(this);
         // Enter in the text field triggers Save.
         getRootPane().setDefaultButton(okBtn);
      }

      public void okClicked()
      {
         try
         {
            // Keeps the dialog open while the typed text is rejected by the name formatter.
            textTxf.commitEdit();
         }
         catch (Exception ex)
         {
            textTxf.requestFocusInWindow();
            return;
         }
         ok = true;
         setVisible(false);
      }

      public void cancelClicked()
      {
         ok = false;
         setVisible(false);
      }

      public String getText()
      {
         try
         {
            // commitEdit copies the typed text into the value through the name formatter. If the
            // text is rejected, the exception is ignored and the last committed value, at first
            // the starting text, is returned.
            textTxf.commitEdit();
         }
         catch (Exception ex) { }

         return textTxf.getValue().toString();
      }
   }



   // GEN-BEGIN:variables
   // Variables declaration - do not modify
   private javax.swing.JButton addButton;
   private javax.swing.JPanel bottomPanel;
   private javax.swing.JPanel buttonPanel;
   private javax.swing.JButton deleteButton;
   private javax.swing.JTextField detailTextField;
   private javax.swing.JButton editButton;
   private javax.swing.JPanel listPanel;
   private javax.swing.JPanel mainPanel;
   private javax.swing.JLabel titleLabel;
   private javax.swing.JPanel titlePanel;
   // End of variables declaration//GEN-END:variables
}
