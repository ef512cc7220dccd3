/*
 * Abstract base that opens a text file as a BufferedReader when it is constructed and keeps a list
 * of parsed records, which subclasses fill in loadData. getDataRecords never returns null.
 */
package com.qualario.assists.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public abstract class FileParser
{
      BufferedReader bfr = null;
      List dataRecords = null;

	/**
	 * The reader is open before any subclass constructor body runs, so subclasses can call
	 * loadData right after super.
	 */
	public FileParser(String path)
          throws IOException
      {
            openFile(path);
            bfr = getBufferedReader();
      }

      void openFile(String path)
          throws IOException
      {
            File file = null;
            FileReader fr = null;

            // FileReader throws if the path cannot be opened, so construction fails with that
            // IOException.
            file = new File(path);
            if(file != null) fr = new FileReader(file);
	      if(fr != null) setBufferedReader(new BufferedReader(fr));
      }

      void closeFile()
          throws IOException
      {
            if(getBufferedReader() != null) getBufferedReader().close();
            // The reader reference is cleared after closing, so calling closeFile again does
            // nothing.
            setBufferedReader(null);
      }

      abstract void loadData()
          throws IOException;

      /**
       * After unloading, getDataRecords returns an empty list until records are set again.
       */
      public void unloadData()
      {
            setDataRecords(null);
      }

      public boolean isEmpty()
      {
            return getDataRecords().isEmpty();
      }

      BufferedReader getBufferedReader()
      {
            return bfr;
      }

      void setBufferedReader(BufferedReader bfr)
      {
            this.bfr = bfr;
      }

      public List getDataRecords()
      {
            // Without a stored list, a new empty ArrayList is returned each time, so additions to
            // it are lost unless passed back through setDataRecords.
            return dataRecords != null ? dataRecords : new ArrayList();
      }

      void setDataRecords(List list)
      {
            dataRecords = list;
      }
}
