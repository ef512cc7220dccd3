package com.melvivik.component.scanning;

import com.melvivik.component.scanning.constants.ErrorType;

// Stand-in for the scanner-device component (no scanner is attached here).
// A scanning error reported during a scan; the handler answers it with setScanErrorResolution.
public class ScanMessage {
    private final ErrorType type;
    private final String description;

    public ScanMessage(ErrorType type, String description) {
        this.type = type;
        this.description = description;
    }

    public ErrorType getType() {
        return type;
    }

    public String getDescription() {
        return description;
    }
}
