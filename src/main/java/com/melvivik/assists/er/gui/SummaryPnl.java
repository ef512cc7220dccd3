/*
 * Shows a PDF in an embedded viewer and lets the user save or print it. openPreview stores the
 * given InputType and builds a new PDFViewerBean, loading either the stream or the file it holds.
 * Save and Print then work from that shared state: saving copies the input's bytes to a chosen
 * file, and printing prints the viewer's document. When the panel is hidden, closeResources clears
 * the viewer, closes the input and nulls both fields, so openPreview must run again before Save or
 * Print have anything to use.
 */
package com.melvivik.assists.er.gui;

import com.qualario.assists.gui.ChildPanel;
import com.qualario.assists.util.Utility;
import com.melvivik.assists.er.database.FileType;
import com.melvivik.assists.er.database.InputType;
import com.melvivik.assists.er.database.OutputStreamType;
import com.melvivik.assists.framework.gui.components.JCustomButton;
import com.solvalio.pdf.PDFPermissionException;
import com.solvalio.pdfViewer.PDFViewerBean;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.print.PrinterException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class SummaryPnl extends ChildPanel
{
   /**
    * The PDF source currently on show. openPreview sets it through setCombinedPDF, saving reads
    * it, and closeResources closes it and sets it back to null.
    */
   private InputType inputType = null;
   
   /** Creates new form SummaryPnl */
   public SummaryPnl()
   {
      initComponents();
   }
   
   // <editor-fold defaultstate="collapsed" desc="Generated Code">
   private void initComponents()
   {//GEN-BEGIN:initComponents
      headerPnl = new JPanel();
      displayPnl = new JPanel();
      buttonPnl = new GradientPanel(SelectionPanel.STANDARD_COLOR,64);
      printBtn = new JCustomButton();
      saveBtn = new JCustomButton();

      setName("summary_panel");
      addComponentListener(new ComponentAdapter()
      {
         public void componentHidden(ComponentEvent evt)
         {
            formComponentHidden(evt);
         }
      });

      // Stacks the header, the viewer area and the button bar from top to bottom.
      setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

      headerPnl.setMaximumSize(new Dimension(32767, 25));
      headerPnl.setMinimumSize(new Dimension(10, 25));
      headerPnl.setPreferredSize(new Dimension(500, 25));
      add(headerPnl);

      displayPnl.setMaximumSize(new Dimension(32000, 500));
      displayPnl.setMinimumSize(new Dimension(400, 400));
      displayPnl.setPreferredSize(new Dimension(500, 800));
      displayPnl.setLayout(new BoxLayout(displayPnl, BoxLayout.LINE_AXIS));
      add(displayPnl);

      buttonPnl.setMaximumSize(new Dimension(Integer.MAX_VALUE, 32));
      buttonPnl.setMinimumSize(new Dimension(296, 32));
      buttonPnl.setPreferredSize(new Dimension(500, 32));
      buttonPnl.setLayout(new GridBagLayout());

      printBtn.setText("Print");
      printBtn.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent evt)
         {
            printBtnActionPerformed(evt);
         }
      });

      GridBagConstraints gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 2;
      gridBagConstraints.gridy = 0;
      gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
      gridBagConstraints.weighty = 0.1;
      gridBagConstraints.insets = new Insets(5, 5, 5, 5);
      buttonPnl.add(printBtn, gridBagConstraints);

      saveBtn.setText("Save");
      saveBtn.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent evt)
         {
            saveBtnActionPerformed(evt);
         }
      });

      // Only Save has a horizontal weight, so all spare width goes to its cell. Because that cell
      // is anchored NORTHEAST, Save and then Print end up together at the right edge of the bar.
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 1;
      gridBagConstraints.gridy = 0;
      gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
      gridBagConstraints.weightx = 0.1;
      gridBagConstraints.weighty = 0.1;
      gridBagConstraints.insets = new Insets(5, 5, 5, 0);
      buttonPnl.add(saveBtn, gridBagConstraints);

      add(buttonPnl);

   }//GEN-END:initComponents
   
   private void closeResources()
   {
      if (viewer != null)
      {
         // Clears the document before dropping the reference, so the viewer lets go of the loaded
         // PDF.
         viewer.clearDocument();
         viewer = null;
      }
      
      if (inputType != null)
      {
         // A failed close is only logged. inputType is still set to null below, so a later hide
         // does not try to close it again.
         try {inputType.closeInput();} catch (IOException ioe) {System.err.println("SummaryPnl.backBtnActionPerformed IOException: " + ioe.toString());}
      }
      inputType = null;
      System.gc();
   }
   
   private void saveBtnActionPerformed(ActionEvent evt)//GEN-FIRST:event_saveBtnActionPerformed
   {//GEN-HEADEREND:event_saveBtnActionPerformed
      boolean error = false;
      
      File exportFile = null;
      try
      {
         JFileChooser chooser = new JFileChooser();
         File defaultFile = new File("untitled.pdf");
         chooser.setSelectedFile(defaultFile);
         int rc = chooser.showSaveDialog(com.qualario.assists.gui.Application.instance);
         if (rc != JFileChooser.APPROVE_OPTION)
         {
            return;
         }
         
         exportFile = chooser.getSelectedFile();
         defaultFile = null;
         if (exportFile.exists())
         {
            int response = JOptionPane.showConfirmDialog (null, exportFile.getName() + " already exists. Would you like to overwrite this file?","Confirm Overwrite", JOptionPane.OK_CANCEL_OPTION,JOptionPane.QUESTION_MESSAGE);
            // Anything other than OK (Cancel or closing the dialog) stops here; OK goes on and
            // overwrites the file.
            if (response != JOptionPane.OK_OPTION)
            {
               return; // cancel was pressed or the dialog was closed
            }
         }
         
         // Creating the stream already creates or truncates the chosen file. If the copy fails,
         // the error branch below deletes that partial file.
         FileOutputStream fos = new FileOutputStream(exportFile);
         InputStream inputStream = null;
         
         try
         {
            // A stream input is read directly. A file input is opened here as a new
            // FileInputStream on the stored File.
            if (inputType instanceof OutputStreamType)
            {
               inputStream = (InputStream) inputType.getInput();
            }
            else if (inputType instanceof FileType)
            {
               inputStream = new FileInputStream((File) inputType.getInput());
            }
            inputStreamToOutputStream(inputStream,fos);
         }
         finally
         {
            try {fos.close();}
            finally {if (inputType instanceof FileType && inputStream != null) inputStream.close();}
         }
      }
      catch (FileNotFoundException fe)
      {
         error = true;
         System.err.println("SummaryPnl.saveBtnActionPerformed FileNotFoundException: " + fe.toString());
      }
      catch (IOException ioe)
      {
         error = true;
         System.err.println("SummaryPnl.saveBtnActionPerformed IOException: " + ioe.toString());
      }
      catch (Exception e)
      {
         error = true;
         System.err.println("SummaryPnl.saveBtnActionPerformed Exception: " + e.toString());
      }
      
      // Every failure, whether opening the file, reading or writing, ends up here. exportFile is
      // null only if the failure came before a file was chosen, and the delete is guarded for that
      // case.
      if (error)
      {
         try {if (exportFile != null) exportFile.delete();} 
         catch (Exception e) {System.err.println("SummaryPnl.saveBtnActionPerformed: Exception occured when trying to delete file. Exception: " + e.toString());}
         Utility.displayError(this,"Save Error","An error occured while saving the PDF. Please see log file for details.");
      }
      else if (exportFile != null)
      {
         Utility.displayInfo(this,"File Saved",exportFile.getName() + " has been saved to " + exportFile.getParent());   
      }
      Application.instance.workerThread = null; // null out resources
      Application.instance.updateControls(true);
   }//GEN-LAST:event_saveBtnActionPerformed
   
   /**
    * Copies until read returns -1, in chunks of at most 2048 bytes, flushing after each write. A
    * 5000-byte source needs at least three reads (2048, 2048, 904) if every read fills the buffer.
    * Returns true once the loop finishes and false only when both arguments are null.
    */
   private boolean inputStreamToOutputStream(InputStream bis,FileOutputStream fos) throws IOException
   {
      int BUFFER = 2048;
      int count;
      boolean ok = false;
      
      if (bis != null || fos != null)
      {
         byte data[] = new byte[BUFFER];
         while ((count = bis.read(data,0,BUFFER)) != -1) 
         {
            fos.write(data,0,count);
            fos.flush();
         }
         fos.flush();
         ok = true;
      
      }
      return ok;
   }
   
   private void printBtnActionPerformed(ActionEvent evt)//GEN-FIRST:event_printBtnActionPerformed
   {//GEN-HEADEREND:event_printBtnActionPerformed
      try
      {
         // Printing does nothing when no preview has been opened, or after the panel was hidden
         // and the viewer released.
         if (viewer != null)
         {
            viewer.getDocument().print(null);
         }
      }
      catch (PDFPermissionException pme)
      {
         System.err.println("SummaryPnl.printBtnActionPerformed PDFPermissionException: " + pme.toString());
         Utility.displayError(this,"Printing Error","There was a problem printing. Please see log file for details.");
      }
      catch (PrinterException pe)
      {
         System.err.println("SummaryPnl.printBtnActionPerformed PrinterException: " + pe.toString());
         Utility.displayError(this,"Printing Error","There was a problem printing. Please see log file for details.");
      }
   }//GEN-LAST:event_printBtnActionPerformed

   /**
    * Hiding the panel is the point where the viewer and input are released.
    */
   private void formComponentHidden(ComponentEvent evt)//GEN-FIRST:event_formComponentHidden
   {//GEN-HEADEREND:event_formComponentHidden
      closeResources();
   }//GEN-LAST:event_formComponentHidden
   
   public void init(){}
   public void reset(){}
   public void updateControls(){}
   /**
    * Null until openPreview builds a viewer, and null again after closeResources.
    */
   private PDFViewerBean viewer = null;
   // Variables declaration - do not modify//GEN-BEGIN:variables
   private JPanel buttonPnl;
   private JPanel displayPnl;
   private JPanel headerPnl;
   private JButton printBtn;
   private JButton saveBtn;
   // End of variables declaration//GEN-END:variables
   
   public void openPreview(InputType inputType) throws Exception
   {
      // Removes any earlier viewer so the display area holds only the one created below.
      displayPnl.removeAll();
      setCombinedPDF(inputType);
      viewer = new PDFViewerBean();
      viewer.clearDocument();
      // Hides the viewer's own Open and Print toolbar buttons, so printing goes through this
      // panel's Print button and printBtnActionPerformed.
      viewer.getToolbar().getjbOpen().setVisible(false);
      viewer.getToolbar().getjbPrint().setVisible(false);
      
      // With a null input, an empty viewer is still added to the display, but Save and Print are
      // disabled.
      if (inputType != null)
      {
         if (inputType instanceof OutputStreamType) 
         {
            viewer.loadPDF((InputStream) inputType.getInput());
         }
         else if (inputType instanceof FileType) 
         {
            viewer.loadPDF(((File) inputType.getInput()).getAbsolutePath());
         }
         
         viewer.setScale(80);
         viewer.revalidate();
         saveBtn.setEnabled(true);
         printBtn.setEnabled(true);
      }
      else
      {
         saveBtn.setEnabled(false);
         printBtn.setEnabled(false);
         
      }
      displayPnl.add(viewer);
      displayPnl.revalidate();
      // Hiding and re-showing the panel makes Swing display the newly added viewer at once.
      displayPnl.setVisible(false);
      displayPnl.setVisible(true);
      
   }
   
   private void setCombinedPDF(InputType inputType)
   {
      this.inputType = inputType;
   }
   
   /**
    * Lets callers override the enabled state that openPreview chose from whether an input was
    * given.
    */
   public void setButtonsEnabled(boolean enabled)
   {
      saveBtn.setEnabled(enabled);
      printBtn.setEnabled(enabled);
   }
}
