package com.melvivik.component.scanning.scantron.constants;

// Stand-in for the scanner-device component (no scanner is attached here).
public enum Port {
    COM1, COM2, COM3, COM4, COM5, COM6, COM7, COM8, COM9
}
