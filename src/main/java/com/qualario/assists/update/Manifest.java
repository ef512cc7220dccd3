package com.qualario.assists.update;

import com.qualario.assists.database.io.XMLOutputStream;
import com.qualario.assists.util.Utility;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Vector;
import java.util.zip.CRC32;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 *
 * This class maintains the list of files for a given application.  This could be used
 * to guarantee the Assist download and installation was complete and operating normally, or
 * it can be used for automatic updates of new Assists.
 */
public class Manifest extends DefaultHandler
{
   /** The name of the XML manifest file */
   public static final String MANIFEST_FILE = "manifest.xml";

   /** The maximum relative directory depth to search for updates */
   public static final int MANIFEST_MAX_DEPTH = 2;

   // Use a hash table to facilitate file comparisons
   protected HashMap files = new HashMap(31);
   protected Vector messages = new Vector(5, 2);

   protected String product = "";
   protected String build = "";
   protected boolean update = false;

   /**
    * Reads the manifest from an XML stream
    */
   public Manifest(InputStream in)
      throws IOException
   {
      try
      {
         SAXParserFactory factory = SAXParserFactory.newInstance();
         // do not resolve external entities
         factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
         factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
         SAXParser parser = factory.newSAXParser();
         parser.parse(in, this);
      }
      catch (Exception e)
      {
         throw new IOException("Manifest.ctor: "+e.toString());
      }
   }

   /**
    * Extracts the list of files in the application directory.
    * This is for automatic updates only, and is used when creating the update files.
    */
   public Manifest(String product, File appDir)
      throws IOException
   {
      this(product, appDir, MANIFEST_MAX_DEPTH);
   }

   /**
    * Extracts the list of files in the application directory and parent(s).
    * This is for automatic updates only, and is used when creating the update files.
    * @param manifestMaxDepth The maximum number of subfolders to traverse up
    */
   public Manifest(String product, File appDir, int manifestMaxDepth)
      throws IOException
   {
      try
      {
         this.product = product;
         this.update = false;

         // extract files in current app dir
         extractFiles(appDir, "");

         // if desired, also extract files in parent app dirs
         for (int lvl=1; lvl <= manifestMaxDepth && appDir.getParentFile() != null; lvl++)
         {
            appDir = appDir.getParentFile();
            extractFiles(appDir, "_"+lvl+"_");
         }

         // Need to handle the case in which both <file> and <file>.new are in the manifest
         //   The <file>.new must be used for the crc and size, but the value in the manifest
         //   must be just <file> and not <file>.new as the path
         FileInfo[] fis = getFiles();
         for (int i=0; i<fis.length; i++)
         {
            FileInfo fi = fis[i];
            String path = fi.path;
            if ( path.endsWith(".new") )
            {
               files.remove(path);
               path = path.substring(0, (path.length()-4));
               fi.path = path;
               files.put(path, fi);
            }
         }
      }
      catch (Exception e)
      {
         throw new IOException("Manifest.ctor: "+product+" "+e.toString());
      }
   }

   public void setUpdate(boolean value) { update = value; }
   public String getBuild() { return build; }
   public FileInfo[] getFiles()
   {
      FileInfo[] fis = new FileInfo[files.size()];
      return (FileInfo[])files.values().toArray(fis);
   }

   /**
    * Returns a list of messages that are set to display at
    * the specified time(s).
    */
   public Vector getMessages(int when)
   {
      int len = messages.size();
      Vector msgs = new Vector(len);
      for (int i=0; i<len; i++)
      {
         Message msg = (Message)messages.get(i);
         if ( msg.when == when )
            msgs.add(msg);
      }
      return msgs;
   }

   public void getXML(OutputStream os)
      throws IOException
   {
      try
      {
         if ( product.length() > 0 )
         {
            String appTag = "application product=\""+product+"\" build=\""+build+"\" update=\""+update+"\"";
            XMLOutputStream out = new XMLOutputStream(os, appTag);

            FileInfo[] fis = getFiles();
            for (int i=0; i<fis.length; i++)
               fis[i].getXML(os);

            out.write("\r\n");
            out.close();
         }
      }
      catch (Exception e)
      {
         throw new IOException("Manifest.getXML: "+e.toString());
      }
   }

   public FileInfo getFileInfo(String path)
   {
      return (FileInfo) files.get(path);
   }

   public boolean needsToDownloadFiles(Manifest new_manifest)
         throws IOException
   {
      return getFilesNeedingUpdate(new_manifest).size() > 0;
   }

