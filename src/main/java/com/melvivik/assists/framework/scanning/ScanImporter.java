package com.melvivik.assists.framework.scanning;

import java.util.ArrayList;
import java.util.List;

/**
 * Imports the scan groups it is given into the program's records on a worker thread. The
 * application's subclass imports them in importScanGroups and checks isStopped() between groups,
 * so stopImport ends the import after the group in hand.
 */
public abstract class ScanImporter {

    private List scanGroups = new ArrayList();
    private volatile boolean stopped = false;

    public void setScanGroups(List scanGroups) {
        this.scanGroups = scanGroups;
    }

    public void startImport() {
        stopped = false;
        final List groups = new ArrayList(scanGroups);
        new Thread(new Runnable() {
            public void run() {
                importScanGroups(groups);
            }
        }).start();
    }

    public void stopImport() {
        stopped = true;
    }

    protected boolean isStopped() {
        return stopped;
    }

    protected abstract void importScanGroups(List scanGroups);
}
