package com.melvivik.component.scanning.scantools.constants;

// Stand-in for the scanner-device component (no scanner is attached here).
// Minimum darkness (a hex digit level) for a mark to count.
public enum MarkThreshold {
    _3, _4, _5, _6, _7, _8, _9, _10;

    public int getNumber() {
        return Integer.parseInt(name().substring(1));
    }

    public String toString() {
        return Integer.toHexString(getNumber()).toUpperCase();
    }
}