   public long sizeOfDownloadFiles(Manifest new_manifest)
         throws IOException
   {
      // Check list of files needing downloading
      Vector files = getFilesNeedingUpdate(new_manifest);

      // Iterate over files, adding size to total
      int len = files.size();
      long totalBytes = 0;
      for (int i=0; i<len; i++)
         totalBytes += ((FileInfo) files.get(i)).size;

      // Return total
      return totalBytes;
   }

   public boolean needsToDeleteFiles(Manifest new_manifest)
         throws IOException
   {
      return getFilesNeedingDelete(new_manifest).size() > 0;
   }

   public boolean needsUpdating(Manifest new_manifest)
         throws IOException
   {
      return (needsToDownloadFiles(new_manifest) || needsToDeleteFiles(new_manifest));
   }

   public Vector getFilesNeedingUpdate(Manifest new_manifest)
      throws IOException
   {
      FileInfo[] new_fi_list = new_manifest.getFiles();
      Vector needUpdate = new Vector(new_fi_list.length);
      if ( canUpdate(new_manifest) )
      {
         for (int i=0; i < new_fi_list.length; i++)
         {
            FileInfo new_fi = new_fi_list[i];
            FileInfo old_fi = getFileInfo(new_fi.path);
            if ( (old_fi == null) || !old_fi.equals(new_fi) )
                  needUpdate.add(new_fi);
         }
      }
      return needUpdate;
   }

   public Vector getFilesNeedingDelete(Manifest new_manifest)
      throws IOException
   {
      FileInfo[] old_fi_list = getFiles();
      Vector needDelete = new Vector(old_fi_list.length);
      if ( canUpdate(new_manifest) )
      {
         for (int i=0; i < old_fi_list.length; i++)
         {
            FileInfo old_fi = old_fi_list[i];
            FileInfo new_fi = new_manifest.getFileInfo(old_fi.path);
            if ( new_fi == null )
                  needDelete.add(old_fi.path);
         }
      }
      return needDelete;
   }

   /**
    * Returns if this Manifest can be updated by a new Manifest.  This occurs if the new Manifest allows updates.
    */
   public boolean canUpdate(Manifest new_manifest)
         throws IOException
   {
      if ( !product.equalsIgnoreCase(new_manifest.product) )
         throw new IOException("Manifest.canUpdate: INVALID Manifest, product "+this.product+" != "+new_manifest.product);
      return new_manifest.update;
   }

   /**
    * Returns true if there are files that need backup/restore (or if there are files that need deleting)
    *
    * This indicates that the product version compatible with this manifest has NOT yet been started.  To
    * start and complete all automatic updates, i.e. to backup/restore, just start that version of the product.
    */
   public boolean needsProcessing(Manifest new_manifest, File appDir)
      throws IOException
   {
      // If still need to download files, we can't process
      if ( needsToDownloadFiles(new_manifest) )
         throw new IOException("Manifest.needsProcessing: Missing files.  Unable to process");

      // We need to process if we need to delete any files
      boolean needsProc = needsToDeleteFiles(new_manifest);
      if ( !needsProc )
      {
         // One or more files are available for backup/restore
         FileInfo[] fis = getFiles();
         for (int i=0; i<fis.length; i++)
         {
            File new_file = new File(appDir, fis[i].path+".new");
            if ( new_file.exists() )
            {
               needsProc = true;
               break;
            }
         }
      }

      return needsProc;
   }

   /**
    * Process any deletes and/or backup/restore files
    */
   public void processUpdates(Manifest new_manifest, File appDir)
      throws IOException
   {
      // If still need to download files, we can't process
      if ( needsToDownloadFiles(new_manifest) )
         throw new IOException("Manifest.processUpdates: Missing files - unable to process");

      Vector needDelete = getFilesNeedingDelete(new_manifest);
      for (int i=0; i<needDelete.size(); i++)
      {
         String path = (String)needDelete.get(i);
         Utility.deleteFile(correctFilePath(appDir, path));
         if (isSubFolder(path))
            Utility.deleteFile(correctZipPath(appDir, path));
      }

      FileInfo[] fis = getFiles();
      for (int i=0; i<fis.length; i++)
      {
         String path = fis[i].path;
         File new_file = new File(appDir, path+".new");
         if ( new_file.exists() )
         {
            Utility.moveFile(new_file, correctFilePath(appDir, path), true);
            if (isSubFolder(path))
            {
               Utility.deleteFile(correctZipPath(appDir, path));
               Utility.unzipFile(appDir, new File(appDir, path));
            }
         }
      }
   }

