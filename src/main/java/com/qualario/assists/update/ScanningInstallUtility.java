package com.qualario.assists.update;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.util.GregorianCalendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * ScanTools Plus Link installer utility.  Methods for getting latest version,
 * running the installer, running the uninstaller, or updating from a beta
 * runtime.
 */
public class ScanningInstallUtility {
    private ScanningInstallUtility() {};

    public static final int INSTALL_OK = 0;
    public static final int INSTALL_ERROR = 1;
    public static final int INSTALL_PERMISSIONS = 2; 

    private static final String SCANTOOLS_REG_KEY = "HKEY_LOCAL_MACHINE\\SOFTWARE\\Pearson NCS\\ScanTools Plus Link Runtime";
    /**
     * Each backslash in the key is doubled so it matches literally. MULTILINE lets ^ and $ match
     * at each output line, so a subkey line ending in "<key>\7.1" yields "7.1".
     */
    private static final Pattern REG_VERSION_PATTERN = Pattern.compile("^" + 
        SCANTOOLS_REG_KEY.replaceAll("\\\\", "\\\\\\\\") + "\\\\(\\d+\\.\\d+)$",
        Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);

    /**
     * @return version number of ScanTools Plus Link from the registry, or "0.0"
     *         if none is found.
     * @throws IOException if reg query fails
     */
    public static String getScanToolsVersion() throws IOException {
        // Only the exit code is waited for. Output is read afterwards from what is already
        // buffered.
        Process proc = 
            Runtime.getRuntime().exec("REG QUERY \"" + SCANTOOLS_REG_KEY + "\"");
        BufferedInputStream bis = new BufferedInputStream(proc.getInputStream());
        // Stays 1 if the wait is interrupted, so an interrupted query is reported as "0.0".
        int returnCode = 1;
        try {
            returnCode = proc.waitFor();
        } catch (InterruptedException ignored) { }
        // A nonzero exit means the key is missing. "0.0" is then lower than any valid target
        // version, so needScanningUpdate asks for the update.
        if (returnCode == 0) {
            StringBuffer buff = new StringBuffer();
            int available;
            while ((available = bis.available()) > 0) {
                byte[] bytes = new byte[available];
                bis.read(bytes, 0, available);
                buff.append(new String(bytes));
            }
            Matcher matcher = REG_VERSION_PATTERN.matcher(buff);
            if (matcher.find() && matcher.groupCount() > 0) {
                String version = matcher.group(1);
                // Reporting "6.9" keeps a beta below a "7.0" target, so needScanningUpdate still
                // asks for the update.
                if (version.equals("7.0") && isScanToolsBeta()) {
                    // a beta install reports 7.0; treat it as older
                    return "6.9";
                } else {
                    return version;
                }
            } else {
                return "0.0";
            }
        } else { // not installed
            return "0.0";
        }
    }

    private static final File SCANTOOLS_DLL = new File(
        "C:\\Program Files\\Common Files\\Pearson NCS Shared\\" + 
        "ScanTools Plus Link\\Runtime\\ScanTools Plus Link.dll");
    /**
     * @return true if the ScanTools Plus Link dll exists and is dated before June 15, 2007.
     */
    public static boolean isScanToolsBeta() {
        // GregorianCalendar months are zero-based, so 5 is the sixth month. The cutoff is local
        // midnight of that day.
        return SCANTOOLS_DLL.exists() && SCANTOOLS_DLL.lastModified() < 
            new GregorianCalendar(2007, 5, 15).getTimeInMillis();
    }

