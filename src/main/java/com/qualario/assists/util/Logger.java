package com.qualario.assists.util;

import com.qualario.assists.platform.Platform;

import java.awt.Rectangle;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Open up a file based on the date.  Store all output to a file in a folder.
 *
 */
public class Logger {

    /**
     * The tag used for lines.
     */
    public static final String TAG_LOG = "LOG";
    
    /**
     * The tag used for lines printed to err.
     */
    public static final String TAG_ERR = "ERR";
    
    /**
     * The tag used for lines printed to out.
     */
    public static final String TAG_OUT = "OUT";
    
    /**
     * The PrintStream attached to System.err while this Logger is running.
     */
    private java.io.PrintStream errPrintStream = null;
    
    /**
     * The PrintStream attached to System.out while this Logger is running.
     */
    private java.io.PrintStream outPrintStream = null;
    
    /**
     * The logs directory where the log files are stored.
     */
    protected File logsDirectory;
    
    /**
     * The print stream used for output.
     */
    private java.io.PrintStream printStream;
    
    /**
     * The formatter used to generate the stamp at the beginning of each line.
     */
    private SimpleDateFormat dateTimeStampFormatter;
    
    /**
     * The formatter used to generate the logFileName from the current Date.
     */
    private SimpleDateFormat logFileFormatter;
    
    /**
     * The original System.err, used for output when an error occurs opening
     * the log file.
     */
    private java.io.PrintStream saveErrorPrintStream;
    
    /**
     * Use this date to decide what file to be writing to.  If null, use
     * current date.
     */
    private Date forceLogDate = null;
    
    /**
     * The length of the byte buff used to transfer bytes to the file.
     */
    public static final int BUFFER_LENGTH = 4096;
    
    /**
     * The current log file name.  Determined by the date.
     */
    private String logFileName;
    
    /**
     * The number of logs to keep.  The oldest log files will be deleted.
     */
    private int logsToKeep;
    
    /**
     * The default number of log files to keep.
     */
    public static final int LOGS_TO_KEEP_DEF = 30;
    
    /**
     * Create the Logger.  Defaults to keeping LOGS_TO_KEEP_DEF log files.
     * @param logsDirectory The directory where the logs are stored.
     * @throws java.io.IOException IOException is thrown if an error occurs.
     */
    public Logger(File logsDirectory) throws IOException {
        this(logsDirectory, LOGS_TO_KEEP_DEF);
    }
    
    /**
     * Create the Logger.
     * @param logsDirectory The directory where the logs are stored.
     * @param logsToKeep The number of log files to keep.  The oldest files
     * are deleted.
     * @throws java.io.IOException IOException is thrown if an error occurs.
     */
    public Logger(File logsDirectory, int logsToKeep) throws IOException {
        this.logsDirectory = logsDirectory;
        this.logsToKeep = logsToKeep;
        
        // Null is checked first so the directory checks after it never dereference null.
        if(logsDirectory == null) {
            throw new IOException("Logger: null logsDirectory");
        } else if(logsDirectory.isDirectory() == false) {
            throw new IOException("Logger: invalid logsDirectory='" +
                    logsDirectory.getAbsolutePath() + "'");
        } else if(logsDirectory.canWrite() == false) {
            throw new IOException("Logger: no permission to write to '" +
                    logsDirectory.getAbsolutePath() + "'");
        }
        
        // init the output format
        dateTimeStampFormatter = new SimpleDateFormat("yyyyMMdd-HHmmss");
        // This pattern plus ".log" always gives a 12-character name (8 digits and a 4-character
        // suffix). getLogFiles filters on that length, so the two must change together.
        logFileFormatter = new SimpleDateFormat("yyyyMMdd");
        
        // Both wrappers sit on a stream that discards every byte. Text reaches the log file only
        // through the overrides in PrintStream below, which forward to printStream.
        OutputStream out = new NullOutputStream();
        errPrintStream = new PrintStream(out, TAG_ERR);
        outPrintStream = new PrintStream(out, TAG_OUT);
        
        // save System.err
        saveErrorPrintStream = System.err;
        
        // This runs after System.err is saved because makePrintStream falls back to that saved
        // stream. No file is opened here; the first print from any thread opens it through
        // makePrintStream.
        System.setErr(errPrintStream);
        System.setOut(outPrintStream);
    }
    
    /**
     * An OutputStream that is just black holes the stream.
     */
    public static class NullOutputStream extends OutputStream {
        
        @Override
        public void write(int b) throws IOException {
            // do nothing
        }
    }
    
