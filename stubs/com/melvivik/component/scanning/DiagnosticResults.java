package com.melvivik.component.scanning;

// Stand-in for the scanner-device component (no scanner is attached here).
public class DiagnosticResults {
}
