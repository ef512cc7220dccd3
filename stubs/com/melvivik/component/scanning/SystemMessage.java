package com.melvivik.component.scanning;

import com.melvivik.component.scanning.constants.MessageSeverity;

// Stand-in for the scanner-device component (no scanner is attached here).
// A communication/system message; the handler answers whether the scan goes on.
public class SystemMessage {
    private final MessageSeverity severity;
    private final String description;
    private boolean continueScan = false;

    public SystemMessage(MessageSeverity severity, String description) {
        this.severity = severity;
        this.description = description;
    }

    public MessageSeverity getSeverity() {
        return severity;
    }

    public String getDescription() {
        return description;
    }

    public void setContinue(boolean continueScan) {
        this.continueScan = continueScan;
    }
}