    /**
     * Get the current log file name.  This is determined based on the current
     * date.  This method makes no modifications to any instance variables.
     * @return Log file name based on the current date.
     */
    public String getLogFileName() {
        // forceLogDate is read once, so a concurrent setForceLogDate cannot change the date
        // part-way through this call.
        Date d = forceLogDate;
        
        if(d == null) {
            d = new Date();
        }

        // The name changes only when the formatted day changes, so the log rolls over at most once
        // per day in the default time zone, or follows forceLogDate when it is set.
        return logFileFormatter.format(d) + ".log";
    }
    
    /**
     * Run internal tests.
     */
    public static void main(String args[]) {
        // This is the directory used when -d is not given.
        String testLogsDir = Platform.getArchivePath();
        
        // process the command-line options
        for(int i = 0; i < args.length; i++) {
            if("-h".equals(args[i])) {
                String ls = System.getProperty("line.separator");
                
                System.out.println("Usage: Logger " + ls +
                        "-h (print help and exit)" + ls +
                        "-d log_dir (default = current directory)");
                
                System.exit(0);
            } else if("-d".equals(args[i])) {
                // -d consumes the following argument; when there is none, the default stays.
                i++;
                
                if(i < args.length) {
                    testLogsDir = args[i];
                }
            }
        }
        
        File f = new File(testLogsDir);
        Logger logger = null;
        
        try {
            // The constructor redirects System.out and System.err, so the test output below goes
            // to the log file.
            logger = new Logger(f);
        } catch(IOException ioe) {
            // Every constructor failure happens before the redirection, so this still reaches the
            // console.
            System.err.println("Logger: error=" + ioe.getMessage());
            System.exit(1);
        }
        
        System.out.println("Running Tests");
        
        boolean testBool = true;
        char testChar = 'c';
        char testChars[] = new char[] { 'a', 'b', 'c' };
        double testDouble = 3.14159;
        float testFloat = 2.718f;
        int testInt = 32;
        long testLong = 64l;
        Object testObject = new Rectangle(1, 2, 3, 4);
        String testString = "Hello World";
        
        java.io.PrintStream ps[] = new java.io.PrintStream[] { System.out, System.err };
        String psn[] = new String[] { "System.out", "System.err" };
        
        // test print methods
        for(int i = 0; i < ps.length; i++) {
            java.io.PrintStream p = ps[i];
            String s = psn[i];
            
            // print/println testing
            p.println("Testing stream " + s);
            p.println("Testing print/println combination...");
            p.print("boolean: " + testBool); p.println();
            p.print("char: " + testChar); p.println();
            p.print("char[]: " + testChars.toString()); p.println();
            p.print("double: " + testDouble); p.println();
            p.print("float: " + testFloat); p.println();
            p.print("int: " + testInt); p.println();
            p.print("long: " + testLong); p.println();
            p.print("Object: " + testObject); p.println();
            p.print("String: " + testString); p.println();

            // println methods testing
            p.println("Testing pure println...");
            p.println("boolean: " + testBool);
            p.println("char: " + testChar);
            p.println("char[]: " + testChars.toString());
            p.println("double: " + testDouble);
            p.println("float: " + testFloat);
            p.println("int: " + testInt);
            p.println("long: " + testLong);
            p.println("Object: " + testObject);
            p.println("String: " + testString);
        }

        // save the number of active threads
        int saveActiveCount = Thread.activeCount();
        
        // test multi-threads
        System.out.println("Now testing multi-thread access...");
        final int numTestThreadsCreated = 10;
        
        for(int i = 0; i < numTestThreadsCreated; i++) {
            class TestThread extends Thread {
                int idx;
                public TestThread(int idx) {
                    this.idx = idx;
                }
                public void run() {
                    // delay up to 5 seconds
                    long delay = (long)(Math.random() * 5000);
                    java.io.PrintStream ps;
                    
                    if(Math.random() < 0.5) {
                        ps = System.out;
                    } else {
                        ps = System.err;
                    }
                    
                    // Each thread prints 1 to 10 lines, each followed by the same delay of up to 5
                    // seconds.
                    int numIters = (int)(Math.random() * 10) + 1;
                    for(int iter = 1; iter <= numIters; iter++) {
                        ps.println("Thread " + idx + ": delay=" + delay + ", numIters=" + numIters + ", iter=" + iter);
                        
                        try {
                            Thread.sleep(delay);
                        } catch(InterruptedException ie) { }
                    }
                }
            }
            
            new TestThread(i).start();
        }
        
        // wait for the threads to finish
        while(Thread.activeCount() > saveActiveCount) {
            System.out.println("Logger: waiting for test-threads to finish.  Active test threads="+
                (Thread.activeCount() - saveActiveCount));
            
            // let things settle out
            try {
                Thread.sleep(1000);
            } catch(InterruptedException ie) { }
        }
        
        // force active log changes
        System.out.println("Now testing active log switching...");
        
        System.out.println("Setting logs-to-keep to 10");
        logger.setLogsToKeep(10);
        
        // Forcing 45 consecutive days switches the file on each new day. With logsToKeep 10,
        // cleanup leaves the 10 newest older files plus the current one.
        int dOffset = 0;
        int dLimit = 45;
        while(dOffset < dLimit) {
            Calendar now = Calendar.getInstance();
            
            now.add(Calendar.DATE, dOffset);
            
            logger.setForceLogDate(now.getTime());
            
            System.out.println("Logger: testing with dOffset=" + dOffset + " (stdout)");
            System.err.println("Logger: testing with dOffset=" + dOffset + " (stderr)");
            dOffset++;
        }
        
        System.out.println("Tests completed.");
        
        // Nothing in Logger restores the original System.out or System.err.
        System.exit(0);
    }
    
