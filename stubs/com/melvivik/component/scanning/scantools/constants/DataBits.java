package com.melvivik.component.scanning.scantools.constants;

// Stand-in for the scanner-device component (no scanner is attached here).
public enum DataBits {
    _7, _8;

    public String toString() {
        return name().substring(1);
    }
}