    /**
     * Runs the installer with the given arguments.
     * @param installDir install location
     * @param update true if this is an update (not a fresh install)
     * @param silent true if no prompts desired
     * @return error code from Link.  INSTALL_PERMISSIONS if user not Admin.
     * @throws IOException if installer not found
     */
    public static int runInstaller(File installDir, boolean update, boolean silent) 
            throws IOException {
        File linkInstaller = new File(installDir, "ScanToolsPlusLinkRuntimeInstaller.exe");
        // The arguments are the installer path, the mode ("update" or "install"), the prompt mode
        // ("silent" or "verbose"), and the canonical install directory.
        String[] command = new String[] { linkInstaller.getPath(), (update ? "update" : "install"),
                (silent ? "silent" : "verbose"), installDir.getCanonicalPath() };
        try {
            int returnCode = Runtime.getRuntime().exec(command).waitFor();
            System.out.println("PackageProcessor.scanningUpdate: ScanningUpdate Removed - " +
                returnCode + " " + decodeScanToolsReturnCode(returnCode));
            // Exit code 10 means the user is not an administrator. Zero or negative counts as
            // success, and any other positive code is an error.
            if (returnCode == 10) { return INSTALL_PERMISSIONS; }
            else if (returnCode <= 0) { return INSTALL_OK; }
            else { return INSTALL_ERROR; }
        } catch (InterruptedException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Runs the uninstaller with the given arguments.
     * @param installDir install location
     * @param silent true if no prompts desired
     * @return error code from Link.  INSTALL_PERMISSIONS if user not Admin.
     * @throws IOException if uninstaller not found
     */
    public static int runUnInstaller(File installDir, boolean silent) throws IOException {
        File linkInstaller = new File(installDir, "ScanToolsPlusLinkRuntimeInstaller.exe");
        String[] command = new String[] { linkInstaller.getPath(), "remove",
                (silent ? "silent" : "verbose"), installDir.getCanonicalPath() };
        try {
            int returnCode = Runtime.getRuntime().exec(command).waitFor();
            System.out.println("PackageProcessor.scanningUpdate: ScanningUpdate Installed - " +
                returnCode + " " + decodeScanToolsReturnCode(returnCode));
            // Uses the same exit-code mapping as runInstaller.
            if (returnCode == 10) { return INSTALL_PERMISSIONS; }
            else if (returnCode <= 0) { return INSTALL_OK; }
            else { return INSTALL_ERROR; }
        } catch (InterruptedException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Replaces a beta runtime: runs the uninstaller as long as a beta is
     * detected, then runs the installer one time fewer than the uninstaller ran.
     * @param updateDir directory where the update installer exists
     * @return INSTALL_OK if successful, INSTALL_PERMISSIONS or INSTALL_ERROR
     *         if there were problems during install
     * @throws IOException if process running was unsuccessful
     */
    public static int betaUpdate(File updateDir) throws IOException {
        // Does nothing when no beta is detected, so callers can run it before every update.
        if (isScanToolsBeta()) {
            int count = -1;
            while (isScanToolsBeta()) {
                int returnCode = runUnInstaller(updateDir, true);
                if (returnCode != INSTALL_OK) { return returnCode; }
                // Because count starts at -1, n uninstalls leave count at n-1, which is how many
                // times the install loop runs.
                count++;
            }
            for (int i = 0; i < count; i ++) {
                int returnCode = runInstaller(updateDir, false, true);
                if (returnCode != INSTALL_OK) { return returnCode; }
            }
        }
        return INSTALL_OK;
    }

    /**
     * Decode ScanToolsPlusLink exit codes into an informational String.
     *
     * @param returnCode
     * @return Description matching returnCode
     */
    private static String decodeScanToolsReturnCode(int returnCode) {
        String result;
        switch (returnCode) {
            case 0:
                result = "Success";
                break;
            case 1:
                result = "Invalid argument 1. Must be \"install\" or \"remove\" or \"update\"";
                break;
            case 2:
                result = "Invalid argument 2. Must be \"silent\" or \"verbose\"";
                break;
            case 3:
                result = "Invalid number of command line arguments. There must three or five arguments.";
                break;
            case 4:
                result = "File ScanToolsPlusLinkRuntime.exe not found in path supplied.";
                break;
            case 5:
                result = "File InstallRuntime.iss not found in path supplied.";
                break;
            case 6:
                result = "File UninstallRuntime.iss not found in path supplied.";
                break;
            case 7:
                result = "Unable to create the runtime registry key.";
                break;
            case 8:
                result = "Unable to query reference count key.";
                break;
            case 9:
                result = "A failure parsing the command line arguments occurred.";
                break;
            case 10:
                result = "The user is not an administrator.";
                break;
            case 11:
                result = "Internal error running Installer. Call for Support.";
                break;
            case 13:
                result = "User pressed the Cancel button during installation.";
                break;
            case 14:
                result = "The installation failed for an unknown reason.";
                break;
            case 16:
                result = "The Windows operating system you are attempting to install on is not supported.";
                break;
            case 18:
                result = "Invalid argument 4. Must be \"/logfile\".";
                break;
            case 19:
                result = "Logfile path does not exist.";
                break;
            case 20:
                result = "/logfile (argument 4) can only be used with \"silent\" (argument 2).";
                break;
            default:
                result = "UNKNOWN";
        }
        return result;
    }
}
