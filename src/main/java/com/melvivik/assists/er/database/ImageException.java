package com.melvivik.assists.er.database;

// -- Checked exception for image handling errors.
//
public class ImageException
   extends Exception
{
   /**
    * This is checked, so callers must catch or declare it.
    */
   public ImageException ( String message )
   {
      super( message );
   }
}
