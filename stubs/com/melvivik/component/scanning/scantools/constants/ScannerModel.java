package com.melvivik.component.scanning.scantools.constants;

// Stand-in for the scanner-device component (no scanner is attached here).
// A model is only ever reported by an attached scanner, so there is none to name here.
public enum ScannerModel {
}
