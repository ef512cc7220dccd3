/*
 * Reads and writes the scanning settings as strings in the application's preferences through
 * Application.instance, using static methods only. Flags fall back to a per-setting default when
 * never stored, and the scanner type is a stored integer. The mark and communication settings are
 * maps whose keys pair by position with arrays of value classes. getMap and putMap turn each key
 * into one preference named by prefix plus key, and rebuild enum constants by name and Integer
 * values by parsing when reading back.
 */
package com.melvivik.assists.framework.scanning;

import com.qualario.assists.gui.Application;
import com.melvivik.component.scanning.scantools.constants.DiscriminationMargin;
import com.melvivik.component.scanning.scantools.constants.MarkThreshold;

import java.util.HashMap;
import java.util.Map;

/**
 * The scanning settings, kept in the application's preferences node like its other settings.
 * Flags are stored as "true"/"false"; a map entry is stored under its own key, an enum constant by
 * its name, and a map entry that is null is removed.
 */
public class ScanningPreferences {

    private static final String UNANSWERED_AS_ERRORS = "Scanning_unanswered_as_errors";
    private static final String DOUBLE_ANSWERS_AS_ERRORS = "Scanning_double_answers_as_errors";
    private static final String DUPLICATE_STUDENTS_ALLOWED = "Scanning_duplicate_students_allowed";
    private static final String DUPLICATE_STUDENTS_WARNED = "Scanning_duplicate_students_warned";
    private static final String SCANNER_TYPE = "Scanning_scanner_type";
    /**
     * Prefixes join a map key to form the preference name, e.g. "Scanning_mark_" + "MarkThreshold"
     * gives "Scanning_mark_MarkThreshold".
     */
    private static final String MARK = "Scanning_mark_";
    private static final String SCANTOOLS = "Scanning_scantools_";
    private static final String SCANTRON = "Scanning_scantron_";

    /**
     * Parallel arrays: keys[i] holds values of class types[i], so both must keep the same length
     * and order for getMap to parse correctly.
     */
    private static final String[] MARK_KEYS = {"MarkThreshold", "DiscriminationMargin"};
    private static final Class[] MARK_TYPES = {MarkThreshold.class, DiscriminationMargin.class};

    /**
     * Timeout is the one Integer entry; getMap parses it with Integer.valueOf instead of
     * Enum.valueOf.
     */
    private static final String[] SCANTOOLS_KEYS = {"Port", "Model", "BaudRate", "DataBits", "StopBits", "Parity", "Timeout"};
    private static final Class[] SCANTOOLS_TYPES = {
        com.melvivik.component.scanning.scantools.constants.Port.class,
        com.melvivik.component.scanning.scantools.constants.ScannerModel.class,
        com.melvivik.component.scanning.scantools.constants.BaudRate.class,
        com.melvivik.component.scanning.scantools.constants.DataBits.class,
        com.melvivik.component.scanning.scantools.constants.StopBits.class,
        com.melvivik.component.scanning.scantools.constants.Parity.class,
        Integer.class};

    /**
     * These keys share names with the scantools keys but not their classes, and the different
     * prefix keeps the two sets of preferences apart.
     */
    private static final String[] SCANTRON_KEYS = {"Port", "BaudRate", "DataBits", "StopBits", "Parity"};
    private static final Class[] SCANTRON_TYPES = {
        com.melvivik.component.scanning.scantron.constants.Port.class,
        com.melvivik.component.scanning.scantron.constants.BaudRate.class,
        com.melvivik.component.scanning.scantron.constants.DataBits.class,
        com.melvivik.component.scanning.scantron.constants.StopBits.class,
        com.melvivik.component.scanning.scantron.constants.Parity.class};

    /**
     * No instances; every setting is reached through the static methods.
     */
    private ScanningPreferences() {
    }

    // Defaults match the Edit tab's initial values: unanswered items are not errors, double
    // answers are, and duplicate students are allowed with a warning.
    public static boolean markUnansweredAsErrors() {
        return getFlag(UNANSWERED_AS_ERRORS, false);
    }

    public static void setUnansweredAsErrors(boolean value) {
        setFlag(UNANSWERED_AS_ERRORS, value);
    }

    public static boolean markDoubleAnswersAsErrors() {
        return getFlag(DOUBLE_ANSWERS_AS_ERRORS, true);
    }

    public static void setDoubleAnswersAsErrors(boolean value) {
        setFlag(DOUBLE_ANSWERS_AS_ERRORS, value);
    }

    public static boolean allowDuplicateStudents() {
        return getFlag(DUPLICATE_STUDENTS_ALLOWED, true);
    }