   protected static boolean isSubFolder(String path)
   {
      return path.toLowerCase().endsWith(".zip") && !isSuperFolder(path);
   }

   protected static boolean isSuperFolder(String path)
   {
      return path.startsWith("_");
   }

   protected static File correctZipPath(File appDir, String path)
      throws IOException
   {
      if ( isSubFolder(path) )
         path = path.substring(0, path.length()-4);
      return new File(appDir, path);
   }

   public static File correctFilePath(File appDir, String path)
      throws IOException
   {
      if ( isSuperFolder(path) )
      {
         int i = path.indexOf("_", 2);
         if ( i > -1 && i < 4 )
         {
            try
            {
               int lvl = Integer.parseInt(path.substring(1, i));
               if ( lvl < 1 || lvl > MANIFEST_MAX_DEPTH )
                  throw new IOException("Manifest.correctFilePath: Invalid depth "+lvl);
               for (i=0; i<lvl; i++)
                  appDir = appDir.getParentFile();
               path = path.substring(3);
            }
            catch (NumberFormatException nfe)
            {
               System.err.println("Manifest.correctFilePath: "+nfe.toString());
            }
         }
      }
      return new File(appDir, path);
   }

   /**
    * Extracts the list of files in the application directory.
    * This is for automatic updates only, and is used when creating the update files.
    */
   protected void extractFiles(File f, String prefix)
      throws IOException
   {
      if ( f.isDirectory() )
      {
         String[] list = f.list();
         Arrays.sort(list);
         for (int i=list.length-1; i > -1; i--)
         {
            String file = list[i];
            if ( !file.startsWith(".") )
            {
               File fl = new File(f, file);
               if ( !fl.isDirectory() )
                  addFile(fl, prefix);
            }
         }
      }
   }

   protected byte[] buff = new byte[4096];
   /**
    * Extracts one file in the application directory.
    * This is for automatic updates only, and is used when creating the update files.
    */
   protected void addFile(File f, String prefix)
      throws IOException
   {
      try
      {
         String path = prefix+f.getName();

         // disallow the manifest file
         if ( path.endsWith(MANIFEST_FILE) )
            return;

         // allow only one .new file
         boolean dotNew = path.endsWith(".new");
         if ( dotNew )
         {
            String newPath = path.substring(0, (path.length()-4));
            if ( files.containsKey(newPath) )
            files.remove(newPath);
         }
         else
         {
            if ( files.containsKey(path+".new") )
               return;
         }

         // compute crc
         CRC32 crc32 = new CRC32();

         // read and loop until chunk is -1, indicating EOF
         FileInputStream fis = new FileInputStream(f);
         for (int i = fis.read(buff); i > -1; i = fis.read(buff))
            crc32.update(buff, 0, i);
         fis.close();

         // save file info
         files.put(path, new FileInfo(path, (int) crc32.getValue(), f.length()));
      }
      catch (Exception e)
      {
         throw new IOException("Manifest.addFile: "+e.toString());
      }
   }

   /**
    * Removes a fileInfo object from this Manifest.
    */
   public Object removeFile(String key)
   {
      Object obj = null;
      if ( files != null && key != null )
         obj = files.remove(key);
      return obj;
   }

   /**
    * Implementation of required SAX method.
    */
   @Override
   public void startElement(String uri, String localName, String qName, Attributes attributes)
      throws SAXException
   {
      try
      {
         if ( qName != null )
         {
            qName = qName.trim().toLowerCase();
            if ( qName.equals("file") )
            {
               if ( product.length() < 1 )
                  throw new SAXException("INVALID XML, found < file> without <application>");

               FileInfo fi = new FileInfo(attributes);
               files.put(fi.path, fi);
            }
            else if ( qName.equals("message") )
            {
               messages.add(new Message(attributes));
            }
            else if ( qName.equals("application") )
            {
               if ( product.length() > 0 )
                  throw new SAXException("INVALID XML, only ONE <application> allowed");

               boolean foundUpdateAtt = false;
               for (int i=0; i<attributes.getLength(); i++)
               {
                  String att = attributes.getQName(i).trim().toLowerCase();
                  String val = attributes.getValue(i).trim();
                  if ( att.equals("product") )
                     product = val;
                  else if ( att.equals("build") )
                     build = val;
                  else if ( att.equals("update") )
                  {
                     update = "true".equalsIgnoreCase(val);
                     foundUpdateAtt = true;
                  }
               }
               if ( !foundUpdateAtt )
                  throw new SAXException("INVALID XML, missing regquired 'update' attribute in <application>");
            }
         }
      }
      catch (Exception e)
      {
         throw new SAXException("Manifest.startElement: "+e.toString());
      }
   }

