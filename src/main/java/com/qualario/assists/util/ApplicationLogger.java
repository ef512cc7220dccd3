/*
 * Extends Logger so that each time the base class opens a new print stream, an 'info.log' snapshot
 * of product, registration, system and preference details is rewritten in the logs directory. It
 * also uploads the directory's log files. sendLogs starts one worker thread stored on the shared
 * Application instance. That thread runs uploadLogs, which zips every .log file into a temporary
 * archive, posts it as a multipart form to the URL held in preferences, and then reports the
 * result in a dialog and on the console. A non-null workerThread on Application.instance blocks a
 * second upload from starting.
 */
package com.qualario.assists.util;

import com.qualario.assists.gui.Application;
import com.qualario.assists.registration.Registration;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipOutputStream;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.MultipartPostMethod;

/**
 * A <code>Logger</code> that writes messages to the application's log files
 * and automatically creates an 'info.log' file containing user registration
 * and system information when a new log file is created.
 */
public class ApplicationLogger extends Logger
{
      /**
       * Both constructors only forward to Logger; the logsDirectory used below is inherited from
       * it.
       */
      public ApplicationLogger(File logsDirectory)
          throws IOException
      {
            super(logsDirectory);
      }

      public ApplicationLogger(File logsDirectory, int logsToKeep)
          throws IOException
      {
            super(logsDirectory, logsToKeep);
      }

      /**
       * The info file is regenerated only when the base class reports that it made a new stream,
       * so each fresh log set comes with a current info.log.
       */
      public boolean makePrintStream()
      {
            boolean needsNew = super.makePrintStream();
            if(needsNew) createInfoLog();
            return needsNew;
      }

      /**
       * Builds the whole report in memory first and then writes it in one go; an IOException while
       * writing is swallowed, so logging carries on without an info file.
       */
      public void createInfoLog()
      {
            try
            {
                  String nl = "\n";

                  StringBuffer buff = new StringBuffer(1024);
                  Application app = Application.instance;
                  // A null registration array prints "Not Registered" after the Customer label.
                  Registration[] regs = app.getRegistrations();

                  // Product information, registration, system info
                  // and internal preferences
                  buff.append("Product: ");
                  buff.append(app.getProductName());
                  buff.append("    Build: " + app.getProductBuild());

                  buff.append(nl).append("Customer: ");
                  if(regs != null)
                  {
                        // For each registration, appends the customer, the formatted code and the
                        // Local/Networked Yes/No flags.
                        for(int i = 0; i < regs.length; i++)
                        {
                              buff.append(regs[i].getCustomer());
                              buff.append(nl).append("Registration: ");
                              buff.append(Registration.format(regs[i].getCode(), true));

                              buff.append(nl).append("Local: ").append(regs[i].isLocal() ? "Yes" : "No");
                              buff.append("    Networked: ").append(regs[i].isNetworked() ? "Yes" : "No");
                        }
                  }
                  else buff.append("Not Registered");

                  buff.append(nl).append("System: ");
                  // Each missing OS property defaults to an empty string, so the line degrades to
                  // spaces rather than "null".
                  buff.append(System.getProperty("os.arch", "")).append(" ").append(System.getProperty("os.name", "")).
                      append(" ").append(System.getProperty("os.version", ""));

                  buff.append(nl).append("Java: ");
                  buff.append(System.getProperties().getProperty("java.version"));

                  buff.append(nl).append(nl).append("Preferences:");
                  try
                  {
                        // Lists every key of the application preference node as "key = value". A
                        // key with no value at read time shows "null". Any exception is written
                        // into the report as its text, so the file is still produced.
                        java.util.prefs.Preferences prefs = app.getPreferences().getApplicationNode();
                        String[] keys = prefs.keys();
                        for(int i = 0; i < keys.length; i++)
                              buff.append(nl + "  " + keys[i] + "  =  " + prefs.get(keys[i], "null"));
                  }
                  catch(Exception e)
                  {
                        buff.append(nl + e.toString());
                  }

                  File infoFile = new File(logsDirectory, "info.log");
                  // Any earlier info.log is removed, so the file holds only this snapshot.
                  if(infoFile.exists()) infoFile.delete();

                  FileOutputStream fos = new FileOutputStream(infoFile);
                  try
                  {
                        // getBytes uses the platform default charset.
                        fos.write(buff.toString().getBytes());
                        fos.flush();
                  }
                  finally
                  {
                        // Closing in finally releases the file handle even if the write throws.
                        fos.close();
                  }
            }
            catch(IOException e) {}
      }

