/*
 * Adapts a caller-supplied ByteArrayOutputStream to InputType: getOutput returns that same buffer
 * for writing, and getInput reads back a snapshot of whatever has been written to it so far.
 * closeInput drops the buffer reference, so it must be the last call.
 */
package com.melvivik.assists.er.database;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

// -- Input type backed by an in-memory byte stream.
//
public class OutputStreamType implements InputType
{
   ByteArrayOutputStream baos = null;
   
   public OutputStreamType ( ByteArrayOutputStream baos )
   {
      setByteArrayOutputStream( baos );
   }
   
   private void setByteArrayOutputStream ( ByteArrayOutputStream baos )
   {
      if ( baos == null )
         throw new IllegalArgumentException( "OutputStreamType.setByteArrayOutputStream baos cannot be null." );
      else
         this.baos = baos;
   }
   
   public void closeInput ()
      throws IOException
   {
      // -- Release the buffer.
      
      if ( baos != null )
      {
         baos.close();
         baos = null;
      }
   }
   
   public OutputStream getOutput ()
   {
      return baos;
   }
   
   public Object getInput ()
   {
      // Copies the bytes present at call time, so later writes through getOutput are not seen by
      // this stream.
      return new ByteArrayInputStream( baos.toByteArray() );
   }
}
