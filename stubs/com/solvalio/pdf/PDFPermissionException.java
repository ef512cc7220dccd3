// Stand-in for the third-party PDF viewer component's exception (no registry serves it): thrown when the
// document's permissions forbid an action (printing).
package com.solvalio.pdf;

public class PDFPermissionException extends Exception
{
   public PDFPermissionException(String message)
   {
      super(message);
   }
}
