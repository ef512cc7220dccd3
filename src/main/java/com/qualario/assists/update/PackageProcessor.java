/*
 * Applies update patches found in a product directory. processUpdates lists files whose lowercased
 * names begin with "patch" and asks needPatch whether each still applies. It deletes the ones that
 * do not, hands the rest to a handler chosen by name, and quits the application afterwards if the
 * database handler asks for it. needPatch is also used by removeUnneededManifestFiles to drop
 * patch entries from a manifest. renamePatchFiles strips a ".patch" suffix so names pass the exact
 * checks; a file still named "patch_db18.patch" fails them and is deleted, so renaming has to come
 * before processUpdates.
 */
package com.qualario.assists.update;

import com.qualario.assists.gui.Application;
import com.qualario.assists.registration.DBInfo;
import com.qualario.assists.util.Utility;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

/**
 * Description: Updates software package.
 */
public class PackageProcessor {

    /**
     * Directory scanned for patches and used to resolve names in patchExists; when it is null,
     * processUpdates does nothing at all.
     */
    private File productDirectory = null;
    /**
     * Used for progress and error dialogs, for the quit on restart, and passed on to the scanning
     * checks; processUpdates calls its methods directly, so it must be set whenever a patch needs
     * applying.
     */
    private Application appInstance = null;

    /**
     * Matched against the whole lowercased file name, so it accepts any name that starts with
     * "patch", including "patch_db18.patch" before it is renamed.
     */
    private static final String PATCH_PATTERN = "patch.*";
    /**
     * Marks a manifest path as a patch entry; it is searched for in the lowercased path.
     */
    private static final String PATCH_NAME = "patch_";

    public PackageProcessor(File productDirectory, Application appInstance) {
        setProductDirectory(productDirectory);
        setApplicationInstance(appInstance);
    }

    private void setApplicationInstance(Application appInstance) {
        this.appInstance = appInstance;
    }

    private void setProductDirectory(File productDirectory) {
        this.productDirectory = productDirectory;
    }

    /**
     * Write permission is tested once, and only when at least one patch is present, so a directory
     * without patches never raises the permissions dialog. A name that is neither "patch_db18" nor
     * a "patch_scanning_update" variant gets false from needPatch and is deleted.
     */
    public void processUpdates() {
        if (productDirectory != null) {
            File [] patches = productDirectory.listFiles(new PatchFileFilter());
            if (patches != null && patches.length > 0) {
                if (!Utility.testPermissions(productDirectory)) {
                    Utility.displayError(appInstance, 
                                         "Permissions Error", 
                                         "Currently you do NOT have sufficient file access privileges to complete the patch update." +
                                         "  Please log into your computer with an administrative account and restart application, " +
                                         "or ask your network administrator for assistance.");
                    // Returning here leaves every patch file in place, so all of them are found
                    // again on the next run.
                    return;
                }
                File currentFile;
                String currentFileName;
                // Only the database patch sets this; the quit is deferred until the loop has
                // handled every listed patch.
                boolean restart = false;
                for (int i = 0; i < patches.length; i++) {
                    currentFile = patches[i];
                    if (currentFile != null && currentFile.exists()) {
                        currentFileName = currentFile.getName();
                        if (currentFileName != null) {
                            // Normalised the same way needPatch does, so a file named "Patch_DB18"
                            // reaches the exact comparisons below as "patch_db18".
                            currentFileName = currentFileName.trim().toLowerCase();
                            if (!needPatch(currentFileName)) {
                                // The result of delete is ignored; a file that cannot be deleted
                                // is listed and judged again next time.
                                currentFile.delete();
                            } else {
                                // Shown once for each needed patch, before its handler runs.
                                appInstance.displayIndeterminateProgress("Updating application. Please wait...");
                                if (currentFileName.equals("patch_db18")) {
                                    restart = localDB18Update(productDirectory, currentFile);
                                } else if (currentFileName.startsWith("patch_scanning_update")) {
                                    // The scanning handler deletes the patch file only when the
                                    // whole install succeeds, so a failed attempt is retried on
                                    // the next run.
                                    ScanningUpdate.scanningUpdate(appInstance, productDirectory, currentFile);
                                }
                            }
                        }
                    }
                }
                if (restart) {
                    restart();
                }
            }
        }
    }

