package com.melvivik.assists.framework.scanning;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A scanned record (a booklet or a scan group) seen through the fields its application checks.
 * The application's subclass names the fields and their labels, and its validate() checks the
 * values, marking each field that is not valid with setStatus (warning, fatal warning or error,
 * and the tooltip that explains it); a field not marked is valid. refresh() clears the marks and
 * checks again; it runs by itself before the first status is read.
 */
public abstract class ScanWrapper {

    protected static final int VALID = 0;
    protected static final int WARN = 1;
    protected static final int WARN_FATAL = 2;
    protected static final int ERROR = 3;

    private final Map status = new HashMap();
    private final Map tooltips = new HashMap();
    private boolean checked = false;

    /** The field names, in display order. */
    public abstract List getFields();

    public abstract String getLabel(String field);

    protected abstract void validate();

    public abstract String getValue(String field);

    public abstract void setValue(String field, String value);

    protected void setStatus(String field, int level, String tooltip) {
        status.put(field, new Integer(level));
        tooltips.put(field, tooltip);
    }

    public void refresh() {
        status.clear();
        tooltips.clear();
        checked = true;
        validate();
    }

    private int getStatus(String field) {
        if (!checked) refresh();
        Integer level = (Integer) status.get(field);
        return (level == null ? VALID : level.intValue());
    }

    /** The fields not valid, in display order. */
    public List getInvalidFields() {
        List invalid = new ArrayList();
        for (Iterator it = getFields().iterator(); it.hasNext();) {
            String field = (String) it.next();
            if (getStatus(field) != VALID) invalid.add(field);
        }
        return invalid;
    }

    /** Null for a valid field. */
    public String getTooltip(String field) {
        if (!checked) refresh();
        return (String) tooltips.get(field);
    }

    public boolean isValid(String field) {
        return getStatus(field) == VALID;
    }

    public boolean isError(String field) {
        return getStatus(field) == ERROR;
    }

    public boolean isWarn_Fatal(String field) {
        return getStatus(field) == WARN_FATAL;
    }

    public boolean isWarn(String field) {
        return getStatus(field) == WARN;
    }

    /** True when every field is valid. */
    public boolean isValid() {
        return getInvalidFields().isEmpty();
    }

    /** True when any field is an error. */
    public boolean isError() {
        return hasStatus(ERROR);
    }

    public boolean isWarn_Fatal() {
        return hasStatus(WARN_FATAL);
    }

    public boolean isWarn() {
        return hasStatus(WARN);
    }

    private boolean hasStatus(int level) {
        for (Iterator it = getFields().iterator(); it.hasNext();) {
            if (getStatus((String) it.next()) == level) return true;
        }
        return false;
    }
}
