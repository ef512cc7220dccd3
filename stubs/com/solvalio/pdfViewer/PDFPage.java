// Stand-in for a page of the third-party PDF viewer component (no registry serves it), on Apache PDFBox:
// the page's size at the viewer's scale.
package com.solvalio.pdfViewer;

import org.apache.pdfbox.pdmodel.common.PDRectangle;

public class PDFPage
{
   private final PDRectangle box;
   private final PDFViewerBean viewer;

   PDFPage(PDRectangle box, PDFViewerBean viewer)
   {
      this.box = box;
      this.viewer = viewer;
   }

   public double getDisplayWidth()
   {
      return box.getWidth() * viewer.getZoom();
   }

   public double getDisplayHeight()
   {
      return box.getHeight() * viewer.getZoom();
   }
}
