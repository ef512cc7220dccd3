package com.melvivik.component.scanning.constants;

// Stand-in for the scanner-device component (no scanner is attached here).
public enum ErrorResolution {
    RESUME, RESCAN, STOP
}
