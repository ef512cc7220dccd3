package com.melvivik.assists.framework.scanning;

import com.melvivik.assists.framework.database.ScanGroup;

/**
 * A scan group (the header of a Group Identification Form) seen through the fields its
 * application checks (see ScanWrapper).
 */
public abstract class ScanGroupWrapper extends ScanWrapper {

    protected final ScanGroup group;

    public ScanGroupWrapper(ScanGroup group) {
        this.group = group;
    }

    public String getValue(String field) {
        return group.getData(field);
    }

    public void setValue(String field, String value) {
        group.setData(field, value);
    }
}