    /**
     * Start of line with date/time stamp.
     * @param messageTag The tag used in front of the date/time stamp.
     * @return Returns a string representing date/stamp and message tag.
     */
    public String getStartOfLine(String messageTag) {
        synchronized(dateTimeStampFormatter) {
            return dateTimeStampFormatter.format(new Date()) +
                    " (" + messageTag + ") ";
        }
    }
    
    /**
     * Determine if the printStream needs to be created/re-created.  If it does,
     * then it will be created/re-created.
     * @return true if the printStream was re(created), false otherwise.
     */
    public synchronized boolean makePrintStream() {
        // This is called before every write. While the date still maps to the current name, it
        // only formats the date and compares two strings.
        boolean needClose = true;
        boolean needNew = true;
        String newLogFileName = getLogFileName();
        
        if(printStream == null) {
            needClose = false;
        } else {
            if(newLogFileName.equals(logFileName)) {
                needNew = false;
            }
        }
        
        // re(create) the file
        if(needNew) {
            if(needClose && printStream != saveErrorPrintStream) {
                printStream.println(getStartOfLine(TAG_LOG) + "Closing log file.");
                printStream.close();
            }
            
            // The new name is stored before the file is opened so that cleanLogs, through
            // getLogFiles(false), leaves out the file now in use.
            logFileName = newLogFileName;
            
            try {
                // The file is opened in append mode, so restarting on the same day keeps the lines
                // already in that day's file.
                printStream = new java.io.PrintStream(new FileOutputStream(new File(
                        logsDirectory, logFileName), true));
                printStream.println(getStartOfLine(TAG_LOG) + "Opening log file.");
            } catch(IOException ioe) {
                // On failure, output goes to the err stream saved by the constructor. logFileName
                // already holds the new name, so no new open is tried until the date gives a
                // different name.
                printStream = saveErrorPrintStream;
                printStream.println(getStartOfLine(TAG_LOG) +
                        "Logger.makePrintStream: IOException=" + ioe.getMessage());
            }
            
            // Pruning happens only when the file changes: at the first write and at each change of
            // date.
            cleanLogs();
        }
        
        return needNew;
    }
    
    /**
     * Placeholder for Logger tests; does nothing.
     */
    public static void runTests() {
    }
    
    /**
     * Get 'current' date.  Used to determine the 'current' log.
     * @return The 'current' date.  If null, the current, current date will
     * be returned.
     */
    public Date getForceLogDate() {
        return forceLogDate;
    }
    
    /**
     * Set the 'current' date.  Set to NULL to use current, current date.
     * @param forceLogDate The date to use to determine the 'current' logfile.
     * If set to NULL, the current, current date will be used.
     */
    public void setForceLogDate(Date forceLogDate) {
        this.forceLogDate = forceLogDate;
    }
    
    /**
     * Get the number of log files to keep.  The older log files are deleted.
     * @return The number of log files to keep.  The older log files are deleted.
     */
    public int getLogsToKeep() {
        return logsToKeep;
    }
    
    /**
     * Set the number of log files to keep.  The older log files are deleted.
     * @param logsToKeep The number of log files to keep.  The older files will
     * be deleted.  The files are ordered based on file name.
     */
    public void setLogsToKeep(int logsToKeep) {
        this.logsToKeep = logsToKeep;
    }
    
