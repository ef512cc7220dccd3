package com.qualario.assists.database.io;

/**
 * checked database exceptions
 *  
 *
 */
public class IOException extends Exception {

    /**
     * Creates a new <code>IOException</code> instance.
     *
     */
    public IOException() {
    }

 /**
     * Creates a new <code>IOException</code> instance.
     *
     * @param s the exception string
     */
    public IOException(String s) {
        super(s);
    }

}
