/*
 * Shows an undecorated splash frame while it starts the target application in a separate JVM. main
 * turns command-line flags into a ParameterContainer. The constructor then loads and centers the
 * image, applies pending updates in the archive directory, and collects jar and plugin files. When
 * the frame becomes displayable, addNotify starts a thread that runs run(). run() builds a java
 * command line, starts the child, and relays its output until "READY" appears or the child exits,
 * then ends this JVM. Pressing P before launch swaps the application for PrefsInspector through
 * the runPrefs flag that the event thread and the launch thread share.
 */
package com.qualario.assists.startup;

import com.qualario.assists.platform.Platform;
import com.qualario.assists.update.Manifest;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.net.URL;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JOptionPane;

/**
 * The frame is its own key listener and the Runnable of the launch thread, so key events and the
 * launch both see the same runPrefs field.
 */
public class SplashScreen extends Frame implements Runnable, KeyListener{

	/**
	 * Sizes in megabytes, used for -Xms and -Xmx when the flags are absent or cannot be parsed.
	 */
	public static final int MEM_MIN_DEFUALT = 64;
	public static final int MEM_MAX_DEFUALT = 384;
	
    private Image backgroundImage;
    private String application;
	/**
	 * Jars found in the archive directory. After the constructor this is never null, and run()
	 * puts these names on the classpath after the archive path itself.
	 */
	private File[] jarList;
    public final static String UPDATE_FILE_EXTENSION = ".new";
    public final static String BACKUP_FILE_EXTENSION = ".old";
	private String title;
	/**
	 * The constructor overwrites this with its argument, which may be null; run() then leaves out
	 * the -Xdock:icon option.
	 */
	private String docIcon = "../application.icns";
	private int	mem_min;
	private int	mem_max;
	
	
    public SplashScreen(String application, String image, String background,String title, String dockIcon, int mem_min, int mem_max ) {
    	this.addKeyListener(this);
        this.application = application;
        this.title = title;
        this.docIcon = dockIcon;
        this.mem_min = mem_min;
        this.mem_max = mem_max;
        
        // The image is looked up as a classpath resource through the system class loader, not as a
        // file path.
        URL imageURL = ClassLoader.getSystemClassLoader().getResource( image );
        if( imageURL != null ) {
        	backgroundImage = Toolkit.getDefaultToolkit().getImage( imageURL );
            MediaTracker mt = new MediaTracker( this );
            	mt.addImage( backgroundImage, 0 );
            try {
            	// Blocking until the image has loaded means getWidth and getHeight below return
            	// real sizes instead of -1.
            	mt.waitForAll();
            } catch( InterruptedException ie ) {}
        }
        else {
            // errorExit ends the JVM, so backgroundImage is non-null by the time setSize runs.
            errorExit( "Unable to load splash screen image " + image );
        }
        initComponents();
        setSize( backgroundImage.getWidth( this ), backgroundImage.getHeight( this ));
        // Centers the frame on screen; a 1920-wide screen and a 600-wide image give x = (1920 -
        // 600) / 2 = 660.
        setLocation( (int)((( Toolkit.getDefaultToolkit().getScreenSize().getWidth() ) - this.getWidth() ) / 2.0 ),
                     (int)((( Toolkit.getDefaultToolkit().getScreenSize().getHeight() ) - this.getHeight() ) / 2.0 ));
        
        File archiveDir = Platform.getArchiveDir();
        System.out.println("Archive dir: "+Platform.getArchivePath());
        if (!archiveDir.exists()) System.err.println("Archive dir '"+Platform.getArchivePath()+"' not found");
        // Updates are applied before the jars are listed, so the classpath picks up the updated
        // files.
        processUpdates(application, archiveDir);
        processAdditionalUpdates(application);
        jarList = archiveDir.listFiles(JavaArchiveFilter.defaultFilter());
        // listFiles returns null when the directory is missing or cannot be read.
        if (jarList == null) jarList = new File[0];
        
        if (jarList.length == 0) System.err.println("No jars found in directory "+Platform.getArchivePath());
        File appDir = Platform.getAppBaseDir();    
        if (appDir != null) {
        try {
        	File pluginsDir = new File(appDir, "plugins");
        	if(pluginsDir.exists()) {
        		// Fields are initialized before the constructor body runs, so this assignment is
        		// kept even though pluginsList is declared at the end. If listFiles returns null
        		// here, run() guards against it.
        		pluginsList = pluginsDir.listFiles(JavaArchiveFilter.defaultFilter());
        	} else {
        		pluginsDir.mkdirs();
        	}
        }catch (Exception e){
        	System.err.println("SplashScreen.ctor: "+e);
        }
        }
    }

