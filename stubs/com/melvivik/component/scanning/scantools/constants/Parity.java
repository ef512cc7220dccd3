package com.melvivik.component.scanning.scantools.constants;

// Stand-in for the scanner-device component (no scanner is attached here).
public enum Parity {
    NONE("None"), EVEN("Even"), ODD("Odd");

    private final String label;

    Parity(String label) {
        this.label = label;
    }

    public String toString() {
        return label;
    }
}
