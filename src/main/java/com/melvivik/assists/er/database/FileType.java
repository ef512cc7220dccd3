/*
 * Adapts a non-null File to InputType: getInput returns the File object itself rather than a
 * stream, getOutput opens a new FileOutputStream on it for each call, and closeInput has nothing
 * to release.
 */
package com.melvivik.assists.er.database;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;

// -- Input type backed by a file.
//
public class FileType implements InputType
{
   private File file = null;
   
   public FileType ( File file )
   {
      setFile( file );
   }
   
   private void setFile ( File file )
   {
      if ( file == null )
         throw new IllegalArgumentException( "FileType.setFile: file cannot be null." );
      else
         this.file = file;
   }
   
   public void closeInput () {}
   
   public OutputStream getOutput ()
      throws FileNotFoundException
   {
      // Opening truncates any existing file contents, and the caller must close the stream.
      return new FileOutputStream( file );
   }
   
   public Object getInput ()
      throws FileNotFoundException
   {
      return file;
   }
}
