/*
 * Picks a path to a java executable for the installer. It maps the compiler variable
 * sys.javaMinVersion, the Linux distribution read from /etc/issue or /etc/redhat-release, and
 * os.arch to a fixed JRE home. If that home has an executable bin/java, it becomes install4j's
 * preferred JVM and its bin/java path is returned. Otherwise the running JVM's java.home is the
 * fallback. The code then searches install4j's known JVM locations, and after them JAVA_HOME, for
 * a different path that resolves canonically to that same executable.
 */
package de.ei.install4j;

import com.install4j.api.JVMSelector;
import com.install4j.api.context.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class JavaFinder {
    
    enum OS {UNKNOWN, SLES11, SLES10, RHEL6, RHEL7, RHEL8}
    enum Arch {UNKNOWN, x86_32, x86_64}
    enum JavaVersion {UNKNOWN, JAVA7, JAVA8, JAVA11}
    
    /**
     * Never returns null: stablePath is set either from the fixed home or from the running JVM's
     * fallback. IOException comes only from canonicalizing candidate paths.
     */
    public String findStablePathToJava(Context context) throws IOException{
        JavaVersion javaVersion = getJavaMinVersion(context);
        OS os = getOS();
        Arch arch = getArch();

        File javaHome = null;

        // Example: SLES11 on amd64 with sys.javaMinVersion "1.8" gives /usr/lib64/jvm/jre8, whose
        // bin/java is checked further down.
        if (os == OS.SLES11) {
            if (arch == Arch.x86_64) {
                if (javaVersion == JavaVersion.JAVA7) {
                    javaHome = new File("/usr/lib64/jvm/jre");
                } else if (javaVersion == JavaVersion.JAVA8) {
                    javaHome = new File("/usr/lib64/jvm/jre8");
                } else if (javaVersion == JavaVersion.JAVA11) {
                    javaHome = new File("/usr/lib64/jvm/jre11");
                }
            } else { //x86_32 oder unbekannt
                if (javaVersion == JavaVersion.JAVA7) {
                    javaHome = new File("/usr/lib/jvm/jre");
                } else if (javaVersion == JavaVersion.JAVA8) {
                    javaHome = new File("/usr/lib/jvm/jre8");
                } else if (javaVersion == JavaVersion.JAVA11) {
                    javaHome = new File("/usr/lib/jvm/jre11");
                }
            }
        } else if (os == OS.SLES10) {
            // SLES10 and RHEL6 have homes only for 32-bit; any other combination leaves javaHome
            // null.
            if (arch == Arch.x86_32) {
                if (javaVersion == JavaVersion.JAVA7) {
                    javaHome = new File("/usr/lib/jvm/java");
                } else if (javaVersion == JavaVersion.JAVA8) {
                    javaHome = new File("/usr/lib/jvm/java8");
                }
            }
        } else if (os == OS.RHEL6) {
            if (arch == Arch.x86_32) {
                if (javaVersion == JavaVersion.JAVA7) {
                    javaHome = new File("/usr/java/java7/jre");
                } else if (javaVersion == JavaVersion.JAVA8) {
                    javaHome = new File("/usr/java/java8/jre");
                }
            }
        } else if (os == OS.RHEL7) {
            if (javaVersion == JavaVersion.JAVA8) {
                /*
                Suchweg bei RHEL7 ist:
                  1. /usr/java/default
                  2. /usr/java/default/jre
                  3. /usr/lib/jvm/jre-1.8.0
                Wir nehmen die erste mit ausfuehrbarem bin/java!
                */
                javaHome = new File("/usr/java/default");
                // Candidates are tried in order and the first with an executable bin/java wins;
                // the last one is taken unchecked and is tested later like every other fixed home.
                if (!existsJavaExec(javaHome)) {
                    javaHome = new File("/usr/java/default/jre");
                    if (!existsJavaExec(javaHome)) {
                        javaHome = new File("/usr/lib/jvm/jre-1.8.0");
                    }
                }
            } else if (javaVersion == JavaVersion.JAVA11) {
                javaHome = new File("/usr/lib/jvm/jre-11");
            }
        }

        //Direktes Suchen nach Kandidaten mit fixem JavaHome ist fertig!
        //Es sei denn, JavaHome existiert nicht auf dem System
        String stablePath = null;
        boolean found = false;
        // existsJavaExec returns false for a null javaHome, so unmatched OS, arch or version
        // combinations fall through to the second stage.
        if (existsJavaExec(javaHome)) {
            // The preferred JVM is set only when a fixed home is found, not in the fallback
            // stages.
            JVMSelector.setPreferredJVM(javaHome.getPath());
            File javaProg = new File(javaHome + "/bin/java");
            stablePath = javaProg.getPath();
            found = true;
        }


        //Stufe_1-Suche ohne Erfolg: weitere Suche ueber die laufende Java
        if (!found) {
            //Stufe_2-Suche: anderen Pfad zur gleichen (laufenden) Java suchen...
            javaHome = new File(System.getProperty("java.home"));
            File javaProg = new File(javaHome + "/bin/java");

            // If no alias is found below, the running JVM's own path is returned.
            stablePath = javaProg.getPath(); //Fallback

            JVMSelector.JVMLocation[] jvmlocations = JVMSelector.getJVMLocations();
            for (int i = 0; i < jvmlocations.length; i++) {
                JVMSelector.JVMLocation loc = jvmlocations[i];
                File locProg = new File(loc.getJavaHome() + "/bin/java");
                // A match needs the same canonical file but a different path, such as a symlinked
                // home; the identical path adds nothing. The loop does not stop, so the last
                // matching location wins.
                if (locProg.getCanonicalFile().equals(javaProg.getCanonicalFile()) &&
                        !locProg.getPath().equals(javaProg.getPath())) {
                    stablePath = locProg.getPath();
                    found = true;
                }
            }

            if (!found) {
                if (System.getenv("JAVA_HOME") != null) {
                    // Checked only when no alias was found; the JAVA_HOME location is looked up
                    // with the same min and max version variables.
                    JVMSelector.JVMLocation jvmloc = JVMSelector.getJVMLocation(new File(System.getenv("JAVA_HOME")), context.getCompilerVariable("sys.javaMinVersion"), context.getCompilerVariable("sys.javaMaxVersion"), false);
                    if (jvmloc != null) {
                        File locProg = new File(jvmloc.getJavaHome() + "/bin/java");
                        // Unlike the loop above, an identical path is accepted here too.
                        if (locProg.getCanonicalFile().equals(javaProg.getCanonicalFile())) {
                            stablePath = locProg.getPath();
                            found = true;
                        }
                    }
                }
            }
        }

        return stablePath;
    }

    /**
     * True only for a non-null home whose bin/java exists and is executable.
     */
    private boolean existsJavaExec(File javaHome) {
        boolean found = false;
        if (javaHome != null) {
            File javaProg = new File(javaHome + "/bin/java");
            if (javaProg.exists() && javaProg.canExecute()) {
                found = true;
            }
        }

        return found;
    }

    private Arch getArch() {
        // Compared case-insensitively: "amd64" gives x86_64, i386 to i686 give x86_32, anything
        // else such as "aarch64" gives UNKNOWN.
        String osArch = System.getProperty("os.arch");
        Arch arch;
        if (osArch.toLowerCase().equals("amd64")) {
            arch = Arch.x86_64;
        } else if ((osArch.toLowerCase().equals("i386")) ||
                (osArch.toLowerCase().equals("i486")) ||
                (osArch.toLowerCase().equals("i586")) ||
                (osArch.toLowerCase().equals("i686"))) {
            arch = Arch.x86_32;
        } else {
            arch = Arch.UNKNOWN;
        }

        return arch;
    }

    private JavaVersion getJavaMinVersion(Context context) {
        JavaVersion javaVersion;
        // Exact string match, so "1.8" gives JAVA8 but "1.8.0" gives UNKNOWN, which leaves no
        // fixed home and forces the fallback stages.
        String javaMinVersion = context.getCompilerVariable("sys.javaMinVersion");
        if (javaMinVersion.equals("1.7")) {
            javaVersion = JavaVersion.JAVA7;
        } else if (javaMinVersion.equals("1.8")) {
            javaVersion = JavaVersion.JAVA8;
        } else if (javaMinVersion.equals("11")) {
            javaVersion = JavaVersion.JAVA11;
        } else {
            javaVersion = JavaVersion.UNKNOWN;
        }

        return javaVersion;
    }

    private OS getOS() {
        OS os;

        String osName = System.getProperty("os.name");

        os = OS.UNKNOWN;
        if (osName != null) {
            // Non-Linux systems get UNKNOWN without any file being read.
            if (osName.toLowerCase().contains("linux")) {
                os = getOSFromConfigFile("/etc/issue");
                if (os == OS.UNKNOWN) {
                    // /etc/redhat-release is read only when /etc/issue yields no match.
                    os = getOSFromConfigFile("/etc/redhat-release");
                }
            }
        }

        return os;
    }

    private OS getOSFromConfigFile(String configFile) {
        OS os = OS.UNKNOWN;
        try {
            try (BufferedReader reader = new BufferedReader(new FileReader(configFile))) {
                String line = reader.readLine();
                // Only the first five lines are examined; a later matching line overrides an
                // earlier one.
                for (int i = 0; i < 5 && line != null; i++, line = reader.readLine()) {
                    line = line.toLowerCase();
                    if (line.contains("suse linux enterprise server 11")) {
                        os = OS.SLES11;
                    } else if (line.contains("suse linux enterprise server 10")) {
                        os = OS.SLES10;
                    } else if ((line.contains("scientific linux release 6")) ||
                            (line.contains("centos release 6"))) {
                        os = OS.RHEL6;
                    } else if (line.contains("centos linux release 7")) {
                        os = OS.RHEL7;
                    }
                }
            }
        } catch (IOException e) {
        }
        return os;
    }
}