    /**
     * Get the log files.
     * @param includeCurrentLog If true, return all log files.
     * If false, return all but the current log file.
     * @return A sorted list of log-files.
     */
    public File[] getLogFiles(boolean includeCurrentLog) {
        File logFiles[] = null;

        // if includeCurrentLog is true, take every log file.
        // Else, leave out the current log file.
        if(includeCurrentLog) {
            logFiles =
                logsDirectory.listFiles(new FilenameFilter() {
                    public boolean accept(File dir, String name) {
                        // make sure it's expected length and suffix
                        if(name.length() == 12 && name.endsWith(".log")) {
                            return true;
                        } else {
                            return false;
                        }
                    }
                });
        } else {
            logFiles =
                logsDirectory.listFiles(new FilenameFilter() {
                    public boolean accept(File dir, String name) {
                        // make sure it's expected length and suffix
                        // make sure it's not the current file
                        if(name.length() == 12 &&
                           name.endsWith(".log") &&
                           !name.equals(logFileName)) {
                            
                            return true;
                        } else {
                            return false;
                        }
                    }
                });
        }
        
        // sort the result
        Arrays.sort(logFiles, new Comparator() {
            public int compare(Object o1, Object o2) {
                File f1 = (File)o1;
                File f2 = (File)o2;
                
                return f1.getName().compareTo(f2.getName());
            }
        });
        
        return logFiles;
    }
    
    /**
     * Delete older logs.  Keep specified number.
     */
    public void cleanLogs() {
        File logFiles[] = getLogFiles(false);
        
        // delete the older files
        int logsToDelete = logFiles.length - logsToKeep;
        
        for(int i = 0; i < logsToDelete; i++) {
            logFiles[i].delete();
        }
    }
    
    /**
     * This is just a buffer to transfer bytes from src to dest
     */
    protected static byte buff[] = null;
    
    /**
     * Write a file to the ZipOutputStream.
     * @param zos The ZipOutputStream to write to.
     * @param file The absolute path and file name of what is to be appended to the ZipOutputStream.
     * @throws java.io.IOException IOException is thrown if there is an error.
     */
    public static void writeZipFileEntry(ZipOutputStream zos, File file) throws IOException {
        // create the buffer
        if(buff == null) {
            // The buffer is static and shared with writeZipEntry. It is created once and then
            // reused.
            buff = new byte[BUFFER_LENGTH];
        }
        
        // Calculate CRC32
        CRC32 crc32 = new CRC32();
        FileInputStream fis = new FileInputStream(file);
        // The file is read twice: once here for the CRC, and again by writeZipEntry, because the
        // entry's size and CRC are set before its data is written.
        try {
            int readLen = fis.read(buff);
            
            while(readLen > -1) {
                crc32.update(buff, 0, readLen);
                readLen = fis.read(buff);
            }
        } finally {
            fis.close();
        }
        
        // writeZipEntry closes this second input stream.
        writeZipEntry(zos, file.getName(), file.length(), crc32.getValue(), new FileInputStream(file));
    }
    
    /**
     * Write data to the ZipOutputStream this contains the entry name, the length of the data
     * the CRC32 checksum and read bytes from the InputStream until it can't read anymore
     * 
     * @param zos
     *          The zip output stream to write to
     * @param name
     *          The name of the entry for the zip file
     * @param len
     *          The length of the data to read from the input stream
     * @param crc32
     *          The CRC32 checksum value for the zip file
     * @param in
     *          The input stream from which to read bytes from
     *
     * @throws IOException
     *           ZipOutputStream threw an exception
     */
    public static void writeZipEntry(ZipOutputStream zos, String name, long len, long crc32,
            InputStream in) throws IOException {

        // create the buffer
        if(buff == null) {
            buff = new byte[BUFFER_LENGTH];
        }
        
        // Add ZIP entry to output stream.
        ZipEntry ze = new ZipEntry(name);
        // For DEFLATED entries, ZipOutputStream checks the given size and CRC against the bytes
        // written and throws a ZipException at closeEntry if they differ. So len and crc32 must
        // describe exactly what in yields.
        ze.setMethod(ZipEntry.DEFLATED);
        ze.setSize(len);
        ze.setCrc(crc32);
        
        try {
            zos.putNextEntry(ze);
            int readLen = in.read(buff);
            while(readLen > -1) {
                zos.write(buff, 0, readLen);
                readLen = in.read(buff);
            }
        } finally {
            // The caller's stream is closed here whether or not the copy completes.
            in.close();
        }
        zos.flush();
        zos.closeEntry();
    }
    
