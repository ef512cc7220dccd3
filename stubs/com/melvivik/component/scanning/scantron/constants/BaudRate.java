package com.melvivik.component.scanning.scantron.constants;

// Stand-in for the scanner-device component (no scanner is attached here).
public enum BaudRate {
    _1200, _2400, _4800, _9600, _19200, _38400, _115200;

    public String toString() {
        return name().substring(1);
    }
}
