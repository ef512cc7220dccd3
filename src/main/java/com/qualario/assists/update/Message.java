package com.qualario.assists.update;

import com.qualario.assists.util.Utility;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.xml.sax.Attributes;

/**
 * This class represents one &lt;message&gt;
 */
public class Message
{
   /** Display this message before processing the manifest */
   public static final int BEFORE = 0;

   /**
    * Display this message after processing the manifest.  This method allows
    * the display of Messages based on the response to Messages.BEFORE.
    */
   public static final int AFTER = 1;

   /** Display this message (regardless of return value) both BEFORE and AFTER */
   public static final int ALWAYS = 2;

   /** Display the message using a text popup window */
   public static final int TEXT = 0;

   /** Display the message using a web page and the default browser */
   public static final int URL = 1;

   public String text = "";
   public String title = "Message";
   public String ok = null;
   public String cancel = null;
   public int when = BEFORE;
   // 1 selects the ok button as default, 0 the cancel button
   public int defaultBtn = 1;
   public int type = TEXT;

   public Message(Attributes attributes)
   {
      for (int i=0; i<attributes.getLength(); i++)
      {
         String att = attributes.getQName(i).trim().toLowerCase();
         String val = attributes.getValue(i).trim();

         // values are UTF-8 URL-encoded
         try { val = URLDecoder.decode(val, "UTF-8"); } catch (UnsupportedEncodingException e) { }

         if ( att.equals("text") )
            text = val;
         else if ( att.equals("title") )
            title = val;
         else if ( att.equals("ok") )
            ok = val;
         else if ( att.equals("cancel") )
            cancel = val;
         else if ( att.equals("default") )
         {
            if ( val.equalsIgnoreCase("cancel") )
               defaultBtn = 0;
         }
         else if ( att.equals("type") )
         {
            if ( val.equalsIgnoreCase("url") )
               type = URL;
         }
         else if ( att.equals("when") )
         {
            if ( val.equalsIgnoreCase("after") )
               when = AFTER;
            else if ( val.equalsIgnoreCase("always") )
               when = ALWAYS;
            else
               when = BEFORE;
         }
      }

      if ( (ok == null || ok.length() < 1) && (cancel == null || cancel.length() < 1) )
         ok = "OK";
   }

   public boolean display()
   {
      if ( text.length() < 1 )
         return true;

      return !Utility.displayOkCancel(title, text, cancel, ok, defaultBtn, type == URL);
   }
}