    public static ParameterContainer getParameters(String[] args) {
        String application = null;
        String image = null;
        String background = null;
        String title= null;
        String dockIcon= null;
        int mem_min = MEM_MIN_DEFUALT;
        int mem_max = MEM_MAX_DEFUALT;
        
        System.out.println("num args: "+args.length);
        for (int i =0; i < args.length; i++) {
            System.out.println(i+" arg: "+args[i]+" "+((i+1<args.length)?args[i+1]:""));
            if("-application".equals(args[i])) {
                // Each flag uses the next argument. If the flag is last, ++i makes i equal
                // args.length, the later i < args.length guards all fail, and the loop ends; for
                // example, {"-title"} leaves title null.
                if( ++i < args.length ) {
                    application = args[i];
                    continue;
                }
            }
            if(i < args.length && "-image".equals(args[i])) {
                if( ++i < args.length ) {
                    image = args[i];
                    continue;
                }
            }
            if(i < args.length && "-background".equals(args[i])) {
                if( ++i < args.length ) {
                    background = args[i];
                    continue;
                }
            }
            if(i < args.length && "-title".equals(args[i])) {
                if( ++i < args.length ) {
                    title = args[i];
                    continue;
                }
            }
            if(i < args.length && "-dock_icon".equals(args[i])) {
                if( ++i < args.length ) {
                    dockIcon = args[i];
                    continue;
                }
            }
            if(i < args.length && "-mem_min".equals(args[i])) {
                if( ++i < args.length ) {
                    try {
						mem_min = Integer.parseInt(args[i]);
					} catch (Exception e) {}
                    continue;
                }
            }
            if(i < args.length && "-mem_max".equals(args[i])) {
                if( ++i < args.length ) {
					try {
						mem_max = Integer.parseInt(args[i]);
					} catch (Exception e) {}
                }
            }
        }
        // background and dock_icon are optional; a missing application, image or title shows the
        // usage text and exits with status 1.
        if( (application == null) || (image == null) || (title == null) ) {
            errorExit( "Missing a required startup parameter..." +System.getProperty( "line.separator" ) +
				"-application com.qualario.assists.gui.Application.app_subclass" + System.getProperty( "line.separator" ) +
				"-image image_to_load_from_resource" + System.getProperty( "line.separator" ) +
				"[-background background_color]" + System.getProperty( "line.separator" ) +
				"-title short_app_title (16 chars max)" + System.getProperty( "line.separator" ) +
				"-dock_icon relative_path_to_doc_icon (OSX; e.g., '../MLI_Mac_128x128.icns')" + System.getProperty( "line.separator" ) +
				"There may be a problem with the installation." );
        }
        // The dock icon is set separately because the ParameterContainer constructor shown takes
        // no dock icon argument.
        ParameterContainer pc = new ParameterContainer(application, image, background, title, mem_min, mem_max);
        if (dockIcon != null)
			pc.setDockIcon(dockIcon);
		return pc;
    }

    private void initComponents() {
        setBackground( Color.black );
        setCursor(new Cursor( Cursor.WAIT_CURSOR ) );
        // AWT accepts setUndecorated only before the frame is displayable, which here is before
        // main calls setVisible.
        setUndecorated( true );
    }
    
    public static void main( String[] args ) {
        ParameterContainer params = getParameters( args );
        // setVisible makes the frame displayable, which calls addNotify and so starts the launch
        // thread.
        SplashScreen splashScreen = new SplashScreen( params.getApplication(), params.getImage(), params.getBackground(), params.getTitle(), params.getDockIcon(), params.getMemMin(), params.getMemMax() );
        splashScreen.setVisible( true );
    }

    protected static void errorExit(String errorMessage) {
		JOptionPane.showMessageDialog(null,errorMessage);
		System.exit( 1 );
    }

    public void paint( Graphics g ) {
        Graphics2D g2 = (Graphics2D)g;
        if( backgroundImage != null ) {
            // The frame is sized to the image, so these offsets are normally zero.
            int imageW = backgroundImage.getWidth( this );
            int imageH = backgroundImage.getHeight( this );
            g2.drawImage( backgroundImage,
                          ( this.getWidth() - imageW ) / 2,
                          ( this.getHeight() - imageH ) / 2,
                          this );
        }
        super.paint( g );
    }

