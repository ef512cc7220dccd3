package com.melvivik.assists.er.database;

import com.qualario.assists.platform.Platform;
import com.qualario.assists.util.Utility;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.pdf.PRAcroForm;
import com.lowagie.text.pdf.PdfCopy;
import com.lowagie.text.pdf.PdfImportedPage;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.SimpleBookmark;
import com.solvalio.pdfViewer.PDFViewerBean;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;
import java.util.prefs.Preferences;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class Directory
{
	/**
	 * The lesson folder the repository is built from, relative to the working directory.
	 */
	public static final String PDF_DIRECTORY_BEFORE_PROCESSING = "erPDF";
	/**
	 * Index passed to ERNodeInfo.getERNodeTree when no specific index is requested.
	 */
	public static final int DEFAULT=-1;
	private DefaultMutableTreeNode rootNode=null;
	private static File pdfDirectory = null;
	private static final String PDF_REPOSITORY_FOLDER_NAME = "ERData";

	// Above this number of PDFs the combined PDF is written to a temp file instead of memory
	private static final int IN_MEMORY_LIMIT = 100;
	
	/**
	 * Default constructor.
	 * Builds the pdf tree from the ER node tree using the default index.
	 * @throws SQLException  
	 */
	public Directory() throws SQLException
	{
		// The tree is built once here. Later database changes are not seen unless setRootNode
		// replaces it.
		rootNode=buildRootNode();
	}

	/**
	 * Resolving the location here also fixes the cached repository for the rest of the run.
	 */
	public static synchronized boolean pdfRepositoryExists()
	{	
		File pdfDir = getPDFRepository();
		boolean fileExists = false;
		if (pdfDir != null && pdfDir.exists())
		{
			fileExists = true;
		}
		pdfDir = null;
		return fileExists;
	}

	// Return the static copy of the PDF data repository
	public static synchronized File getPDFRepository()
	{
		// Resolved only once per run, because getPDFDirectoryLocation always returns a File. A
		// preference changed afterwards takes effect only after a restart.
		if (pdfDirectory == null)
		{
			pdfDirectory = getPDFDirectoryLocation();
		}
		return pdfDirectory;
	}

	public static String getPDFRepositoryFolderName()
	{
		return PDF_REPOSITORY_FOLDER_NAME;
	}

	/**
	 * Return a copy of the tree made of cloned nodes.
	 * The nodes which are not checked are discarded in the process.
	 * @return the root of the copy
	 */
	public DefaultMutableTreeNode copyPDFDirectoryWithInclude()
	{
		return buildCopy(getRootNode(),true,false);
	}

	/**
	 * Return a copy of the tree made of shallow copies of the nodes.
	 * The nodes which are not checked are discarded in the process.
	 * @return the root of the copy
	 */
	public DefaultMutableTreeNode shallowCopyPDFDirectoryWithIncludedNodes()
	{
		return buildCopy(getRootNode(),false,false);
	}

	/**
	 * Recursively copy the tree below currentNode.
	 * Nodes which are not checked are skipped unless includeAllNodes is true.
	 * @param currentNode
	 * @param clone true to clone the nodes, false to make shallow copies
	 * @param includeAllNodes true to copy unchecked nodes as well
	 * @return DefaultMutableTreeNode of the copy, or null if currentNode is not included
	 */
	private DefaultMutableTreeNode buildCopy(DefaultMutableTreeNode currentNode,boolean clone,boolean includeAllNodes)
	{
		if (currentNode == null)
		{
			throw new IllegalArgumentException("Directory.buildCopy: currentNode cannot be null.");
		}

		DefaultMutableTreeNode node=null;

		// Every node in the tree must be an ERTreeNode, or this cast throws ClassCastException.
		ERTreeNode erCurrentNode=(ERTreeNode)currentNode;

		// An unchecked root gives null when includeAllNodes is false, so both public copy methods
		// can return null.
		if (erCurrentNode.getInclude() || includeAllNodes	)
		{
			if (clone)
			{
				node=(ERTreeNode)currentNode.clone();
			}
			else
			{
				node=shallowCopy((ERTreeNode)currentNode);
			}

			Enumeration childrenEnumeration=currentNode.children();
			if (childrenEnumeration!=null && childrenEnumeration.hasMoreElements())
			{
				while(childrenEnumeration.hasMoreElements())
				{
					ERTreeNode currentChild=(ERTreeNode)childrenEnumeration.nextElement();

					if (!(currentChild.getInclude()) && !includeAllNodes)
					{
						// just go to the next one
						continue;
					}

					// Only children that have children recurse. A childless child is copied here
					// directly, since its include flag was already tested above.
					if (currentChild.children().hasMoreElements())
					{
						DefaultMutableTreeNode returnedNode
						=buildCopy(currentChild,clone,includeAllNodes);
						if (returnedNode!=null)
						{
							node.add(returnedNode);
						}
					}
					else
					{
						if (clone)
						{
							node.add((ERTreeNode)currentChild.clone());
						}
						else
						{
							node.add(shallowCopy(currentChild));
						}
					}
				}
			}
		}

		return node;
	}
	
	
	//--------------------------------------------------------------------------------------
	/**
	 * Build a shallow copy of a ER DefaultMutableTreeNode
	 * @param Original node
	 * @return a one to one copy of the node except parent and children will be null
	 */
	private ERTreeNode shallowCopy(ERTreeNode original)
	{
		// A null original gives a null copy.
		ERTreeNode copy = null;
		if (original != null)
		{
			Object copyNodeInfo = null;
			ERNodeInfo originalNodeInfo = original.getNodeInfo();
			if (originalNodeInfo != null)
			{
				copyNodeInfo = new ERNodeInfo(originalNodeInfo.getNodeId(),originalNodeInfo.getParentNodeId(),originalNodeInfo.isDirectory(),originalNodeInfo.getFilename(),originalNodeInfo.getDisplayName(),originalNodeInfo.getRollover(),originalNodeInfo.getSortId(),originalNodeInfo.getLevel(),originalNodeInfo.getScaleId(),originalNodeInfo.getCluster(),originalNodeInfo.getLesson());
			}

			// The copy gets its own node info and selection record, so changing the copy's flags
			// leaves the original untouched. Parent and children are not carried over.
			copy = new ERTreeNode(copyNodeInfo);

			SelectionRecord selectionRecordCopy = null;
			SelectionRecord originalSelectionRecord = original.getSelectionRecord();
			if (originalSelectionRecord != null)
			{
				selectionRecordCopy = new SelectionRecord();
				// Only the included and recommended flags are carried into the new record.
				selectionRecordCopy.setIncluded(originalSelectionRecord.getIncluded());
				selectionRecordCopy.setRecommended(originalSelectionRecord.getRecommended());
			}
			copy.setSelectionRecord(selectionRecordCopy);
		}
		return copy;
	}
	//--------------------------------------------------------------------------------------
	
		public static void expandAll(JTree tree, boolean expand)
		{
			TreeNode root = (TreeNode) tree.getModel().getRoot();

			// Traverse tree from root
			expandAll(tree, new TreePath(root), expand);
		}
		
		/**
		 * Children that are neither included nor recommended are skipped, so their subtrees keep
		 * their current expansion state.
		 */
		static private void expandAll(JTree tree, TreePath parent, boolean expand)
		{
			// Traverse children
			TreeNode node = (TreeNode) parent.getLastPathComponent();

			if (node.getChildCount() >= 0)
			{
				for (Enumeration e = node.children(); e.hasMoreElements();)
				{
					ERTreeNode n = (ERTreeNode) e.nextElement();
					TreePath path = parent.pathByAddingChild(n);
					if (!(n.getInclude()) && !n.getRecommended())
					{
						continue;
					}
					expandAll(tree, path, expand);
				}
			}

			// Expansion or collapse must be done bottom-up
			if (expand)
			{
				tree.expandPath(parent);
			}
			else
			{
				tree.collapsePath(parent);
			}

		}
		
	
	/**
	 * Return the root node
	 * @return 
	 */
	public DefaultMutableTreeNode getRootNode()
	{
		return rootNode;
	}

	public static DefaultMutableTreeNode buildRootNode() throws SQLException
	{
		return buildRootNode(DEFAULT);
	}

	public static DefaultMutableTreeNode buildRootNode(int indexId) throws SQLException
	{
		DefaultMutableTreeNode pdfDirectoryNode=ERNodeInfo.getERNodeTree(indexId, new UnlockedLevels());
		
		// If the tree has children, its first child is used as the root.
		DefaultMutableTreeNode returnNode=pdfDirectoryNode;
		// When the tree has no children, the top node itself is returned.
		if (pdfDirectoryNode.getChildCount()>0)
		{
			returnNode=(DefaultMutableTreeNode)pdfDirectoryNode.getChildAt(0);
		}
	
		return returnNode;
	}

	// Internal method : recommended units
	public void setRecommended()
	{
		DefaultMutableTreeNode tn = getRootNode();
		for (Enumeration enumeration = tn.breadthFirstEnumeration(); enumeration.hasMoreElements();)
		{
			ERTreeNode currentNode = (ERTreeNode) enumeration.nextElement();
			// getLevel counts from the root of the whole tree, not from rootNode. Nodes three or
			// more levels deep are marked recommended and included.
			if (currentNode.getLevel() > 2)
			{
				ERTreeNode.setAllRecommended(currentNode, true);
				currentNode.setInclude(true);
			}
		}
	}

	
	public static DefaultMutableTreeNode createRootNode() throws SQLException
	{
		File currentDirectory=new File(PDF_DIRECTORY_BEFORE_PROCESSING);

		DefaultMutableTreeNode pdfDirectoryNode=buildNodeTree(currentDirectory);

		return pdfDirectoryNode;
	}

	/**
	 * Recursive method to build a tree 
	 * @param currentDirectory
	 * @return the root node of currentDirectory
	 */
	private static DefaultMutableTreeNode buildNodeTree(File currentDirectory)
	{
		PDFFilter filter = new PDFFilter();

		if (currentDirectory==null)
		{
			throw new RuntimeException("Directory.buildNodeTree: currentDirectory cannot be null.");
		}

		DefaultMutableTreeNode node=new ERTreeNode(new ERNodeInfo(currentDirectory));
		// listFiles returns null for a non-directory or on an I/O error, which gives a node with
		// no children. The order of entries depends on the filesystem.
		File[] files = currentDirectory.listFiles(filter);
		
		if (files!=null && files.length>0)
		{
			for (int i=0;i<files.length;i++)
			{
				File currentFile=files[i];
				if (currentFile.isDirectory())
				{
					node.add(buildNodeTree(currentFile));
				}
				else
				{
					// GIF and PNG files are ignored
					if ((currentFile.getName().toUpperCase().indexOf(".GIF")==-1)
					&&
    			   (currentFile.getName().toUpperCase().indexOf(".PNG")==-1)
					)
					{
						// Reached only when neither ".GIF" nor ".PNG" appears anywhere in the
						// upper-cased name, so "map.gif.pdf" is skipped as well.
						node.add(new ERTreeNode(new ERNodeInfo(currentFile)));
					}
				}
			}
		}

		return node;

	}

	/**
	 * Return vector of the leaf ERTreeNodes below the rootNode
	 * supplied which refer to existing files
	 * @param rootNode
	 * @param onlyCheckedNodes if true return only checked (include) ERTreeNodes
	 * @return a Vector of ERTreeNode(s)
	 */
	public static Vector getNodes(DefaultMutableTreeNode rootNode,
	boolean onlyCheckedNodes)
	{
		Vector nodesToInclude=new Vector();

		if (rootNode!=null)
		{
			// depthFirstEnumeration is post-order, so leaves come out in left-to-right tree order.
			// getCombinedPDF uses this order as the page order.
			Enumeration nodes=rootNode.depthFirstEnumeration();

			ERTreeNode currentTreeNode;
			while(nodes.hasMoreElements())
			{
				currentTreeNode=(ERTreeNode)nodes.nextElement();
				File currentTreeNodeFile=currentTreeNode.getNodeInfo().getFile();
				// Leaves whose file is missing or is a directory are left out, even when checked.
				if (currentTreeNode.isLeaf() && currentTreeNodeFile!=null &&
				currentTreeNodeFile.isFile())
				{

					boolean add=true;

					if (onlyCheckedNodes)
					{
						add=currentTreeNode.getInclude();
					}
					if (add)
					{
						nodesToInclude.add(currentTreeNode);
					}
				}
			}
		}
		return nodesToInclude;
	}

	public Vector getCheckedNodes(DefaultMutableTreeNode root)
	{
		return getNodes(root,true);
	}

    /**
     * Combine all PDF's that are checked to create a PDF.
     * @return the combined PDF, or null if no nodes are checked
     * @throws IOException
     * @throws DocumentException
     */
    public InputType getCombinedPDF(JTree tree)  throws IOException, DocumentException
    {
        // The checked state is read from the tree model's root, not from this object's rootNode.
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
        Vector checkedNodes = getCheckedNodes(root);

		// if there are no checked nodes just return null
		if (checkedNodes==null || checkedNodes.size()==0)
		{
			return null;
		}

    	return concatenateUsingPdfReaderVect(checkedNodes);
    	
    }
    
	/**
	 * Concatenate the PDFs of the nodes in batches of 50 and then combine the batches.
	 * @param checkedNodes
	 * @return the combined PDF
	 * @throws IOException
	 * @throws DocumentException
	 */
    private InputType concatenateUsingERTreeNodeVect(Vector checkedNodes)
    throws IOException, DocumentException
    {
    	
		Vector pdfReaders = new Vector();		
		
		for (int i = 0; i < checkedNodes.size(); i++)
		{
			System.out.println("i: " + i);
			pdfReaders.add(new PdfReader(((ERTreeNode)checkedNodes.elementAt(i)).getNodeInfo().getFile().getAbsolutePath()));
		}
		
		Vector byteArrayOutputStreams = new Vector();
		int IN_MEMORY_LIMIT=50;
		Vector pdfReaderSubset = new Vector(IN_MEMORY_LIMIT);
		
		for (int i = 0; i < pdfReaders.size(); i++)
		{
			if (pdfReaderSubset.size()<IN_MEMORY_LIMIT)
			{
				pdfReaderSubset.add(pdfReaders.elementAt(i));
			}
				
			if (pdfReaderSubset.size() >= IN_MEMORY_LIMIT || (i+1) >= pdfReaders.size())
			{				
					if (pdfReaderSubset.size() > 0)
					{
						byteArrayOutputStreams.add(concatenateUsingPdfReaderVect(pdfReaderSubset));
					}
					// force new list to be allocated
					pdfReaderSubset = new Vector(IN_MEMORY_LIMIT);
							
					System.gc();
			}
			
		}
		
		return concatenateUsingByteArrayOutputStreamsVect(byteArrayOutputStreams);
		
    }

    private InputType concatenateUsingByteArrayOutputStreamsVect(Vector byteArrayOutputStreams)
    throws IOException,DocumentException
    {
    	Vector readers = new Vector(byteArrayOutputStreams.size());
    	for (int i=0;i<byteArrayOutputStreams.size();i++)
    	{
    		readers.add(new PdfReader(((ByteArrayOutputStream)byteArrayOutputStreams.elementAt(i)).toByteArray()));
    	}
    	return concatenateUsingPdfReaderVect(readers);
    }

    private InputType concatenateUsingPdfReaderVect(Vector checkedNodes)
    throws IOException, DocumentException
    {
		Document document = null;
		PdfCopy writer = null;
		int pageOffset = 0;
		ArrayList master = new ArrayList();
		File outFile = null;
        OutputStream outStream = null;        

        // With the limit at 100, 100 PDFs are combined in memory and 101 go to the temp file.
        if (checkedNodes.size() <= IN_MEMORY_LIMIT)
        {
        	outStream = new ByteArrayOutputStream();
        }
        else
        {
        	// Fixed name: each large combine deletes and rewrites the same file, so a FileType
        	// returned earlier points at the file the next large combine replaces.
        	String tempFileName = "ER_CACHE_1.tmp";

			// Check the Java temp directory
			String tmpDir = System.getProperty("java.io.tmpdir");
			if (tmpDir != null)
			{
				File tmpDirectoryFile = new File(tmpDir);
				if (Utility.testPermissions(tmpDirectoryFile))
				{
					outFile = new File(tmpDirectoryFile, tempFileName);
				}
				else
				{
					// use the curr dir for temp storage
					outFile = new File("./" + tempFileName);
					System.err.println("Application does not have permissions to use user temp dir. The application temp directory will be used");
				}
			}
			else
			{
				// use the curr dir for temp storage
				outFile = new File("./" + tempFileName);
				System.err.println("Unable to determine the temp directory. The application temp directory will be used.");
			}
            if (outFile.exists())
            {
                Utility.deleteFile(outFile);
            }
            // If the old file survives deletion, the method stops rather than writing into it.
            if (outFile.exists())
            {
                throw new IOException("Directory.concatenateUsingPdfReaderVect: Unable to delete temp PDF file.");
            }
            outStream = new FileOutputStream(outFile);
		}

       	// The list must hold at least one node, because document and writer are created only on
       	// the first pass and are used after the loop.
       	boolean completed = false;
       	try
       	{
       	for (int f = 0; f < checkedNodes.size(); ++f)
       	{
			ERTreeNode currentTreeNode = (ERTreeNode)checkedNodes.elementAt(f);
			PdfReader reader = new PdfReader(currentTreeNode.getNodeInfo().getFile().getAbsolutePath());
			// Named destinations are turned into explicit ones so that links still resolve after
			// the pages are copied.
			reader.consolidateNamedDestinations();
			int n = reader.getNumberOfPages();
			List bookmarks = SimpleBookmark.getBookmark(reader);
			if (bookmarks != null)
			{
				// Bookmarks point at pages of their own file, so they are shifted by the pages
				// already written. If the first file has 3 pages, page 1 of the second file
				// becomes page 4.
				if (pageOffset != 0)
				{
					SimpleBookmark.shiftPageNumbers(bookmarks, pageOffset, null);
				}
				master.addAll(bookmarks);
			}
			// Added after shifting, so the offset counts only the earlier files.
			pageOffset += n;

			// The size of the first file's first page sets the document size.
			if (f == 0)
			{
				// step 1: creation of a document-object
				document = new Document(reader.getPageSizeWithRotation(1));
				// step 2: we create a writer that listens to the document
				writer = new PdfCopy(document, outStream);
				// step 3: we open the document
				document.open();
			}
			// PdfReader pages are numbered from 1, so i is incremented before use.
			int i=0;
            while (i < n)
            {
                i++;
				PdfImportedPage page = writer.getImportedPage(reader, i);
				writer.addPage(page);
			}
			PRAcroForm form = reader.getAcroForm();
			if (form != null)
			{
				writer.copyAcroForm(reader);
			}
		}
       	completed = true;
       	}
       	finally
       	{
       		if (!completed)
       		{
       			try
       			{
       				if (document != null)
       				{
       					document.close();
       				}
       			}
       			catch (RuntimeException e)
       			{
       				// the exception from reading the PDFs is the one reported
       			}
       			outStream.close();
       		}
       	}
		// Outlines are set once, after all pages, from the merged list.
		if (!master.isEmpty())
		{
			writer.setOutlines(master);
		}
		// step 5: we close the document
		document.close();
		if (writer != null)
		{
			writer.close();
			writer = null;
		}

        InputType inputType = null;

        // Small results are returned as the in-memory stream, large ones as the temp file.
        if (outStream instanceof ByteArrayOutputStream)
        {
        	inputType = new OutputStreamType((ByteArrayOutputStream)outStream);
        }
        else
        {
			inputType = new FileType(outFile);
		}
        outStream.close();

        return inputType;
        
    }

    public byte[] getBytesFromFile(File file)  throws IOException
    {
		InputStream is = new FileInputStream(file);
		try
		{

		// Get the size of the file
		long length = file.length();

		// Java arrays are indexed by int, so a longer file cannot be held in one array.
		if (length > Integer.MAX_VALUE)
		{
			// File is too large
			throw new RuntimeException("Directory.getBytesFromFile: File size too big");
		}

		// Create the byte array to hold the data
		byte[] bytes = new byte[(int)length];

		// Read in the bytes
		int offset = 0;
		int numRead = 0;
		// read may return fewer bytes than asked for, so the loop runs until the array is full or
		// read returns -1. An empty file gives an empty array.
		while (offset < bytes.length && (numRead=is.read(bytes, offset, bytes.length-offset)) >= 0)
		{
			offset += numRead;
		}

		// Ensure all the bytes have been read in
		if (offset < bytes.length)
		{
			// A file that shrinks while being read ends the loop early and lands here.
			throw new IOException("TableCreator.getBytesFromFile: Could not completely read file "+file.getName());
		}

		// Close the input stream and return bytes
		is.close();
		return bytes;
		}
		finally
		{
			is.close();
		}
	}
    
	/**
	 * Create a directory structure of flattened files, no directories and unique
	 * file names to the disk.
	 * Duplicate files will cause an exception unless ignroreDuplicates is true.
	 * This method deletes the destinationFileDirectory before any files are copied.
	 * Files are copied from source on a leaf by leaf basis into destination.
	 * The files are named using this format: qwertyuiop.[index]
	 * Calls createImage for each qwertyuiop file in the directory.
	 * @param sourceRootNode the root to the tree from which the files will be copied
	 * @param destinationFileDirectory the directory where the files will be copied
	 * make sure it is an empty place as it's contents will be deleted
	 * @param ignoreDuplicates true if you do not wish the operation to fail if duplicates
	 * are detected. This is unadvised.
	 * @throws ImageException if an image cannot be created for a copied file.
	 */
	public static void createFileRepository(ERTreeNode sourceRootNode,
	File destinationFileDirectory,boolean ignoreDuplicates)
	throws ImageException,DirectoryException
	{
		if (sourceRootNode == null)
		{
			throw new IllegalArgumentException("Directory.createFileRepository: sourceRootNode cannot be null.");
		}

		if (destinationFileDirectory == null)
		{
			throw new IllegalArgumentException("Directory.createFileRepository: destinationFileDirectory cannot be null.");
		}

		try
		{
			// Everything under the destination is removed first, so it must not hold anything
			// worth keeping.
			Utility.deleteFile(destinationFileDirectory);
		}
		catch (IOException ioe)
		{
			throw new DirectoryException("Directory.createFileRepository IOException: "+ioe.toString());
		}

		// mkdir creates only the last level, so the parent directory must already exist.
		if (!destinationFileDirectory.mkdir())
		{
			throw new DirectoryException("Direcory.setUpCreateFileRepository: Unable to make directory: "+
			destinationFileDirectory);
		}

		try
		{
			System.out.println("destinationFileDirectory="+destinationFileDirectory.getCanonicalPath());
		}
		catch (IOException ioe)
		{
			//do nothing
		}

		// icon.pdf is created empty. Its name lacks "qwertyuiop", so no image is made for it.
		File iconPdf = new File(destinationFileDirectory,"icon.pdf");
		try
		{
			iconPdf.createNewFile();
		}
		catch (IOException e)
		{
			throw new DirectoryException("Directory.createFileRepository IOException: "+e.toString());
		}

		Enumeration nodes=sourceRootNode.depthFirstEnumeration();
		File newFile;
		ERTreeNode currentTreeNode;

		while(nodes.hasMoreElements())
		{
			currentTreeNode=(ERTreeNode)nodes.nextElement();
			File currentFile=currentTreeNode.getNodeInfo().getFile();
			// Only consider leaves
			if (!currentTreeNode.isLeaf())
			{
				// do nothing
			}
			else
			{
				// Only leaves whose file exists, whose name ends in ".pdf" in any case, and whose
				// name does not start with a dot are copied.
				if ((currentFile.isFile() 
						&& currentFile.getName().toUpperCase().matches(".*\\.PDF")
						&& (!currentFile.getName().toUpperCase().matches("\\..*"))
						&& (!currentFile.getName().toUpperCase().matches(".*\\.ZIP"))
						&& (!currentFile.getName().trim().toUpperCase().equals("CVS")))
						)
				{
					// The flattened name comes from the node id, so node id 42 gives
					// "qwertyuiop.42". Two leaves with the same id collide.
					newFile=new File(destinationFileDirectory,"qwertyuiop."+currentTreeNode.getNodeInfo().getNodeId());
					// With ignoreDuplicates, the copy goes ahead onto the same name.
					if (newFile.exists() && ignoreDuplicates==false)
					{
						throw new DirectoryException("Directory.createFileRepository: File being created in the destination directory already exists: "
						+newFile.getName());
					}
					else
					{
						try
						{
							Utility.copyFile(currentTreeNode.getNodeInfo().getFile(),newFile);
						}
						catch(IOException ioe)
						{
							throw new DirectoryException("Directory.createFileRepository IOException "+ioe.toString());
						}
					}
				}
				else
				{
					// do nothing
				}
			}
		}

		// The viewer key is set before any images are created below.
		PDFViewerBean.setKey("YOUR_PDF_VIEWER_KEY");

		File files[] = destinationFileDirectory.listFiles();
		if (files != null && files.length > 0)
		{
			for (int i = 0; i < files.length; ++i)
			{
				// Any name containing "qwertyuiop" counts. The first image that fails stops the
				// loop, leaving earlier images in place.
				if (files[i].getName().indexOf("qwertyuiop") > -1)
				{
					if (!ImageCreator.createImage(files[i]))
					{
						throw new ImageException("Directory.setUpCreateFileRepository: Image was not created for "+
						files[i].getName());
					}
				}
			}
		}
		
		

	}
	
	public void setRootNode(DefaultMutableTreeNode rootNode)
	{
		this.rootNode=rootNode;
	}
	
	
	static class PDFFilter implements FileFilter
	{
		// Rejects hidden files whose names start with a dot
		public boolean accept(File pathname) 
		{

			if (pathname.getName().startsWith("."))
			{
				return false;
			}

			return true;
		}
	}
	

	
	private static File getPDFDirectoryLocation()
	{
		// This the default location for the PDF data repository
		File pdfRepository = new File(getPDFRepositoryFolderName());

		// If running on user machine we need the correct location for the PDF data repository
		if (!Utility.runningInIDE())
		{
			// Outside the IDE, the platform install path is tried first, then the preference, then
			// the relative "ERData" folder.
			String pdfRepositoryString = null;

			if (Platform.isPlatformMacintosh())
			{
				pdfRepositoryString = "/Applications/KeyMathsERShared/ERData";
			}
			else
			{
				pdfRepositoryString = "\\Program Files\\KeyMathsERShared\\ERData";
				//check for the "C:" on Windows
				if (hasCDrive())
				{
					// "C:" is prefixed only when that drive exists. Otherwise the path stays
					// relative to the current drive root.
					pdfRepositoryString = "C:" + pdfRepositoryString;
				}
			}
			pdfRepository = new File(pdfRepositoryString);

			String value = null;

			// The data location is store in the system preferences
			Preferences prefs = null;
			try
			{
				// Read from the system preference root. A failure, such as denied access, is
				// logged and treated as no value.
				prefs = Preferences.systemRoot().node("com/melvivik/keymaths_er");
				value = prefs.get("pdf_data_dir", null);
				prefs = null;
			}
			catch (Exception e)
			{
				prefs = null;
				value = null;
				System.err.println("PDFDataPreferencesAction.install Exception:"+e.toString());

			}

			if (value != null && value.length() > 0)
			{
				// The preference names the parent folder. "ERData" is appended, and the result is
				// used only if that folder exists.
				File tempLocation = new File(value,"ERData");
				if (tempLocation != null && tempLocation.exists())
				{
					pdfRepository = tempLocation;
					tempLocation = null;
				}
				
			}
			else
			{
				System.err.println("Directory.getPDFDirectoryLocation: Repository location could not be determined from preferences. The location: "+pdfRepository+" will be used.");

				System.err.println("PrefsKey: pdf_data_dir");
				System.err.println("value: "+value);
			}

			// Whichever location was chosen, a missing folder falls back to the relative "ERData".
			if (pdfRepository == null || !pdfRepository.exists())
			{
				pdfRepository = new File(getPDFRepositoryFolderName());
			}

		}

		System.out.println("PdfRepository: "+pdfRepository);
		return pdfRepository;
	}
	

	private static boolean hasCDrive()
	{
		boolean returnValue = false;
		// Only called on systems other than Macintosh.
		File cDrive = new File("C:");
		if (cDrive != null && cDrive.exists())
		{
			returnValue = true;
		}
		cDrive = null;
		
		return returnValue;
	}


}
