package com.melvivik.component.scanning;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

// Stand-in for the scanner-device component (no scanner is attached here).
// The field values read from one scanned document, by field name.
public class ScanResults {
    private final Map values = new LinkedHashMap();

    public ScanResults(Map values) {
        this.values.putAll(values);
    }

    public String getValue(String field) {
        return (String) values.get(field);
    }

    public Set getFields() {
        return values.keySet();
    }
}
