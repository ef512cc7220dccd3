package com.melvivik.component.scanning;

import java.io.File;

// Stand-in for the scanner-device component (no scanner is attached here).
// What a scan session reads: the application (form definitions) number and its directory.
public class SessionInfo {
    private String application;
    private File applicationDirectory;

    public void setApplication(String application) {
        this.application = application;
    }

    public void setApplicationDirectory(File applicationDirectory) {
        this.applicationDirectory = applicationDirectory;
    }
}
