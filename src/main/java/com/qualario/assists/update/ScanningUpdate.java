/*
 * Decides whether the ScanTools Plus Link runtime needs updating and installs it from a patch
 * archive. needScanningUpdate compares the installed version reported by ScanningInstallUtility
 * with a target version taken from the patch name. scanningUpdate unzips the archive into the
 * product directory, first replaces any beta runtime, then runs the installer and moves the
 * unpacked files into a "Pearson Runtime" folder. The patch file is deleted only when every step
 * succeeds, so any failure leaves it for the next run.
 */
package com.qualario.assists.update;

import com.qualario.assists.gui.Application;
import com.qualario.assists.platform.Platform;
import com.qualario.assists.util.Utility;

import java.io.File;
import java.io.IOException;

/**
 * Patches ScanTools Plus Link
 */
public class ScanningUpdate {
    private ScanningUpdate() {};

    /**
     * @param appInstance
     * @param newVersion
     * @return true if the application has scanning, the OS is Win, and the
     *              current version of ScanTools is less than the given version
     */
    public static boolean needScanningUpdate(Application appInstance, String newVersion) {
        if (!Platform.isPlatformWindows()) { return false; }
        if (!appInstance.hasScanning()) { return false; }
        // Only a version of the form digits.digits continues, which also keeps the parsing below
        // from throwing on this argument.
        if (!newVersion.matches("\\d+\\.\\d+")) { return false; }
        String currVersion;
        try {
            currVersion = ScanningInstallUtility.getScanToolsVersion();
        } catch (IOException ex) {
            System.err.println("Error checking for previous ScanTools install - " + ex);
            return false;
        }
        // Compares major then minor parts as integers. For example, installed "6.9" against target
        // "7.0" gives true, and "0.0" (not installed) is below any target.
        return isOlderVersion(currVersion, newVersion);
    }

    /**
     * Numeric parsing makes "7.9" older than "7.10", where a string comparison would say the
     * opposite. The target always has two parts after the pattern check in needScanningUpdate, but
     * the current version may lack a minor part, which then counts as 0, so "7" against "7.1"
     * gives true.
     */
    private static boolean isOlderVersion(String curr, String target) {
        String[] c = curr.split("\\.");
        String[] t = target.split("\\.");
        int cMajor = Integer.parseInt(c[0]);
        int tMajor = Integer.parseInt(t[0]);
        if (cMajor != tMajor) { return cMajor < tMajor; }
        int cMinor = c.length > 1 ? Integer.parseInt(c[1]) : 0;
        return cMinor < Integer.parseInt(t[1]);
    }

    /**
     * Run the actual update.
     * @param appInstance ASSISTS TE application
     * @param productDirectory directory with ASSISTS TE
     * @param patchFile update package for this patch
     */
    public static void scanningUpdate(Application appInstance, 
            File productDirectory, File patchFile) {
        // three levels up from the product directory
        File redistDir = new File(productDirectory.getParentFile().getParentFile().
                getParentFile(), "Pearson Runtime");
        // True when "Pearson Runtime" already exists, so the installer runs in update mode;
        // otherwise the folder is created here and a fresh install is requested.
        boolean update;
        if (redistDir.exists() && redistDir.isDirectory()) {
            update = true;
        } else {
            redistDir.mkdir();
            update = false;
        }
        try {
            // Unpacking is expected to create the "scanning_update" folder that holds the
            // installer; an IOException here goes to the outer handler, which keeps the patch
            // file.
            Utility.unzipFile(productDirectory, patchFile);
            File updateDir = new File(productDirectory, "scanning_update");
            // Beta removal runs before the main installer and returns INSTALL_OK at once when no
            // beta runtime is detected.
            int returnVal = ScanningInstallUtility.betaUpdate(updateDir);
            if (returnVal == ScanningInstallUtility.INSTALL_PERMISSIONS) {
                Utility.displayError(appInstance,  
                        "Update Error",  
                        "The scanning update could not be installed because " +
                        "you do not have sufficient permissions." +
                        "\n\nPlease log in as an Administrator and restart the " +
                        "application to try again.");
                return;
            } else if (returnVal == ScanningInstallUtility.INSTALL_ERROR) {
                Utility.displayError(appInstance,  
                                     "Update Error",  
                                     "Unable to complete scanning update.");
                return;
            }
            try {
                // Runs in verbose mode, so the installer may prompt the user.
                returnVal = ScanningInstallUtility.runInstaller(updateDir, update, false);
                if (returnVal == ScanningInstallUtility.INSTALL_PERMISSIONS) {
                    Utility.displayError(appInstance,  
                            "Update Error",  
                            "The scanning update could not be installed because " +
                            "you do not have sufficient permissions." +
                            "\n\nPlease log in as an Administrator and restart the " +
                            "application to try again.");
                    return;
                } else if (returnVal == ScanningInstallUtility.INSTALL_ERROR) {
                    Utility.displayError(appInstance,  
                                         "Update Error",  
                                         "Unable to complete scanning update.");
                    return;
                }
                // move the update files to the "Pearson Runtime" directory
                File[] files = updateDir.listFiles();
                File newFile;
                for (int i = 0; i < files.length; i++) {
                    newFile = new File(redistDir, files[i].getName());
                    // The old copy is deleted first because File.renameTo can fail when the target
                    // already exists.
                    if (newFile.exists()) { newFile.delete(); }
                    // A failed move stops the loop, leaving the remaining files in updateDir and
                    // the patch file on disk.
                    if (!files[i].renameTo(newFile)) {
                        Utility.displayError(appInstance,  
                                             "Update Error",  
                                             "Unable to complete scanning update.");
                        return;
                    }
                }
                // Deleting a directory only succeeds when it is empty, which holds once every
                // entry has been moved out.
                updateDir.delete();
            } catch (IOException ex) {
                System.err.println("PackageProcessor.scanningUpdate: Error running link " +
                        "installer. IOException: " + ex.toString());
                Utility.displayError(appInstance,  
                                     "Update Error",  
                                     "Unable to complete scanning update.");
                return;
            }
        } catch (IOException ioe) {
            System.err.println("PackageProcessor.scanningUpdate: Error unzipping " + patchFile.getName() + 
                               ". IOException: " + ioe.toString());
            Utility.displayError(appInstance,  
                                 "Update Error",  
                                 "Unable to complete scanning update.");
            return;
        }
        // Reached only after every step above has succeeded, since each error path returns
        // earlier.
        patchFile.delete();
    }

}
