/*
 * Builds an update manifest over a directory of PDF files and writes it as XML to a fixed file
 * name inside a destination directory, driven from the command line through system properties. It
 * also checks access to a directory, showing an error dialog and returning false when that check
 * fails.
 */
package com.melvivik.assists.er.update;

import com.qualario.assists.update.Manifest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * This class contains methods to help with updating ER-specific
 * files.  Currently from the command-line, you can create
 * a manifest file to package the PDFs for upload to the server.
 */
public class Utility {
    private static final String ER_MANIFEST_NAME = "ERDataManifest.xml";
    private static final String ER_DATA = "keymaths";
    
    public static void createERDataManifest(String erPDFDirectory, String manifestDestination) throws IOException {
        // Both paths are required; a null for either one raises a RuntimeException rather than an
        // IOException.
        if (erPDFDirectory != null && manifestDestination != null) {
            Manifest manifest = new Manifest(ER_DATA, new File(erPDFDirectory), 0);
            manifest.setUpdate(true);
            File erDataManifestFile = new File(manifestDestination, ER_MANIFEST_NAME);
            if (erDataManifestFile.exists())
                erDataManifestFile.delete();
            System.out.println("erDataManifestFile: "+erDataManifestFile.getAbsolutePath());
            FileOutputStream fos = new FileOutputStream(erDataManifestFile);
            // The finally block closes the stream even when writing the XML throws, so the file
            // handle is always released.
            try {
                manifest.getXML(fos);
            } finally {
                fos.close();
            }
        } else {
            throw new RuntimeException("Utility.createERDataManifest: erPDFDirectory and manifestDestination cannot be null.");
        }
    }
    
    public static boolean testPermissions(File directory) {
        System.out.println("Utility.testPermissions directory:"+directory.getAbsolutePath());
        boolean successful = true;
        // The library check alone decides the result; on failure the dialog is shown here before
        // false is returned.
        if (!com.qualario.assists.util.Utility.testPermissions(directory)) {
            com.qualario.assists.util.Utility.displayError(
                    null, 
                    "Permissions Error", 
                    "Currently you do NOT have sufficient file access privileges to complete "+
                    "the Auto-Update transaction on the ER PDF files.  Please log into your "+
                    "computer with an administrative account and run Auto-Update again, or ask "+
                    "your network administrator for assistance.");
            successful = false;
        }    
        return successful;
    }
    
    public static void main(String[] args) {
        try {
            // Missing properties default to empty strings, not null, so the null check in
            // createERDataManifest still passes with empty paths.
            createERDataManifest(System.getProperty("erPDFDirectory", ""), System.getProperty("manifestDestination", ""));
        } catch (IOException ioe) {
            // The checked IOException is rewrapped because main declares no checked exceptions.
            throw new RuntimeException("Utility.main IOException: "+ioe.toString());
        }
    }
}
