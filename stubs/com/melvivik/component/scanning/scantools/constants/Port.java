package com.melvivik.component.scanning.scantools.constants;

// Stand-in for the scanner-device component (no scanner is attached here).
// NONE is what port detection answers when no scanner is found.
public enum Port {
    NONE, COM1, COM2, COM3, COM4, COM5, COM6, COM7, COM8, COM9
}
