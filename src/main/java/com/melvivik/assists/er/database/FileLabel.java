package com.melvivik.assists.er.database;

import java.io.File;

import javax.swing.JLabel;

/**
 * Implementation of a label for holding java.io.File
 */
public class FileLabel extends JLabel {

    /**
     * The unqualified name of this file.
     */
    private String name;

    /**
     * The actual file this label represents.
     */
    private File file;

    /**
     * The FileLabel constructor.
     * @param file associated with this JLabel
     */
    public FileLabel(File file) {
        // A null file is rejected here, so toString, isDirectory and getFile never see null.
        setFile(file);
    }

    /**
     * The toString routine, with no modifications
     */
    @Override
    public String toString() {
        // Shows only the last element of the path.
        return file.getName();
    }

    public boolean isDirectory() {
        // The file system is queried on every call, so the result follows the current state on
        // disk.
        return file.isDirectory();
    }
    
    /**
     * Get the file associated with this node
     */
    public File getFile() {
        return this.file;
    }

    /**
     * @param file the filed to be set.
     */
    private void setFile(File file) {
        if(file == null) {
            throw new IllegalArgumentException(
                "FileLabel.setFile: file cannot be null."
            );
        }
        this.file = file;
    }    
}
