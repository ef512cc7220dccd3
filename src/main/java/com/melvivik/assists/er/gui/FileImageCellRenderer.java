/*
 * Renders tree rows for nodes carrying an ERNodeInfo. The default renderer first sets the label
 * text and standard icons. The icon is then replaced by the system icon of an icon.pdf in the node
 * file's folder, or, for a directory node with no existing file, by the icon of the PDF repository
 * folder. ERTreeNode rows marked as recommended get an opaque highlight background, which is
 * darker when selected. All other rows get a white border and stay transparent. The repository is
 * set once in the constructor and must not be null.
 */
package com.melvivik.assists.er.gui;

import com.melvivik.assists.er.database.ERNodeInfo;
import com.melvivik.assists.er.database.ERTreeNode;

import java.awt.Color;
import java.awt.Component;
import java.io.File;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.border.LineBorder;
import javax.swing.filechooser.FileSystemView;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

public class FileImageCellRenderer extends DefaultTreeCellRenderer
{
  // ========================= CONSTANTS =========================
  private final Color RECOMMENDED_BACKGROUND = new Color(254,254,175);
  private final Color SELECTED_RECOMMENDED_BACKGROUND = new Color(153,153,2);

  // ======================== MEMBER VARIABLES ========================
  private File pdfRepository = null; 

  // ========================= CONSTRUCTORS =========================
  public FileImageCellRenderer(File pdfRepository)
  {
    super();
    setPDFRepository(pdfRepository);
  }

  // =========================== METHODS ===========================
  private void setPDFRepository(File pdfRepository)
  {
    // Rejecting null here means the repository check in getTreeCellRendererComponent always has a
    // folder to test.
    if(pdfRepository == null)
      throw new IllegalArgumentException("FileImageCellRenderer.setPDF: pdfRepository cannot be null.");

    this.pdfRepository = pdfRepository;
  }

  // ---------------------------------------------------------------------------
  public Component getTreeCellRendererComponent(JTree tree,
                                                Object value,
                                                boolean selected,
                                                boolean expanded,
                                                boolean leaf,
                                                int row,
                                                boolean hasFocus)
  {
    // Called first so the text, default icons and selection colors are already set; the icon and
    // background set below override them.
    super.getTreeCellRendererComponent(tree, value, selected, expanded,
                                       leaf, row, hasFocus);

    if (value instanceof DefaultMutableTreeNode)
    {
      DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) value;

      if (treeNode.getUserObject() instanceof ERNodeInfo)
      {
        Icon imageIcon = null;
        ERNodeInfo erNodeInfo = (ERNodeInfo) treeNode.getUserObject();
        File theFile = ((ERNodeInfo)treeNode.getUserObject()).getFile();

        // Example: a node whose file is docs/a.pdf takes the system icon of docs/icon.pdf, so
        // every file in that folder shows the same icon.
        if (theFile != null &&
            theFile.exists())
        {
          //use the system icon of an icon.pdf in the file's folder instead of
          //the icon of the individual file
          imageIcon = FileSystemView.getFileSystemView().getSystemIcon(new File(theFile.getParentFile(),
                                                                                "icon.pdf"));
        }
        else if ((theFile == null ||
                 !theFile.exists()) &&
             erNodeInfo.isDirectory() &&
             pdfRepository != null &&
             pdfRepository.exists())
        {
          imageIcon = FileSystemView.getFileSystemView().getSystemIcon(pdfRepository);
        }

        // When neither branch chose an icon, the default icon set by super is kept.
        if (imageIcon != null)
        {
          setIcon(imageIcon);
        }
      }
    }

    // These defaults are reset on every call because the same component is returned for every row;
    // without the reset, one recommended row's color would carry over to the rows painted after
    // it.
    Color backGroundColor = Color.WHITE;
    boolean opaque = false;
    
    if (value instanceof ERTreeNode)
    {
      ERTreeNode erTreeNode = (ERTreeNode) value;
      
      if(erTreeNode.getRecommended())
      {
        backGroundColor = RECOMMENDED_BACKGROUND;
        
        if(selected)
          backGroundColor = SELECTED_RECOMMENDED_BACKGROUND;
            
        opaque = true;
      }
    }
    
    // The border takes the background color, so recommended rows get a rounded one-pixel edge in
    // their highlight color and all other rows a white one.
    setBorder(new LineBorder(backGroundColor, 1, true));
    setOpaque(opaque);
    setBackground(backGroundColor);
    
    return this;
  }
}
