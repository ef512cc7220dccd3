package com.melvivik.component.scanning.constants;

// Stand-in for the scanner-device component (no scanner is attached here).
public enum ErrorType {
    HOPPER_EMPTY, HOPPER_FULL, PAGE_ORDER, JAM, DATA, SHEET, LITHOCODE
}
