package com.melvivik.component.scanning.scantools.constants;

// Stand-in for the scanner-device component (no scanner is attached here).
// Darkness difference (a hex digit level) between the darkest and the next mark of a question.
public enum DiscriminationMargin {
    _3, _4, _5, _6, _7, _8, _9, _10, _11, _12, _13, _14, _15;

    public int getNumber() {
        return Integer.parseInt(name().substring(1));
    }

    public String toString() {
        return Integer.toHexString(getNumber()).toUpperCase();
    }
}
