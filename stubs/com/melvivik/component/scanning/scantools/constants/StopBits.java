package com.melvivik.component.scanning.scantools.constants;

// Stand-in for the scanner-device component (no scanner is attached here).
public enum StopBits {
    _1, _2;

    public String toString() {
        return name().substring(1);
    }
}
