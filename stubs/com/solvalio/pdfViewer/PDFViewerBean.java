// Stand-in for the third-party PDF viewer component (no registry serves it), on Apache PDFBox: a Swing
// panel with a toolbar that shows the pages of one document, one under the other, at a scale in percent
// (100% = one pixel per point).
package com.solvalio.pdfViewer;

import com.solvalio.pdf.PDFException;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;

public class PDFViewerBean extends JPanel
{
   private final PDFToolbar toolbar = new PDFToolbar(this);
   private final JPanel pagesPnl = new JPanel();
   private PDFDocument document = null;
   private PDFRenderer renderer = null;
   private int scale = 100;

   /** The component's licence key; this stand-in needs none. */
   public static void setKey(String key)
   {
   }

   public PDFViewerBean()
   {
      super(new BorderLayout());
      pagesPnl.setLayout(new BoxLayout(pagesPnl, BoxLayout.Y_AXIS));
      pagesPnl.setBackground(Color.GRAY);
      JScrollPane scrollPane = new JScrollPane(pagesPnl);
      scrollPane.getVerticalScrollBar().setUnitIncrement(16);
      add(toolbar, BorderLayout.NORTH);
      add(scrollPane, BorderLayout.CENTER);
   }

   /** Reads the whole stream, then closes it. */
   public void loadPDF(InputStream in) throws PDFException
   {
      try
      {
         try
         {
            setDocument(PDDocument.load(in));
         }
         finally
         {
            in.close();
         }
      }
      catch (IOException ioe)
      {
         throw new PDFException("Could not read the PDF: " + ioe.getMessage(), ioe);
      }
   }

   public void loadPDF(String path) throws PDFException
   {
      try
      {
         setDocument(PDDocument.load(new File(path)));
      }
      catch (IOException ioe)
      {
         throw new PDFException("Could not read the PDF " + path + ": " + ioe.getMessage(), ioe);
      }
   }

   private void setDocument(PDDocument pdDocument)
   {
      clearDocument();
      document = new PDFDocument(pdDocument, this);
      renderer = new PDFRenderer(pdDocument);
      layoutPages();
   }

   public void clearDocument()
   {
      if (document != null)
      {
         try
         {
            document.getPDDocument().close();
         }
         catch (IOException ioe)
         {
            System.err.println("PDFViewerBean.clearDocument IOException: " + ioe.toString());
         }
      }
      document = null;
      renderer = null;
      layoutPages();
   }

   public PDFDocument getDocument()
   {
      return document;
   }

   public PDFToolbar getToolbar()
   {
      return toolbar;
   }

   public void setScale(int percent)
   {
      scale = percent;
      layoutPages();
   }

   public int getScale()
   {
      return scale;
   }

   float getZoom()
   {
      return scale / 100f;
   }

   /** A component of page pageNumber (1-based), sized at the current scale, that paints the page. */
   public Component getPageView(int pageNumber)
   {
      PageView view = new PageView(pageNumber - 1);
      view.setSize(view.getPreferredSize());
      return view;
   }

   private void layoutPages()
   {
      pagesPnl.removeAll();
      if (document != null)
      {
         int count = document.getPDDocument().getNumberOfPages();
         for (int i = 1; i <= count; ++i)
         {
            JPanel row = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
            row.setOpaque(false);
            JComponent view = (JComponent) getPageView(i);
            view.setBorder(BorderFactory.createLineBorder(Color.BLACK));
            row.add(view);
            pagesPnl.add(Box.createVerticalStrut(8));
            pagesPnl.add(row);
         }
         pagesPnl.add(Box.createVerticalStrut(8));
      }
      pagesPnl.revalidate();
      pagesPnl.repaint();
   }

   private class PageView extends JComponent
   {
      private final int index;
      private final PDFRenderer pageRenderer = renderer;
      private final float zoom = getZoom();
      private BufferedImage image = null;

      PageView(int index)
      {
         this.index = index;
         PDFPage page = document.getIPage(index);
         setPreferredSize(new Dimension((int) Math.round(page.getDisplayWidth()), (int) Math.round(page.getDisplayHeight())));
         setMaximumSize(getPreferredSize());
      }

      protected void paintComponent(Graphics g)
      {
         if (image == null)
         {
            try
            {
               image = pageRenderer.renderImage(index, zoom);
            }
            catch (IOException | RuntimeException e)
            {
               System.err.println("PDFViewerBean page " + (index + 1) + ": " + e.toString());
               image = new BufferedImage(Math.max(1, getWidth()), Math.max(1, getHeight()), BufferedImage.TYPE_INT_RGB);
               image.getGraphics().fillRect(0, 0, image.getWidth(), image.getHeight());
            }
         }
         g.drawImage(image, 0, 0, getWidth(), getHeight(), null);
      }
   }
}
