package com.melvivik.component.scanning.constants;

// Stand-in for the scanner-device component (no scanner is attached here).
public enum MessageSeverity {
    FATAL, MAJOR, MINOR, NON_FATAL, UNKNOWN
}