    public void run() {
        // The one-second pause keeps the splash visible and gives the user time to press P before
        // runPrefs is read below.
        try { Thread.sleep( 1000 ); } catch( InterruptedException ie ) {}

        BufferedInputStream bis = null;
        BufferedInputStream berr = null;
        BufferedOutputStream berrOut = null;
        try {
            // Uses the java binary of the same runtime that is running the splash.
            String javaCmd = System.getProperty("java.home")+
                File.separator+"bin"+File.separator+"java";
			if (Platform.isPlatformWindows())
				  javaCmd += ".exe";
            String jarPath = Platform.getArchivePath().replace('\\','/');

            StringBuffer sb = new StringBuffer();
			// The classpath starts with the archive directory itself, quoted on Windows.
			sb.append(Platform.isPlatformWindows() ? '"'+jarPath+'"' : jarPath); // Start with the path to the dynamically linked libraries
            for( int i=0; i<jarList.length; i++) {
                // sb is never empty after the archive path is appended, so a path separator comes
                // before every jar and plugin entry.
                if(sb.length()> 0) {
                    sb.append(System.getProperty("path.separator"));
                }
                if (Platform.isPlatformWindows()) {
					sb.append('"'+jarPath+'/'+jarList[i].getName()+'"');
				} else {
					sb.append(jarPath+'/'+jarList[i].getName());
				}
            }
            if (pluginsList != null) {
            	for(int i = 0; i < pluginsList.length; i++) {
                    if(sb.length()> 0) {
                        sb.append(System.getProperty("path.separator"));
                    }
            		// Plugin entries are canonical absolute paths and are not quoted.
            		sb.append(pluginsList[i].getCanonicalPath());
            	}
            }
			Vector<String> runVec = new Vector<String>();
			runVec.add(javaCmd);
			if (Platform.isPlatformWindows()) {
				runVec.add("-Djava.library.path="+jarPath);
			} else {
				runVec.add("-Djava.library.path="+jarPath);
			}
			if (Platform.isPlatformMacintosh()) {
				runVec.add("-Dapple.laf.useScreenMenuBar=true");
				if (docIcon != null) runVec.add("-Xdock:icon="+docIcon);
				if (title != null) runVec.add("-Xdock:name="+title);
			}
			// With the defaults this adds -Xms64m and -Xmx384m.
			runVec.add("-Xms"+mem_min+"m");
			runVec.add("-Xmx"+mem_max+"m");
			runVec.add("-classpath");
			runVec.add(sb.toString());
			// When P was pressed, PrefsInspector becomes the main class and the application tokens
			// are left out.
			if (runPrefs){
				runVec.add("com.qualario.assists.util.PrefsInspector");	
			}else{
				addApplicationToJavaRun(runVec,application);			
			}

			String[] javaRun = new String[runVec.size()];
			for (int i=0;i<runVec.size();i++) {
				javaRun[i] = runVec.get(i);
			}
			System.out.println("********************");
			System.out.println("Starting target app");
			for (int i=0;i<javaRun.length;i++) {
				System.out.println(javaRun[i]);
			}
			System.out.println("********************");
            Process proc = null;
			if (Platform.isPlatformWindows()) {
				// A null environment makes the child inherit this process's environment; its
				// working directory is the archive directory.
				proc = Runtime.getRuntime().exec(javaRun,null,com.qualario.assists.platform.Platform.getArchiveDir());
			} else {
				proc = Runtime.getRuntime().exec(javaRun,null,com.qualario.assists.platform.Platform.getArchiveDir());
			}
			
            if (proc == null) {
				System.err.println("exec failed");
                return;
            } else{
				System.out.println("Main app process started, setting up input streams "+proc.toString());
            }
            bis = new BufferedInputStream(proc.getInputStream());
            berr = new BufferedInputStream(proc.getErrorStream());
			System.out.println("Initialized streams");
			File appDir = Platform.getAppBaseDir();
			File logDir = new File(appDir, "logs");
			// The child's stderr is copied to logs/error.log under the app base directory, and
			// FileOutputStream truncates any earlier log.
			if (logDir.exists() || logDir.mkdir()) {
				File errorLog = new File(logDir.getPath()+"/error.log");
				errorLog.createNewFile();
				berrOut = new BufferedOutputStream(new FileOutputStream(errorLog));
				boolean done = false;
				sb = new StringBuffer();
				// Relay the child's output until it reports READY
				while(!done) {
					// Polling available() avoids a blocking read, so one thread can drain both
					// stdout and stderr in turn.
					int bytesAvailable = bis.available();
					if(bytesAvailable > 0) {
						byte[] bytes = new byte[bytesAvailable];
						if(bis.read(bytes,0,bytesAvailable) == -1) 
							break;
						sb.append(new String(bytes));
					}
					int errorBytesAvailable = berr.available();
					if(errorBytesAvailable > 0) {
						byte[] bytes = new byte[errorBytesAvailable];
						if(berr.read(bytes,0,errorBytesAvailable) == -1) 
							break;
						sb.append(new String(bytes));
						berrOut.write(bytes);
						berrOut.flush();
					}
					// sb holds text from both streams, so "READY" on either one ends the relay.
					if(sb.toString().indexOf("READY") > -1) {
						done = true;
					} else {
						// exitValue throws IllegalThreadStateException while the child is still
						// running; if it returns, the child has exited and the loop stops.
						// Otherwise the loop polls again every 500 ms.
						try { proc.exitValue(); break; } catch( IllegalThreadStateException itse ) {}
						try { Thread.sleep(500); } catch( InterruptedException ie ) {}
					}
				}
			} else {
				System.err.println("Failed to create logs directory: "+logDir.getAbsolutePath());
			}

        } catch(Exception e) {
			System.err.println("SplashScreen: Error starting main application: "+e.getMessage());
        } finally {
			System.out.println("SplashScreen: Exit stage left");
			// The finally block runs after success, after an exception, and after the early return
			// when exec gives no process, and it always ends with status 0.
			System.exit(0); // streams are left open; the process exits here
		}
    }