    /**
     * Trims and lowercases its argument itself, so callers may pass raw file names or manifest
     * paths. Only "patch_db18" and names starting with "patch_scanning_update" can yield true;
     * null and every other name give false.
     */
    public boolean needPatch(String patchName) {
        boolean addPatch = false;
        if (patchName != null) {
            patchName = patchName.trim().toLowerCase();
            if (patchName.equals("patch_db18")) {
                addPatch = needLocalDB18Update();
            } else if (patchName.startsWith("patch_scanning_update")) {
                String version;
                if (patchName.equals("patch_scanning_update")) {
                    version = "7.0"; // unversioned patch name defaults to 7.0
                } else {
                    // version follows "patch_scanning_update_", e.g. 7_1 -> 7.1
                    version = patchName.substring(22).replace('_', '.');
                }
                // A suffix that is not digits, an underscore and digits fails the version check
                // there; for example "patch_scanning_update_beta" becomes "beta" and yields false.
                addPatch = ScanningUpdate.needScanningUpdate(appInstance, version);
            }
        }
        return addPatch;
    }

    /**
     * The user is told before handleQuit(true) is called, so the message comes ahead of the quit.
     */
    private void restart() {
        Utility.displayInfo(appInstance,
                            "Restart",
                            "The application must now be restarted to complete the update process.");
        appInstance.handleQuit(true);
    }

