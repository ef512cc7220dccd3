/*
 * Checks that the PDF repository folder and the node tree agree. Setup finds the folder one level
 * above the working directory, builds the root tree node and fails if the folder is absent. The
 * test then counts the repository files by the PDF and image name patterns and requires the two
 * counts to be equal. It also compares the PDF count with the number of tree leaves whose file
 * matches the PDF pattern. Both fields start null and tearDown clears them, so setup must run
 * before each test.
 */
package com.melvivik.assists.er.database;

import com.melvivik.PearsonTestCase;

import java.io.File;
import java.util.Enumeration;

/**
 * This class test the consistency between the pdfs stored in the 
 * PDF_REPOSITORY folder of PDF images.
 */
public class ERPDFRepositoryJTest extends PearsonTestCase {
    private File pdfRepository = null;
    private ERTreeNode erTreeNode = null;

    /**
     * Creates a new instance of ERPDFRepositoryJTest
     */
    public ERPDFRepositoryJTest(String arg) {
        super(arg);
    }

    protected void doInitialSetUp() throws Exception {

        // The path is relative, so it resolves against the process working directory rather than
        // any fixed location.
        this.pdfRepository =
            new File(
                "../" +
                Directory.getPDFRepositoryFolderName()
            );

        this.erTreeNode =
            (ERTreeNode)Directory.createRootNode();

System.out.println("PDF REPOSITORY: " + pdfRepository.getAbsolutePath());

        assertTrue(
            "PDF repository exists",
            pdfRepository.exists()
        );
    
    }

    protected void tearDown() throws Exception {
        this.pdfRepository = null;
        this.erTreeNode = null;
    }

    /**
     * Tests that the repository files match the files of the node tree.
     */
    public void testFileConsistency() throws Exception {

        final String PDF_REGEX = "qwertyuiop.*";
        final String PNG_REGEX = "asdfghjkl.*";
        
        File[] files =
            pdfRepository.listFiles();

        int repository_pdf_count = 0;
        int repository_image_count = 0;

        // listFiles returns null when the path is not a directory or cannot be read, which falls
        // to the final else and fails the test.
        if(files != null) {

            // count all files and store results
            for(int i = 0; i < files.length; i++) {

                File currentFile = files[i];

                // test for file existence
                assertFalse(currentFile.isDirectory());
                assertTrue(currentFile.exists());
                // Every entry must be a plain file matching one of the two patterns; any other
                // file fails the test rather than being skipped.
                assertTrue(currentFile.getName().matches(PDF_REGEX + "|" + PNG_REGEX));
                
                // count by type
                if(currentFile.getName().matches(PDF_REGEX)) {
                    repository_pdf_count++;
                }
                
                if(currentFile.getName().matches(PNG_REGEX)) {
                    repository_image_count++;
                }
            }

            // Each PDF is expected to have one image beside it, so 12 PDFs with 11 images fail
            // here.
            assertTrue(
                "Image count and PDF count in PDF Repository are the same",
                repository_pdf_count == repository_image_count
            );

            // tests the number of pdfs in the database with the number of pdfs in the PDF_REPOSITORY directory
            int pdfDirectoryPDFCount = 0;

            Enumeration nodes = erTreeNode.depthFirstEnumeration();

            while(nodes.hasMoreElements()) {
                
                ERTreeNode currentTreeNode = (ERTreeNode)nodes.nextElement();
                File currentFile = currentTreeNode.getNodeInfo().getFile();
                
                // isLeaf plus isFile keep directory nodes, including empty ones, out of the total,
                // and names beginning with a dot are excluded.
                if(
                    currentTreeNode.isLeaf() &&
                    currentFile.isFile() &&
                    currentFile.getName().toUpperCase().matches(PDF_REGEX) &&
                    !currentFile.getName().toUpperCase().matches("\\..*") 
                ) {
                    pdfDirectoryPDFCount++;
                }
            }

            assertTrue(
                "Number of files in the PDF_DATA folder and PDF_REPOSITORY are equal.",
                repository_pdf_count
                ==
                pdfDirectoryPDFCount
            );

        } else {
            throw new Exception("No files found");
        }
    }
    
}
