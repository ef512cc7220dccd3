package com.melvivik.component.scanning.scantools;

import com.melvivik.component.scanning.AbstractScanner;
import com.melvivik.component.scanning.ScanningException;
import com.melvivik.component.scanning.scantools.constants.Port;

// Stand-in for the scanner-device component (no scanner is attached here).
// The one scanner manager: it talks to the scanner on the port set, and finds no scanner on any
// port, so auto-configuration has nothing to read.
public class STScanningManager extends AbstractScanner {
    private static STScanningManager instance;

    private Port port = Port.NONE;
    private STHardwareConfig config;

    public static synchronized STScanningManager getInstance() {
        if (instance == null) {
            instance = new STScanningManager();
        }
        return instance;
    }

    public void setPort(Port port) throws ScanningException {
        this.port = port;
    }

    public void configureScanner(STHardwareConfig config) throws ScanningException {
        this.config = config;
    }

    public Port findScannerPort() throws ScanningException {
        return Port.NONE;
    }

    public void autoConfigureScanner() throws ScanningException {
        throw new ScanningException("No scanner found on port " + port + ".");
    }

    public STHardwareConfig getScannerConfig() {
        return config;
    }
}