   /**
    * Displays all messages that are set to display at the specified time(s).
    * @return true if ok=true, false if re-test is needed
    */
   public boolean displayMessages(int when)
   {
      Vector msgs = getMessages(when);
      for (int i=0; i<msgs.size(); i++)
      {
         Message msg = (Message)msgs.get(i);
         if ( !msg.display() )
            return false;
      }
      return true;
   }

   /**
    * Tests to determine if ok is requested and it should stop processing
    * @return true if ok is true, false if re-test is needed
    */
   public boolean testMessages(int when)
   {
      Vector msgs = getMessages(when);
      for (int i=0; i<msgs.size(); i++)
      {
         Message msg = (Message)msgs.get(i);
         if ( msg.cancel != null && msg.cancel.equalsIgnoreCase("OK") )
            return false;
      }
      return true;
   }

   /**
    * Returns a format File Size string.
    */
   public static String formatFileSize(long totalBytes)
   {
      String size = null;

      if ( (totalBytes/(1024*1024)) > 0 )
      {
         long l = (long)(((totalBytes*10)/(1024*1024))+.5);
         size = (l/10f)+"";
         if ( size.endsWith(".0") )
            size = size.substring(0, size.length()-2);
           size += " MB";
      }
      else if ( (totalBytes/1024) > 0 )
      {
         long l = (long)(((totalBytes*10)/1024)+.5);
         size = (l/10f)+"";
         if ( size.endsWith(".0") )
            size = size.substring(0, size.length()-2);
         size += " KB";
      }
      else
      {
          size = totalBytes + " Bytes";
      }
      return size;
   }

   /**
    * Handles automatic updating of Assists and permissions-checking during that process.
    * @param product If null, the product name in the new manifest will be used
    * @param updateDir The directory into which new files (plus 'manifest.xml') are downloaded
    */
   public static void processUpdates(String product, File updateDir)
   {
      processUpdates(product, updateDir, MANIFEST_MAX_DEPTH);
   }

   /**
    * As above, the update covering only manifestMaxDepth parent folders (0: the folder alone, as
    * the ER lesson folder's manifest lists it).
    */
   public static void processUpdates(String product, File updateDir, int manifestMaxDepth)
   {
      try
      {
         // do we have a manifest?
         File newManFile = new File(updateDir, MANIFEST_FILE);
         if( !newManFile.exists() )
         {
            if ( updateDir.isDirectory() && updateDir.exists() )
            {
               File[] zips = updateDir.listFiles(new ZipFilter());
               for (int i=0; i<zips.length; i++)
               {
                  if ( !correctZipPath(updateDir, zips[i].getName()).exists() )
                     Utility.unzipFile(updateDir, zips[i]);
               }
            }

            return;
         }

         // yes, load both manifests
         Manifest new_manifest = new Manifest(new FileInputStream(newManFile));
         if ( product == null )
            product = new_manifest.product;
         Manifest old_manifest = new Manifest(product, updateDir, manifestMaxDepth);

         if ( old_manifest.needsToDownloadFiles(new_manifest) )
         {
            Utility.displayError(
               null, "Auto-Update Incomplete",
               "A previous attempt to update this product using the Auto-Update feature did NOT complete successfully.  To complete the update transaction, please run Auto-Update again.");
            return;
         }

         // if in transaction
         if ( old_manifest.needsProcessing(new_manifest, updateDir) )
         {
            if ( Utility.testPermissions(updateDir) )
            {
               old_manifest.processUpdates(new_manifest, updateDir);
            }
            else
            {
               Utility.displayError(
                  null, "Permissions Error",
                  "This product has been updated using the Auto-Update feature.  You currently do NOT have sufficient file access privileges to complete the update transaction.  Please log into your computer with an administrative account, or ask your network administrator for assistance.");
               return;
            }
         }

         // delete manifest.xml
         if ( newManFile.exists() )
         newManFile.delete();
      }
      catch (Exception e)
      {
           com.qualario.assists.error.Error.handleError(381, "Manifest.processUpdates", e);
      }
   }

   static class ZipFilter implements FileFilter
   {
      @Override
      public boolean accept(File pathname)
      {
         return isSubFolder(pathname.getName());
      }
   }
}