    /**
     * Removes a manifest entry whose lowercased path contains "patch_" when that file already sits
     * in updateDir or needPatch judges it unneeded; entries without that substring are left alone.
     * A temporary instance rooted at updateDir supplies both checks. For example,
     * "patch_scanning_update_7_0" is removed when ScanTools 7.0 or newer is already installed.
     */
    public static void removeUnneededManifestFiles(Manifest newManifest, File updateDir, Application appInstance) {
        if (newManifest != null) {
            FileInfo [] fileInfoArray = newManifest.getFiles();
            if (fileInfoArray != null) {
                PackageProcessor packageProcessor = new PackageProcessor(updateDir, appInstance);
                if (packageProcessor != null) {
                    FileInfo currentFileInfo;
                    for (int i = 0; i < fileInfoArray.length; i++) {
                        currentFileInfo = fileInfoArray[i];
                        if (currentFileInfo.path.toLowerCase().indexOf(PATCH_NAME) > -1) {
                            String patchName = currentFileInfo.path;
                            File patchFile = new File(updateDir, patchName);
                            // patchExists runs first; a path containing "patch_" is never blank,
                            // so it cannot throw here.
                            if (packageProcessor.patchExists(patchName) || !packageProcessor.needPatch(patchName)) {
                                newManifest.removeFile(patchName);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Moves each file ending in ".patch" to the same name without that suffix, e.g.
     * "patch_db18.patch" becomes "patch_db18". The cut is made at the first ".patch" in the
     * lowercased name, so "x.patch.patch" becomes "x". A null directory or a failed listing does
     * nothing.
     */
    public static void renamePatchFiles(File appDir) throws IOException {
        if (appDir == null) 
            return;
        String fileExtension = ".patch";
        File [] patchFiles = appDir.listFiles(new RenameFileFilter(fileExtension));
        if (patchFiles != null) {
            File currentFile;
            String currentFileName;
            for (int i = 0; i < patchFiles.length; i++) {
                currentFile = patchFiles[i];
                if (currentFile != null) {
                    if (currentFile.getName().toLowerCase().endsWith(fileExtension)) {
                        currentFileName = currentFile.getName();
                        Utility.moveFile(currentFile, 
                                         new File(appDir, currentFileName.substring(0, currentFileName.toLowerCase().indexOf(fileExtension))),
                                         true);
                    }
                }
            }
        }
    }

    private boolean needLocalDB18Update() {
        return false;
    }

    private boolean localDB18Update(File productDirectory, File patchFile) {
        return false;
    }

    /**
     * The name is resolved against productDirectory, so a path with folders is checked at that
     * relative location; a null or blank name throws IllegalArgumentException rather than
     * returning false.
     */
    public boolean patchExists(String patchName) {
        if (patchName == null || patchName.trim().length() == 0)
            throw new IllegalArgumentException("PackageProcessor.patchDoesNotExist: patchName cannot be null or of size 0");
        File patchFile = new File(productDirectory, patchName);
        return patchFile.exists();
    }

    private static class PatchFileFilter implements FileFilter {
        public PatchFileFilter() { }
        public String getDescription() { return PATCH_PATTERN; }
        public boolean accept(File file) {
            return file.getName().toLowerCase().matches(PATCH_PATTERN);
        }
    }

    /**
     * The file name is lowercased but the extension is not, so only a lowercase extension can ever
     * match.
     */
    private static class RenameFileFilter implements FileFilter {
        private String fileExtension = ".patch";
        public RenameFileFilter(String fileExtension) {
            setFileExtension(fileExtension);
        }
        private void setFileExtension(String fileExtension) {
            this.fileExtension = fileExtension;
        }
        public String getDescription() { return fileExtension; }
        public boolean accept(File file) {
            return file.getName().toLowerCase().endsWith(fileExtension);
        }
    }

    /**
     * Reads "assists.properties" from the "data" folder under the application's data location. It
     * loads only when the DBInfo is local, its URL contains "hsqldb", and both the folder and the
     * file exist. Otherwise, or when reading fails, properties stay null and both getters return
     * null.
     */
    private static class LocalDatabaseProperties {
        private Properties properties = null;
        private File propertiesFile = null;
        public LocalDatabaseProperties(DBInfo dbInfo, Application appInstance) {
            setDBInfo(dbInfo, appInstance);
        }
        private void setDBInfo(DBInfo dbInfo, Application appInstance) {
            if (dbInfo != null) {
                if (dbInfo.isLocal()) {
                    if (dbInfo.getUrl().toLowerCase().indexOf("hsqldb") > -1) {
                        try {
                            File projDataDir = appInstance.getDataFileLocation();
                            File databaseDir = new File(projDataDir, "data");
                            if (databaseDir != null && databaseDir.exists() && databaseDir.isDirectory()) {
                                File dbPropertiesFile = new File(databaseDir, "assists.properties");
                                if (dbPropertiesFile != null && dbPropertiesFile.exists() && dbPropertiesFile.isFile()) {
                                    setPropertiesFile(dbPropertiesFile);
                                }
                            }
                        } catch (IOException ioe) {
                            System.err.println("LocalDatabaseProperties.setDBInfo IOException: " + ioe.toString());
                            propertiesFile = null;
                        }
                    }
                }
            }
        }
        private void setPropertiesFile(File propertiesFile) {
            this.propertiesFile = propertiesFile;
            // Loading happens as soon as the file is set, so the getters reflect the file's
            // contents at construction time.
            load();
        }
        private void load() {
            if (propertiesFile != null) {
                properties = new Properties();
                try {
                    FileInputStream fis = new FileInputStream(propertiesFile);
                    if (fis != null) {
                        properties.load(fis);
                        fis.close();
                    }
                } catch (FileNotFoundException fe) {
                    System.err.println("LocalDatabaseProperties.load FileNotFoundException: " + fe.toString());
                    properties = null;
                } catch (IOException ioe) {
                    System.err.println("LocalDatabaseProperties.load IOException: " + ioe.toString());
                    properties = null;
                }
            }
        }
        public String getProperty(String key) {
            String property = null;
            if (key != null && properties != null) 
                property = properties.getProperty(key);
            return property;
        }
        public String getDatabaseVersion() {
            String version = null;
            if (properties != null) 
                version = properties.getProperty("version");
            return version;
        }
    }
}
