// Stand-in for the document of the third-party PDF viewer component (no registry serves it), on Apache
// PDFBox: its pages and printing.
package com.solvalio.pdfViewer;

import com.solvalio.pdf.PDFPermissionException;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import javax.print.attribute.PrintRequestAttributeSet;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.printing.PDFPageable;

public class PDFDocument
{
   private final PDDocument document;
   private final PDFViewerBean viewer;

   PDFDocument(PDDocument document, PDFViewerBean viewer)
   {
      this.document = document;
      this.viewer = viewer;
   }

   /** 0-based. */
   public PDFPage getIPage(int index)
   {
      return new PDFPage(document.getPage(index).getCropBox(), viewer);
   }

   /** Asks for a printer, then prints every page; attributes may be null. */
   public void print(PrintRequestAttributeSet attributes) throws PDFPermissionException, PrinterException
   {
      if (!document.getCurrentAccessPermission().canPrint())
         throw new PDFPermissionException("The document does not allow printing.");
      PrinterJob job = PrinterJob.getPrinterJob();
      job.setPageable(new PDFPageable(document));
      if (attributes == null ? job.printDialog() : job.printDialog(attributes))
      {
         if (attributes == null)
            job.print();
         else
            job.print(attributes);
      }
   }

   PDDocument getPDDocument()
   {
      return document;
   }
}
