// Stand-in for the third-party PDF viewer component's exception (no registry serves it): thrown when a
// document can't be read.
package com.solvalio.pdf;

public class PDFException extends Exception
{
   public PDFException(String message, Throwable cause)
   {
      super(message, cause);
   }
}
