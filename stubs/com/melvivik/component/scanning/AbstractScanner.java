package com.melvivik.component.scanning;

import com.melvivik.component.scanning.constants.ErrorResolution;

import java.util.ArrayList;
import java.util.List;

// Stand-in for the scanner-device component (no scanner is attached here).
// A scan needs the device: with none attached scan() fails, so there is never a scan to stop or
// an error waiting for a resolution.
public abstract class AbstractScanner {
    private final List handlers = new ArrayList();

    public void addScanHandler(ScanHandler handler) {
        if (!handlers.contains(handler)) {
            handlers.add(handler);
        }
    }

    public void scan(SessionInfo sessionInfo) throws ScanningException {
        throw new ScanningException("No scanner is attached.");
    }

    public void stop(boolean immediately) throws ScanningException {
        // no scan is running
    }

    public void setScanErrorResolution(ErrorResolution resolution) throws ScanningException {
        // no scanning error is waiting
    }

    // Releases the scanner: its handlers are dropped.
    public void quit() {
        handlers.clear();
    }
}
