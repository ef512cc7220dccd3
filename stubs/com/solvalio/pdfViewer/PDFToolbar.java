// Stand-in for the toolbar of the third-party PDF viewer component (no registry serves it): Open, Print
// and zoom buttons acting on its PDFViewerBean.
package com.solvalio.pdfViewer;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.PDFPermissionException;
import java.awt.print.PrinterException;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JToolBar;

public class PDFToolbar extends JToolBar
{
   private final JButton jbOpen = new JButton("Open");
   private final JButton jbPrint = new JButton("Print");
   private final JButton jbZoomOut = new JButton("-");
   private final JButton jbZoomIn = new JButton("+");

   PDFToolbar(final PDFViewerBean viewer)
   {
      setFloatable(false);
      add(jbOpen);
      add(jbPrint);
      addSeparator();
      add(jbZoomOut);
      add(jbZoomIn);

      jbOpen.addActionListener(e -> {
         JFileChooser chooser = new JFileChooser();
         if (chooser.showOpenDialog(viewer) == JFileChooser.APPROVE_OPTION)
         {
            try
            {
               viewer.loadPDF(chooser.getSelectedFile().getAbsolutePath());
            }
            catch (PDFException pdfe)
            {
               JOptionPane.showMessageDialog(viewer, pdfe.getMessage(), "Open", JOptionPane.ERROR_MESSAGE);
            }
         }
      });
      jbPrint.addActionListener(e -> {
         if (viewer.getDocument() == null)
            return;
         try
         {
            viewer.getDocument().print(null);
         }
         catch (PDFPermissionException | PrinterException ex)
         {
            JOptionPane.showMessageDialog(viewer, ex.getMessage(), "Print", JOptionPane.ERROR_MESSAGE);
         }
      });
      jbZoomOut.addActionListener(e -> viewer.setScale(Math.max(10, viewer.getScale() - 20)));
      jbZoomIn.addActionListener(e -> viewer.setScale(viewer.getScale() + 20));
   }

   public JButton getjbOpen()
   {
      return jbOpen;
   }

   public JButton getjbPrint()
   {
      return jbPrint;
   }
}