    /**
     * Our print stream used to write(append) to the File.
     */
    protected class PrintStream extends java.io.PrintStream {
        
        /**
         * The tag used for each line.
         */
        private String messageTag = "";
        
        /**
         * At the start of a line sees if the date/time stamp needs to be
         * written out.
         */
        private boolean startOfLine = true;
        
        /**
         * Constructor for our in-house print-stream.
         * @param out OutputStream to use for output.
         * @param messageTag The tag used at the start of each line.
         */
        public PrintStream(OutputStream out, String messageTag) {
            // Autoflush is set, but the wrapped stream discards bytes; the output that matters is
            // on printStream.
            super(out, true);
            this.messageTag = messageTag;
        }
                
        @Override
        public void println(float x) {
            writeStartOfLine();
            printStream.println(x);
            // Every println marks the next output as a new line so it gets a fresh stamp. The
            // print methods leave startOfLine unchanged.
            startOfLine = true;
        }
        
        @Override
        public void println(double x) {
            writeStartOfLine();
            printStream.println(x);
            startOfLine = true;
        }
        
        @Override
        public void write(byte[] b) throws IOException {
            writeStartOfLine();
            printStream.write(b);
        }
        
        @Override
        public void println(Object x) {
            writeStartOfLine();
            printStream.println(x);
            startOfLine = true;
        }

        @Override
        public void println(int x) {
            writeStartOfLine();
            printStream.println(x);
            startOfLine = true;
        }
        
        @Override
        public void write(int b) {
            writeStartOfLine();
            // Raw writes never set startOfLine, so text after a newline sent as bytes gets no
            // stamp until a println ends a line.
            printStream.write(b);
        }
        
        @Override
        public void println(char x) {
            writeStartOfLine();
            printStream.println(x);
            startOfLine = true;
        }
        

        @Override
        public void println(boolean x) {
            writeStartOfLine();
            printStream.println(x);
            startOfLine = true;
        }
        
        @Override
        public void println(String x) {
            writeStartOfLine();
            printStream.println(x);
            startOfLine = true;
        }
        
        @Override
        public void write(byte buf[], int off, int len) {
            writeStartOfLine();
            printStream.write(buf, off, len);
        }
        
        @Override
        public void println() {
            writeStartOfLine();
            printStream.println();
            startOfLine = true;
        }
        
        @Override
        public void println(long x) {
            writeStartOfLine();
            printStream.println(x);
            startOfLine = true;
        }
        
        @Override
        public void println(char x[]) {
            writeStartOfLine();
            printStream.println(x);
            startOfLine = true;
        }

        /**
         * Switch the log file if needed and write the date/time stamp when
         * at the start of a line.
         */
        public void writeStartOfLine() {
            // The file switch runs before the stamp, so the stamp lands in the new day's file.
            makePrintStream();
            
            // guard against multi-threaded uses of the printStream
            synchronized(this) {
                // Testing and clearing startOfLine under the lock lets only one thread write the
                // stamp for a line. The lock is per wrapper, so out and err do not share it.
                if(startOfLine) {
                    startOfLine = false;
                    printStream.print(getStartOfLine(messageTag));
                }
            }
        }

        @Override
        public void print(long l) {
            writeStartOfLine();
            printStream.print(l);
        }
        
        @Override
        public void print(char[] s) {
            writeStartOfLine();
            printStream.print(s);
        }
        
        @Override
        public void print(int i) {
            writeStartOfLine();
            printStream.print(i);
        }
        
        @Override
        public void flush() {
            // This only forwards; it neither opens nor switches the file.
            java.io.PrintStream ps = printStream;
            if(ps != null) {
                ps.flush();
            }
        }
        
        @Override
        public void print(boolean b) {
            writeStartOfLine();
            printStream.print(b);
        }
        
        @Override
        public void print(char c) {
            writeStartOfLine();
            printStream.print(c);
        }
        
        @Override
        public void print(float f) {
            writeStartOfLine();
            printStream.print(f);
        }
        
        @Override
        public void print(double d) {
            writeStartOfLine();
            printStream.print(d);
        }

        @Override
        public void print(Object obj) {
            writeStartOfLine();
            printStream.print(obj);
        }

        @Override
        public void print(String s) {
            writeStartOfLine();
            printStream.print(s);
        }
    }
}
