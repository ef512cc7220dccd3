package com.qualario.assists.registration;

import com.qualario.assists.util.Utility;

/**
 * @class SQLServerDBInfo 
 * Contains details about a SQL Server database.
 *
 */
public class SQLServerDBInfo extends DBInfo {
    
    /// SQL Server network type
    public static final String SQLSERVER_NETWORK_TYPE = "SQLSERVER_NETWORK_TYPE";
    
    /// Prefix for JDBC URL
    private final String PREFIX = "jtds:sqlserver://";
    
    /// Field index for type
    private final int TYPE = 0;
    
    /// Field index for friendly name
    private final int FRIENDLY_NAME = 1;
    
    /// Field index for hostname
    private final int HOSTNAME = 2;
    
    /// Field index for port
    private final int PORT = 3;
    
    /// Field index for user name
    private final int USER_NAME = 4;
    
    /// Field index for password
    private final int PASSWORD = 5;
    
    /// SQL Server port
    private String port = "1433";
    
    /**
     * Default constructor.
     */
    public SQLServerDBInfo() {
    }
    
    /**
     * Constructor.
     * 
     * @param line database information
     * @param wizard wizard
     */
    public SQLServerDBInfo(String line, Wizard wizard) {
        
        // A line holds six tab-separated fields in the order of the index constants, as written by
        // toString. String.split drops trailing empty fields, so a line with an empty last field
        // has fewer than six parts. Like any other mismatch, it leaves the object unset, with the
        // port still 1433.
        String parts[] = line.split("\t");
        if (parts.length == 6 && parts[TYPE].equals(SQLSERVER_NETWORK_TYPE)) {

            // set hostname and port
            setHostname(parts[HOSTNAME]);
            setPort(parts[PORT]);
            
            // create and set URL
            String url = PREFIX + getHostname() + ":" + getPort()
                    + ";SelectMethod=cursor";
            // The published name is the same string as the URL.
            String publishedName = url;

            // initialize database
            init(publishedName, parts[FRIENDLY_NAME], wizard);
            
            // set additional parts
            setUrl(url);
            // Credentials are encrypted in the line and held decrypted here. toString encrypts
            // them again.
            setUserName(Utility.decrypt(parts[USER_NAME]));
            setPassword(Utility.decrypt(parts[PASSWORD]));
            setLocal(false);        
       }        
    }
    
    /**
     * Updates the JDBC URL and the published name.
     */
    public void updateURLAndPublishedName() {
        
        // create and set URL
        String url = PREFIX + getHostname() + ":" + getPort()
                + ";SelectMethod=cursor";
        // setPort does not rebuild the URL, so this must be called after changing the host or
        // port.
        String publishedName = url;
        setUrl(url);
        setPublishedName(publishedName);
    }    
    
    /**
     * Sets the port.
     * 
     * @param port SQL Server port
     */
    public void setPort(String port) {
        // Tabs separate fields in toString, so a tab in the port would shift every later field
        // when the line is read back.
        this.port = port.replace('\t', ' ');
    }    
    
    /**
     * Gets the port.
     * 
     * @return - port
     */
    public String getPort() {
        return port;
    }
    
    /**
     * Returns string representation of object.
     * 
     * @return - string representation
     */
    @Override
    public String toString() {
       // The field order must match the index constants so the constructor can read this line
       // back.
       return SQLSERVER_NETWORK_TYPE + "\t" + getFriendlyName() + "\t" + getHostname() + "\t" 
            + getPort() + "\t" + Utility.encrypt(getUserName()) + "\t" + Utility.encrypt(getPassword());
    }
}
