/*
 * Renders the first page of a PDF file as a smaller PNG written next to it. The static createImage
 * does the work for one file: it loads the PDF into a viewer bean, paints page view 1 into an
 * image, shrinks it by a factor of 2.5 and saves it under a name in which the first marker
 * substring is replaced. An instance holds a tree root, and createImages walks that tree calling
 * createImage for each marked leaf file whose PNG does not exist yet. Load and write failures are
 * rethrown as ImageException.
 */
package com.melvivik.assists.er.database;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdfViewer.PDFViewerBean;

import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Enumeration;

import javax.imageio.ImageIO;
import javax.swing.tree.DefaultMutableTreeNode;

public class ImageCreator {
	
	/**
	 * Set only through setRootNode, so it is never null once constructed.
	 */
	private DefaultMutableTreeNode rootNode = null;
	
	
	public ImageCreator(DefaultMutableTreeNode rootNode) {
		setRootNode(rootNode);
	}
	
	private void setRootNode(DefaultMutableTreeNode rootNode) {
		if (rootNode == null) throw new IllegalArgumentException ("ImageCreator.setRootNode: rootNode cannot be null.");
		this.rootNode = rootNode;
	}
	
	
	
	public static boolean createImage(File file) throws ImageException {
		boolean imageCreated = false;
		// Any file that is null, missing, not a regular file or lacks the marker in its name
		// returns false without touching the viewer; the marker is checked in the name only.
		if (file != null && file.exists() && file.isFile() && file.getName().indexOf("qwertyuiop") > -1) {
			System.out.println("Creating image for " + file.getName() + "...");
			PDFViewerBean viewerBean = new PDFViewerBean();
			FileInputStream in = null;
			try {
				in = new FileInputStream(file);
				viewerBean.loadPDF(in);
			} catch (PDFException pdfe) {
				throw new ImageException("ImageCreator.createImage PDFException: " + pdfe.toString());
			} catch (FileNotFoundException fnfe) {
				throw new ImageException("ImageCreator.createImage FileNotFoundException: " + fnfe.toString());
			} finally {
				// The stream is closed whether or not loading succeeded; a failure while closing
				// is ignored.
				if (in != null) {
					try {
						in.close();
					} catch (IOException ioe) {
					}
				}
			}
			viewerBean.setScale(100);
			int width = (int)Math.round(viewerBean.getDocument().getIPage(0).getDisplayWidth());
			int height = (int)Math.round(viewerBean.getDocument().getIPage(0).getDisplayHeight());
			Component firstPage = viewerBean.getPageView(1);
			// The raster size comes from the page view component's current width and height.
			BufferedImage image = new BufferedImage(Math.round(firstPage.getWidth()), Math.round(firstPage.getHeight()), BufferedImage.TYPE_INT_ARGB);
			firstPage.paint(image.createGraphics());
			
			// Scaling image.
			BufferedImage newImage = new BufferedImage((int)Math.round(image.getWidth() / 2.5), (int)Math.round(image.getHeight() / 2.5), BufferedImage.TYPE_INT_RGB);
			Graphics2D g2 = newImage.createGraphics();
			// The factors use the rounded target size, 400/1000 and 600/1500 in the example, so
			// the drawing fills the new image exactly.
			g2.drawRenderedImage(image, AffineTransform.getScaleInstance(newImage.getWidth() / (image.getWidth() * 1.0), newImage.getHeight() / (image.getHeight() * 1.0)));
			g2.dispose();
	
			// replaceFirst runs on the file name only, so the directory part is kept as it is.
			File saveFile = new File(file.getAbsoluteFile().getParentFile(), file.getName().replaceFirst("qwertyuiop", "asdfghjkl"));
			// An existing output file is deleted before the write.
			if (saveFile.exists()) saveFile.delete();
			try {
				ImageIO.write(newImage, "PNG", saveFile);
			} catch (IOException ioe) {
				throw new ImageException("ImageCreator.createImage IOException: " + ioe.toString());
			}
			viewerBean.clearDocument();
			imageCreated = true;
		}
		return imageCreated;
	}
	
	
	public void createImages() throws ImageException {
		// Depth-first order visits children before their parents; every node is cast to
		// ERTreeNode, so the tree must hold only that type.
		Enumeration enumeration = rootNode.depthFirstEnumeration();
		while (enumeration.hasMoreElements()) {
			ERTreeNode currentTreeNode = (ERTreeNode)enumeration.nextElement();
			// Here the marker may appear anywhere in the absolute path, but createImage still
			// needs it in the file name itself.
			if (currentTreeNode.isLeaf() && currentTreeNode.getNodeInfo().getFile().isFile() && currentTreeNode.getNodeInfo().getFile().getAbsolutePath().indexOf("qwertyuiop") > -1) {
				File file = currentTreeNode.getNodeInfo().getFile();
				File destinationFile = new File(file.getAbsoluteFile().getParentFile(), file.getName().replaceFirst("qwertyuiop", "asdfghjkl"));
				// Files whose PNG already exists are skipped, and an ImageException stops the
				// walk.
				if (!destinationFile.exists()) createImage(file);
			}
		}
	}


}
