/*
 * Checks how JavaFinder picks a Java path, and tests its private helpers by calling them through
 * reflection by name. Tests change the java.home and os.arch system properties, and the values
 * read when each test instance is built are put back after every test, so later tests see the
 * JVM's real settings. Contexts come from InstallerExample.contextOf, which answers only the
 * minimum and maximum version variables.
 */
package de.ei.install4j;

import com.install4j.api.JVMSelector;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;

public class JavaFinderTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final String javaHome = System.getProperty("java.home");
    private final String osArch = System.getProperty("os.arch");

    @After
    public void restoreProperties() {
        System.setProperty("java.home", javaHome);
        System.setProperty("os.arch", osArch);
    }

    @Test
    public void findsAListedLocationForTheRunningJava() throws Exception {
        File link = new File(tmp.getRoot(), "link");
        // The symlink makes java.home differ from its canonical path, so the result must still be
        // one of JVMSelector's listed locations and must resolve to the same bin/java. The test
        // needs the OS to allow symlinks.
        Files.createSymbolicLink(link.toPath(), new File(javaHome).getCanonicalFile().toPath());
        System.setProperty("java.home", link.getPath());

        String path = new JavaFinder().findStablePathToJava(InstallerExample.contextOf("1.8", null));

        List<String> listed = new ArrayList<>();
        for (JVMSelector.JVMLocation loc : JVMSelector.getJVMLocations()) {
            listed.add(loc.getJavaHome() + "/bin/java");
        }
        // Each listed entry is built by joining strings, so the returned path must match one of
        // them exactly, not just point to the same file.
        assertTrue(path + " not in " + listed, listed.contains(path));
        assertEquals(new File(javaHome, "bin/java").getCanonicalFile(), new File(path).getCanonicalFile());
    }

    @Test
    public void fallsBackToTheRunningJavaHome() throws Exception {
        // newFolder("home", "bin") creates both nested folders, so java.home below is the
        // temporary "home" folder. The empty executable file there is enough for the finder to
        // return exactly that path.
        File java = new File(tmp.newFolder("home", "bin"), "java");
        assertTrue(java.createNewFile() && java.setExecutable(true));
        System.setProperty("java.home", java.getParentFile().getParent());

        String path = new JavaFinder().findStablePathToJava(InstallerExample.contextOf("1.8", null));

        assertEquals(java.getPath(), path);
    }

    @Test
    public void recognisesDistributionsInTheFirstFiveLines() throws Exception {
        assertEquals(JavaFinder.OS.SLES11, osFrom("Welcome to SUSE Linux Enterprise Server 11 SP4  (x86_64)"));
        assertEquals(JavaFinder.OS.SLES10, osFrom("Welcome to SUSE Linux Enterprise Server 10 SP2 (i586)"));
        assertEquals(JavaFinder.OS.RHEL6, osFrom("CentOS release 6.10 (Final)"));
        assertEquals(JavaFinder.OS.RHEL6, osFrom("Scientific Linux release 6.4 (Carbon)"));
        assertEquals(JavaFinder.OS.RHEL7, osFrom("", "CentOS Linux release 7.9.2009 (Core)"));
        // A matching sixth line is ignored, so only the first five lines are read.
        assertEquals(JavaFinder.OS.UNKNOWN, osFrom("1", "2", "3", "4", "5", "CentOS release 6.10 (Final)"));
        // A missing file yields UNKNOWN rather than an exception.
        assertEquals(JavaFinder.OS.UNKNOWN, invoke("getOSFromConfigFile", new File(tmp.getRoot(), "missing").getPath()));
    }

    @Test
    public void mapsArchAndMinVersion() throws Exception {
        System.setProperty("os.arch", "amd64");
        assertEquals(JavaFinder.Arch.x86_64, invoke("getArch"));
        System.setProperty("os.arch", "i686");
        assertEquals(JavaFinder.Arch.x86_32, invoke("getArch"));
        System.setProperty("os.arch", "aarch64");
        assertEquals(JavaFinder.Arch.UNKNOWN, invoke("getArch"));

        assertEquals(JavaFinder.JavaVersion.JAVA8, invoke("getJavaMinVersion", InstallerExample.contextOf("1.8", null)));
        assertEquals(JavaFinder.JavaVersion.JAVA11, invoke("getJavaMinVersion", InstallerExample.contextOf("11", null)));
        // "1.8.0" maps to UNKNOWN, so version strings must match exactly.
        assertEquals(JavaFinder.JavaVersion.UNKNOWN, invoke("getJavaMinVersion", InstallerExample.contextOf("1.8.0", null)));
    }

    private Object osFrom(String... lines) throws Exception {
        File file = tmp.newFile();
        Files.write(file.toPath(), Arrays.asList(lines), StandardCharsets.UTF_8);
        return invoke("getOSFromConfigFile", file.getPath());
    }

    /**
     * Takes the first declared method with that name, whatever its parameter types, and calls it
     * on a fresh JavaFinder.
     */
    private Object invoke(String name, Object... args) throws Exception {
        for (Method method : JavaFinder.class.getDeclaredMethods()) {
            if (method.getName().equals(name)) {
                method.setAccessible(true);
                return method.invoke(new JavaFinder(), args);
            }
        }
        throw new NoSuchMethodException(name);
    }
}
