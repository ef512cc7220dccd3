package com.melvivik.component.scanning.scantron;

import com.melvivik.component.scanning.AbstractScanner;
import com.melvivik.component.scanning.ScanningException;
import com.melvivik.component.scanning.scantron.constants.Port;

// Stand-in for the scanner-device component (no scanner is attached here).
// Keeps the port and serial settings it is given; scanning fails as no scanner is attached.
public class ScantronScanner extends AbstractScanner {
    private Port port;
    private ScantronConfiguration config;

    public void setPort(Port port) {
        this.port = port;
    }

    public void configureScanner(ScantronConfiguration config) throws ScanningException {
        this.config = config;
    }
}
