package com.melvivik.assists.framework.scanning;

import com.melvivik.assists.framework.database.ScanBooklet;

/**
 * A scanned booklet or answer sheet seen through the fields its application checks (see
 * ScanWrapper).
 */
public abstract class ScanBookletWrapper extends ScanWrapper {

    protected final ScanBooklet booklet;

    public ScanBookletWrapper(ScanBooklet booklet) {
        this.booklet = booklet;
    }

    public String getValue(String field) {
        return booklet.getData(field);
    }

    public void setValue(String field, String value) {
        booklet.setData(field, value);
    }
}
