package com.melvivik.assists.er.database;

import java.io.IOException;
import java.io.OutputStream;

// -- Common access to a source of data and its output stream.
//
public interface InputType
{
   /**
    * The returned type depends on the implementation, for example a File or an InputStream.
    */
   public Object getInput () throws Exception;
   public OutputStream getOutput () throws Exception;
   public void closeInput () throws IOException;
}
