package com.melvivik.assists.er.gui;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class TextAreaDocument extends PlainDocument 
{
   private int maxFieldSize;
   
   // maxFieldSize is the max number of characters the document can contain.
   public TextAreaDocument(int maxFieldSize)
   {
      if (maxFieldSize <= 0)
      {
         throw new IllegalArgumentException("maxFieldSize must be greater than 0");
      }
      
      this.maxFieldSize = maxFieldSize;
   }
   
   // Inserts the text only if the document stays within maxFieldSize;
   // otherwise the insert is silently dropped.
   @Override
   public void insertString(int offset, String s, AttributeSet attributeSet) throws BadLocationException
   {
      // Null or empty text is ignored.
      if (s != null && s.length() > 0) 
      {
         int newOffset = offset;
         try 
         {
            // The whole string must fit: with 95 of 100 characters used, a 10-character paste is
            // rejected outright rather than truncated.
            if ((getLength() + s.length()) <= maxFieldSize)
            {
               super.insertString(newOffset, s, attributeSet);
            }
         } catch (Exception e) 
         {
            // Exceptions, including BadLocationException, are printed here and not passed to the
            // caller.
            e.printStackTrace();
         }
      }
   }
}