    public static void setDuplicateStudentsAllowed(boolean value) {
        setFlag(DUPLICATE_STUDENTS_ALLOWED, value);
    }

    public static boolean warnOnDuplicateStudents() {
        return getFlag(DUPLICATE_STUDENTS_WARNED, true);
    }

    public static void setDuplicateStudentsWarned(boolean value) {
        setFlag(DUPLICATE_STUDENTS_WARNED, value);
    }

    /** 0 = no scanner (the default), 1 = a scantools scanner, 2 = a scantron scanner. */
    public static int getScannerType() {
        String value = Application.instance.getFromPrefs(SCANNER_TYPE);
        // A stored value that is not a decimal integer makes parseInt throw NumberFormatException.
        return (value == null ? 0 : Integer.parseInt(value));
    }

    public static void setScannerType(int scannerType) {
        Application.instance.putIntoPrefs(SCANNER_TYPE, String.valueOf(scannerType));
    }

    /**
     * "MarkThreshold" and "DiscriminationMargin"; a level never stored is the default of the
     * setup panel (threshold 5, margin 3), so both are always present.
     */
    public static Map getMarkSettings() {
        Map markSettings = getMap(MARK, MARK_KEYS, MARK_TYPES);
        // getMap returns null when neither level is stored, so a new map is needed before the
        // defaults go in; with only "MarkThreshold" stored, the map keeps it and gains
        // DiscriminationMargin._3.
        if (markSettings == null) markSettings = new HashMap();
        if (markSettings.get("MarkThreshold") == null) markSettings.put("MarkThreshold", MarkThreshold._5);
        if (markSettings.get("DiscriminationMargin") == null) markSettings.put("DiscriminationMargin", DiscriminationMargin._3);
        return markSettings;
    }

    public static void setMarkSettings(Map markSettings) {
        // markSettings must not be null; a key it lacks or maps to null is removed, so the next
        // read returns that level's default again.
        putMap(MARK, MARK_KEYS, markSettings);
    }

    /** Port, Model, BaudRate, DataBits, StopBits, Parity and Timeout; null if none is stored. */
    public static Map getPearsonCommSettings() {
        // A partial map holds only the keys that were stored; callers must handle both null and
        // missing entries.
        return getMap(SCANTOOLS, SCANTOOLS_KEYS, SCANTOOLS_TYPES);
    }

    public static void setPearsonCommSettings(Map commSettings) {
        putMap(SCANTOOLS, SCANTOOLS_KEYS, commSettings);
    }

    /** Port, BaudRate, DataBits, StopBits and Parity; null if none is stored. */
    public static Map getScantronCommSettings() {
        return getMap(SCANTRON, SCANTRON_KEYS, SCANTRON_TYPES);
    }

    public static void setScantronCommSettings(Map commSettings) {
        putMap(SCANTRON, SCANTRON_KEYS, commSettings);
    }

    private static boolean getFlag(String key, boolean defaultValue) {
        String value = Application.instance.getFromPrefs(key);
        // Any stored value other than "true" in some case reads as false: "TRUE" gives true, "yes"
        // gives false.
        return (value == null ? defaultValue : value.equalsIgnoreCase("true"));
    }

    private static void setFlag(String key, boolean value) {
        Application.instance.putIntoPrefs(key, (value ? "true" : "false"));
    }

    private static Map getMap(String prefix, String[] keys, Class[] types) {
        Map map = null;
        for (int i = 0; i < keys.length; i++) {
            String value = Application.instance.getFromPrefs(prefix + keys[i]);
            if (value != null) {
                if (map == null) map = new HashMap();
                // The type test compares classes by identity; every other class in the types array
                // is treated as an enum, and Enum.valueOf throws IllegalArgumentException when the
                // stored name matches no constant.
                if (types[i] == Integer.class) map.put(keys[i], Integer.valueOf(value));
                else map.put(keys[i], Enum.valueOf(types[i], value));
            }
        }
        return map;
    }

    private static void putMap(String prefix, String[] keys, Map map) {
        for (int i = 0; i < keys.length; i++) {
            Object value = map.get(keys[i]);
            // Enum values are written by name() so that Enum.valueOf in getMap can find the
            // constant again; other values, such as the Integer timeout, are written with
            // toString().
            if (value == null) Application.instance.removeFromPrefs(prefix + keys[i]);
            else if (value instanceof Enum) Application.instance.putIntoPrefs(prefix + keys[i], ((Enum)value).name());
            else Application.instance.putIntoPrefs(prefix + keys[i], value.toString());
        }
    }
}
