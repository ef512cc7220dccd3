/*
 * Builds an installed-style layout in a temporary folder: a jar of the compiled program classes,
 * symbolic links to the library jars on the test classpath, and a home folder whose preferences
 * already hold an application domain. Then it runs the splash screen launcher in a separate JVM
 * with its output sent to a file. For up to two minutes it polls and records the launcher's
 * descendant processes. It checks the log and that a child JVM was seen, and the finally block
 * force-kills the launcher and each recorded descendant.
 */
package com.qualario.assists.startup;

import static org.junit.Assert.assertTrue;

import com.qualario.assists.platform.Platform;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarOutputStream;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;

import org.junit.Test;

/**
 * The launcher, started with the arguments of the README in the installed layout
 * (<app>/Contents/Java with the program jar and its libraries), starts the program in a second
 * JVM and returns once the program reports READY.
 */
public class LauncherTest {

  /**
   * Adds every regular file under classes with its path relative to that root and '/' separators,
   * as zip entry names need; directories get no entries of their own.
   */
  private static void jar(Path classes, File out) throws IOException {
    try (JarOutputStream jar = new JarOutputStream(new FileOutputStream(out)); Stream<Path> files = Files.walk(classes)) {
      for (Path p : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
        jar.putNextEntry(new ZipEntry(classes.relativize(p).toString().replace(File.separatorChar, '/')));
        Files.copy(p, jar);
        jar.closeEntry();
      }
    }
  }

  @Test
  public void launcherStartsTheProgramAndReturnsOnReady() throws Exception {
    Path tmp = Files.createTempDirectory("launcher");
    Path java = Files.createDirectories(tmp.resolve("app/Contents/Java"));
    // Platform's code source is the compiled classes folder, which is packed as assists.jar.
    jar(Paths.get(Platform.class.getProtectionDomain().getCodeSource().getLocation().toURI()), java.resolve("assists.jar").toFile());
    for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
      Path lib = Paths.get(entry);
      // The junit and surefire jars are left out; the rest are linked, not copied, so the file
      // system must support symbolic links.
      if (entry.endsWith(".jar") && !entry.contains("junit") && !entry.contains("surefire")) {
        Files.createSymbolicLink(java.resolve(lib.getFileName()), lib.toAbsolutePath());
      }
    }
    // a user who chose "this user only" at an earlier first start, so no Wizard question comes first
    Path home = tmp.resolve("home");
    // java.util.prefs' file-based user store lives under .java/.userPrefs in the home that
    // -Duser.home below points at.
    Path prefs = Files.createDirectories(home.resolve(".java/.userPrefs/com/ags/assists/KeyMaths"));
    Files.write(prefs.resolve("prefs.xml"), ("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>\n"
        + "<!DOCTYPE map SYSTEM \"http://java.sun.com/dtd/preferences.dtd\">\n"
        + "<map MAP_XML_VERSION=\"1.0\">\n  <entry key=\"application_domain\" value=\"user\"/>\n</map>\n").getBytes("UTF-8"));

    List<String> cmd = new ArrayList<String>();
    cmd.add(System.getProperty("java.home") + "/bin/java");
    cmd.add("-cp");
    // A classpath ending in "*" takes every jar in that folder.
    cmd.add(java + File.separator + "*");
    cmd.add("com.qualario.assists.startup.keymath.SplashScreen");
    cmd.add("-application");
    // One argument holding comma-separated JVM options and then the main class.
    cmd.add("-Duser.home=" + home + ",-DisEROnly=false,com.qualario.assists.gui.keymath.Application");
    cmd.add("-image");
    cmd.add("com/qualario/assists/startup/keymath/splashscreen.jpg");
    cmd.add("-background");
    cmd.add("black");
    cmd.add("-title");
    cmd.add("Assessment");
    File out = tmp.resolve("launcher.out").toFile();
    // stdout and stderr are merged into one file, so the log checks below see both.
    Process launcher = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(out).start();
    List<ProcessHandle> started = new ArrayList<ProcessHandle>();
    try {
      // the launcher only returns once the program has printed READY
      long end = System.currentTimeMillis() + 120000;
      while (launcher.isAlive() && System.currentTimeMillis() < end) {
        // Descendants are gathered while the launcher lives, because once it exits its children
        // are no longer listed under it.
        launcher.descendants().forEach(p -> { if (!started.contains(p)) started.add(p); });
        Thread.sleep(200);
      }
      // waitFor returns false if the launcher is still running after the two-minute loop.
      assertTrue("launcher still waiting for READY", launcher.waitFor(1, TimeUnit.SECONDS));
      String log = new String(Files.readAllBytes(out.toPath()), "UTF-8");
      assertTrue(log, log.contains("Main app process started"));
      assertTrue(log, log.contains("com.qualario.assists.gui.keymath.Application"));
      assertTrue(log, !log.contains("Error starting main application") && !log.contains("Failed to create logs directory"));
      assertTrue("the program's JVM was not started", !started.isEmpty());
    } finally {
      launcher.destroyForcibly();
      for (ProcessHandle p : started) p.destroyForcibly();
    }
  }
}
