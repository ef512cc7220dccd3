package com.melvivik.assists.framework.scanning;

/**
 * Marks the panel a ScanImporter works for (ScanEdit). The importer reports through that panel's
 * own protected methods, so this interface declares none.
 */
public interface ScanImportHandler {
}