	/**
	 * Splits the application string on commas into separate arguments; "com.x.Main,-debug" adds
	 * the main class and then "-debug". StringTokenizer skips empty tokens.
	 */
	private void addApplicationToJavaRun(Vector<String> javaRun, String application){
		if (javaRun == null || application == null) return;
		StringTokenizer applicationTokenizer = new StringTokenizer(application,",");
		while (applicationTokenizer.hasMoreElements()){
			javaRun.add(applicationTokenizer.nextToken());
		}
	}

	/**
	 * Hands the update directory to the manifest update processing
	 */
	public void processUpdates(String application, File updateDir) {
		// Only an existing directory is passed on; the application argument is ignored and null
		// goes to Manifest.
		if (updateDir == null || !updateDir.exists() || !updateDir.isDirectory()) return;
		com.qualario.assists.update.Manifest.processUpdates((String) null, updateDir);
    }		
	
	/**
	 * Does nothing here. The constructor calls it after processUpdates, so an override runs before
	 * the jar list is built.
	 */
	public void processAdditionalUpdates(String application) {
	}
	
	/**
	 * Runs when the frame becomes displayable. It asks for focus so P presses reach the listener,
	 * then starts the thread that launches the application.
	 */
	public void addNotify() {
		super.addNotify();
		requestFocus();
		Thread thread = new Thread( this );
		thread.start();
	}	
    /**
     * Accepts names ending in ".new"; the match is case-sensitive.
     */
    public final static class UpdateFileFilter implements FilenameFilter
    {
        public UpdateFileFilter() {};
    
		public boolean accept(File dir, String name)
		{
			if (!name.endsWith(UPDATE_FILE_EXTENSION)) return false;
			else return true;
		}
    };

    /**
     * Shared single instance that matches ".jar" without regard to case. It rejects startup.jar,
     * so "Lib.JAR" passes but "Startup.jar" does not.
     */
    public static final class JavaArchiveFilter implements FilenameFilter {
        
        private static final String[] JavaArchiveExtensions = new String[] {".jar"};    
        private static final FilenameFilter DefaultFilter = new JavaArchiveFilter();

        private JavaArchiveFilter() {};    
        
        public static FilenameFilter defaultFilter() {
             return DefaultFilter;
        }
        public boolean accept(File aDirectory, String aName) {
            if (aName != null) {
                final String[] someDefaultExtensions = JavaArchiveExtensions;
                final int count = someDefaultExtensions.length;
                aName = aName.toLowerCase();
                if ("startup.jar".equals(aName))
                	return false; // ignore this file name
                for (int index = 0; index < count; index++) {
                    final String anExtension = someDefaultExtensions[index];
                    if (aName.endsWith(anExtension)) {
                        return true;
                    }
                }
            }
            return false;
        }
    }
	/**
	 * Pressing or releasing P sets runPrefs; nothing resets it.
	 */
	@Override
	public void keyPressed(KeyEvent e) {
		if (e.getKeyCode() == KeyEvent.VK_P) {
			runPrefs = true;
		}
	}
	@Override
	public void keyReleased(KeyEvent e) {
		if (e.getKeyCode() == KeyEvent.VK_P) {
			runPrefs = true;
		}
		
	}
	@Override
	public void keyTyped(KeyEvent e) {
			if (e.getKeyCode() == KeyEvent.VK_P) {
				runPrefs = true;
			}
	}
	
	/**
	 * Written on the event thread and read by the launch thread after its one-second pause.
	 */
	private boolean runPrefs = false;
	private File[] pluginsList = new File[0]; 
}