      /**
       * Uploads the application's log files to Customer Support on a worker thread.
       */
      public void sendLogs()
      {
            // Only one background job may run at a time; if Application.instance already holds a
            // worker thread, the call does nothing.
            if(Application.instance.workerThread != null) return;

            Application.instance.workerThread = new Thread(new Runnable()
            {
                  public void run()
                  {
                        // On the worker thread the order is: show indeterminate progress, upload,
                        // then tell the application the send is complete.
                        Application.instance.displayIndeterminateProgress("Sending Logs to Customer Support...");

                        uploadLogs(Application.instance);
                        Application.instance.sendLogsComplete();
                  }
            });


            // Controls are disabled before the thread starts, so the user cannot trigger actions
            // while the upload runs.
            Application.instance.updateControls(false);
            Application.instance.workerThread.start();
      }

      /**
       * Every outcome ends in exactly one message. No logs gives an info notice, an HTTP reply
       * other than 200 gives "Send Logs Failed", and any exception thrown along the way gives
       * "Send Logs Error" with the exception text.
       */
      public void uploadLogs(Application app)
      {
            boolean error = false;
            String title = null, msg = null;

            try
            {
                  // If the directory cannot be listed, list() returns null and the exception from
                  // reading its length is reported through the catch below.
                  String[] list = logsDirectory.list();
                  int numLogs = 0;
                  for(int i = 0; i < list.length; i++)
                  {
                        // Names not ending in ".log" (checked after trim, ignoring case) are
                        // nulled so the zip loop skips them. Example: ["a.log", "b.txt", "C.LOG"]
                        // gives numLogs 2 and ["a.log", null, "C.LOG"].
                        if(list[i].trim().toLowerCase().endsWith(".log")) numLogs++;
                        else list[i] = null;
                  }

                  // With no log files the user gets an informational message, not an error.
                  if(numLogs < 1)
                  {
                        title = "Send Logs";
                        msg = "There are NO log files to send to Customer Support.";
                  }
                  else
                  {
                        // Create zip archive from log files....
                        File temp_file = File.createTempFile("logs", ".zip");
                        try
                        {
                              // The zip stream is closed in finally before the upload, so the
                              // archive on disk is complete when it is posted.
                              ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(temp_file));
                              try
                              {
                                    for(int i = 0; i < list.length; i++)
                                          if(list[i] != null)
                                                writeZipFileEntry(zos, new File(logsDirectory, list[i]));

                                    // Finish the zip file....
                                    zos.flush();
                              }
                              finally
                              {
                                    zos.close();
                              }

                              // Upload zip archive to the logs URL....
                              MultipartPostMethod post = new MultipartPostMethod(app.getFromPrefs("logs_url"));
                              // status is assigned only if executeMethod returns; an exception
                              // skips straight to the outer catch, so the status check runs only
                              // after a finished request.
                              int status;
                              try
                              {
                                    post.addParameter("product_id", app.getProductName());
                                    // Customer and registration code come from the first
                                    // registration; a null or empty registration array throws here
                                    // and is reported as an error.
                                    post.addParameter("customer", app.getRegistrations()[0].getCustomer());
                                    post.addParameter("reg_code", app.getRegistrations()[0].getCode());
                                    post.addParameter("function", "upload");
                                    post.addParameter("file_name", "logs.zip", temp_file);
                                    HttpClient client = new HttpClient();
                                    // Sets a five-second socket read timeout so a stalled server
                                    // does not hang the worker thread indefinitely.
                                    client.getParams().setSoTimeout(5000);
                                    status = client.executeMethod(post);
                              }
                              finally
                              {
                                    // Releasing in finally frees the connection whether the
                                    // request completed or threw.
                                    post.releaseConnection();
                              }

                              // Only HTTP 200 counts as success; for example, a 500 reply produces
                              // "Send Logs Failed" with that status's text.
                              if(status == HttpStatus.SC_OK)
                              {
                                    title = "Send Logs Successful";
                                    msg = "The log files have been successfully sent to Customer Support.";
                              }
                              else
                              {
                                    error = true;
                                    title = "Send Logs Failed";
                                    msg = "Unable to send log files to Customer Support.\n\nDETAILS: " +
                                        HttpStatus.getStatusText(status);
                              }
                        }
                        finally
                        {
                              // The temporary archive is deleted after every upload attempt,
                              // whether it succeeded or failed.
                              temp_file.delete();
                        }
                  }
            }
            catch(Exception e)
            {
                  error = true;
                  title = "Send Logs Error";
                  msg = "Unable to send log files to Customer Support.\n\nDETAILS: " + e.toString();
            }

            // Progress is hidden on every path before the result dialog appears.
            app.hideIndeterminateProgress();
            if(error)
            {
                  // Errors go to an error dialog and stderr; success goes to an info dialog and
                  // stdout.
                  Utility.displayError(app, title, msg);
                  System.err.println(msg);
            }
            else
            {
                  Utility.displayInfo(app, title, msg);
                  System.out.println(msg);
            }

            // Drops the buff reference and requests garbage collection once the upload work is
            // finished.
            buff = null;
            System.gc();
      }
}
