package com.melvivik.assists.er.update;

import com.qualario.assists.gui.keymath.Application;
import com.qualario.assists.update.Manifest;
import com.qualario.assists.update.Message;
import com.qualario.assists.update.UpdaterCallback;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Vector;

import javax.swing.JFrame;

/**
 * This class implements additional updating functionality to the
 * <code>com.qualario.assists.update.Updater</code> class.  The updater will request
 * the ERDataManifest.xml file from the update server and compare the
 * manifest from the server with the local directory specified in the
 * <code>pdfRepositoryDirectory</code> parameter of this class's constructor.
 */
public class Updater extends com.qualario.assists.update.Updater {
    private static final String ER_MANIFEST_NAME = "ERDataManifest.xml";
    private static final String ER_DATA = "keymaths";

    private Manifest newManifest = null;
    private Manifest oldManifest = null;
    private File pdfRepositoryDirectory = null;
    private String updateAddr = "";
    private String requestAddr = "";
    
    public Updater(JFrame parent, String product, File updateDir, File pdfRepositoryDirectory) {
        super(parent, product, updateDir);
        setPDFRepositoryDirectory(pdfRepositoryDirectory);
    }
    
    /**
     * Set the connection string for the connection with the update server.
     */
    private void setConnectionString() {        
        updateAddr = "http://www.updates.example/er_download.php";
        requestAddr = "?product_id="+product+
                      "&customer="+user+
                      "&reg_code="+registration+
                      "&file_name=";
        System.out.println("Setting connection string: "+updateAddr);
    }
    
    private void setPDFRepositoryDirectory(File pdfRepositoryDirectory) {
        this.pdfRepositoryDirectory = pdfRepositoryDirectory;
    }
    
    /**
     * This method checks for any updates available for download.
     * @param app The parent Frame (of type UpdaterCallback)
     * @param updateAddress The address of the HTTP update server
     * @param updateRepository The path on the HTTP update server where the update manifest resides
     * @param proxy The address of the proxy server
     * @param user The username associated with this customer request
     * @param registration The registration code associated with the username
     * @param auto Automatically download updates if <code>true</code> - no user interaction is required
     * @return A <code>Thread</code> object performing this task
     */
    @Override
    public Thread checkForUpdates(UpdaterCallback app, String updateAddress, String updateRepository, 
                                  String proxy, String user, String registration, boolean auto) {
        return super.checkForUpdates(app, updateAddress, updateRepository, proxy, user, registration, auto);
    }

    @Override
    protected boolean hasAdditionalUpdatesAvailable() throws Exception {
        setConnectionString();
        boolean additionalUpdatesAvailable = false;
        if (((Application) com.qualario.assists.gui.Application.instance).erIsRegistered()) {
            newManifest = downloadUpdaterManifest();

            if (newManifest == null) {
                System.out.println("Updater.hasUpdatesToDownload: Manifest file obtained from update server is null. ");
            } else if (auto ? !newManifest.testMessages(Message.ALWAYS) :
                             !newManifest.displayMessages(Message.ALWAYS)) {
                Vector msgs = newManifest.getMessages(Message.ALWAYS);
                for (int i=0; i<msgs.size(); i++) {
                  if (((Message)msgs.get(i)).type == Message.TEXT)
                      System.out.println("Update Canceled Message " + (i+1) + ": " +
                                     ((Message)msgs.get(i)).text);
                }
            }
            else {
                oldManifest = new Manifest(ER_DATA, pdfRepositoryDirectory, 0);
                if (Utility.testPermissions(pdfRepositoryDirectory))
                    if (oldManifest.needsUpdating(newManifest)) {
                        additionalUpdatesAvailable = true;
                    }
            }
        }
        System.out.println("Additional updates available: "+additionalUpdatesAvailable);
        return additionalUpdatesAvailable;        
    }
    
    /**
     * Returns <code>true</code> if updates are available to be downloaded.
     * @return <code>true</code> if updates are available to be downloaded
     * @throws java.lang.Exception
     */
    private boolean updatesAvailable() throws Exception {
        return(hasAdditionalUpdatesAvailable() && newManifest != null && oldManifest != null);
    }

    @Override
    protected long getAdditionalUpdatesSize() throws IOException, Exception {
        long size = 0;
        if (updatesAvailable())
            size = oldManifest.sizeOfDownloadFiles(newManifest);
        return size;
    }

    @Override
    protected int processAdditionalUpdates() throws FileNotFoundException, IOException, Exception {        
        int returnValue = 1;
        if (updatesAvailable()) {
            System.out.println("Processing additional updates: "+ updateAddr);
            returnValue = processUpdates(newManifest, oldManifest, pdfRepositoryDirectory, getAdditionalUpdatesSize(), updateAddr, requestAddr);
        }
        return returnValue;
    }
    
    private Manifest downloadUpdaterManifest() throws Exception {
      /* Get the connection to the server */
      HttpURLConnection  con    = getUpdateConnection(updateAddr+requestAddr+ER_MANIFEST_NAME, null);
      System.out.println("connection string: "+updateAddr);
      
      BufferedInputStream bin   = null;
      newManifest               = null;
      try {
      bin   = new BufferedInputStream(con.getInputStream(), 1024);

      bin.mark(1);
      if (bin.read() > -1) {
      // Input available: create new Manifest reading from bin
        bin.reset();
        newManifest = new Manifest(bin);
      }
      } finally {
      if (bin != null)
        bin.close();
      con.disconnect();
      con = null;
      }
      return(newManifest);
    }    
     
}
