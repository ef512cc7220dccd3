package com.qualario.assists.util;

import com.qualario.assists.gui.Application;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

/**
 * Drop-only handler: a single dropped file is opened as an import file. This component is never a
 * drag source.
 */
public class StudentFileTransferHandler extends TransferHandler {

	private Application application;

	public StudentFileTransferHandler(Application instance) {
		this.application = instance;
	}



	/**
	 * This method should do whatever is necessary to import
	 * the specified data into the component
	 */
	public boolean importData(final JComponent comp, final Transferable t) {
		boolean importOK = true;

		// Unsupported drops are refused before any transfer data is read.
		if (!hasAcceptableFlavors(t.getTransferDataFlavors())) {
			System.err.println("StudentFileTransferHandler.importData: Improper import format.");
			return false;
		}

		try {
			File file = null;

			// When both flavors are offered, the file list wins. A string-only drop shows an
			// information message, imports nothing and still returns true.
			if (hasFileFlavor(t.getTransferDataFlavors())) {
				List files = (List)t.getTransferData(DataFlavor.javaFileListFlavor);
				// Zero or several files report error 334 and leave file null, so nothing is
				// opened.
				if (files.size() != 1) {
					importOK = false;
					com.qualario.assists.error.Error.handleError(334,
									  "StudentFileTransferHandler.importData");
				}
				if (importOK){
					file = (File)files.get(0);
				}
			}
			else
			{
				Utility.displayInfo(application,
									"Feature Not Supported",
									"Selecting individual lines within a file is not yet supported.");
			}

			// Only open it if a single file was dropped
			if (file != null) {
				try{
					// The parser type is picked from the file. It is stored on the application and
					// then opened. An IOException at either step reports error 330 and returns
					// false.
					application.setImportFileParser(ImportFileParser.getInstance(file));

					application.openImportFileParser();
				}
				catch (IOException ioe) {
					importOK = false;
					com.qualario.assists.error.Error.handleError(330,
									  "StudentFileTransferHandler.importData", ioe);
				}
			}

		}
        catch (UnsupportedFlavorException ufe) {
			importOK = false;
            System.err.println("StudentFileTransferHandler.importData UnsupportedFlavorException: " + ufe.toString());
		}
        catch (IOException ioe) {
			importOK = false;
            System.err.println("StudentFileTransferHandler.importData IOException: " + ioe.toString());
		}

		return importOK;
	}



	/**
	 * Specifies whether the importData() method supports a DataFlavor
	 * in the List of DataFlavors (the 'transferFlavors' array)
	 */
	public boolean canImport(final JComponent comp, final DataFlavor[] flavors) {
		return hasAcceptableFlavors(flavors);
	}


	/**
	 * Returns the source drag actions (one or more of the values of those
	 * defined in the DnDConstants class)
	 */
	public int getSourceActions(final JComponent comp) {
		// Return NONE because we will not permit this component
		// to be the source of a drag.
		return DnDConstants.ACTION_NONE;
	}


	/**
	 * Returns the object to transfer
	 */
	public Transferable createTransferable(final JComponent comp) {
		// Return null because we will not permit this component
		// to be the source of a drag.
		return null;
	}


	/**
	 * Tells the drag source that the export (the transfer) is
	 * complete and that data transfer has terminated
	 */
	public void exportDone(final JComponent comp, final Transferable t, int action) {
		// Do nothing because we do not permit any drag source
		// *from* this component.
	}

	// Private Methods
	// ---------------------------------------------------------------

	/**
	 * Determines whether the flavor array contains a transfer
     * item of one of the approved flavors
     */
	private boolean hasAcceptableFlavors(final DataFlavor[] flavors) {
		return (hasStringFlavor(flavors) || hasFileFlavor(flavors));
	}



	private boolean hasStringFlavor(final DataFlavor[] flavors) {
		return hasFlavor(flavors, DataFlavor.stringFlavor);
	}



	private boolean hasFileFlavor(final DataFlavor[] flavors) {
		return hasFlavor(flavors, DataFlavor.javaFileListFlavor);
	}



	/**
	 * Returns whether the flavor list contains the specified flavor
	 */
	private boolean hasFlavor(final DataFlavor[] flavors, final DataFlavor flavorToCheck) {
		// A null array or null flavor gives false.
		boolean returnValue = false;

		if (flavors != null && flavorToCheck != null) {
			for (int i = 0; i < flavors.length; i++)	{
				if (flavors[i].equals(flavorToCheck)) {
					returnValue = true;
					break;
				}
			}
        }

		return returnValue;
	}


}
