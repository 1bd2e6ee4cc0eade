/*
 * Inspects the lower-cased operating system name to classify the host, and runs a shell-free
 * command to capture its standard output as text.
 */
package com.company.product.utils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

import org.apache.commons.io.IOUtils;

public class OsUtils {
    /**
     * Read and lower-cased once at class load, so every check below compares against the same
     * value and changing the property later has no effect.
     */
    private static final String OS_NAME = System.getProperty("os.name", "").toLowerCase();

    public static boolean isWindows() {
        return OS_NAME.startsWith("windows");
    }

    public static boolean isLinux() {
        return OS_NAME.startsWith("linux");
    }

    public static boolean isUnix() {
        // Substring matching means macOS, AIX, BSD and Solaris names all count as Unix here, and a
        // Linux name satisfies both isLinux and isUnix.
        return OS_NAME.contains("nix") || OS_NAME.contains("nux") || OS_NAME.contains("aix")
                || OS_NAME.contains("mac") || OS_NAME.contains("bsd") || OS_NAME.contains("sunos");
    }

    /**
     * Runs the command and returns what it printed.
     */
    public static String execReadToString(String command, boolean redirectErrorStream) throws IOException {
        // The command is split on runs of whitespace and passed straight to the process, so an
        // argument that itself contains spaces cannot be expressed.
        Process process = new ProcessBuilder(command.split("\\s+")).redirectErrorStream(redirectErrorStream)
                .redirectError(ProcessBuilder.Redirect.DISCARD).start();
        try (InputStream is = process.getInputStream()) {
            // Reads the child's output until the stream closes, decoding with the platform default
            // charset; the exit code is never checked.
            return IOUtils.toString(is, Charset.defaultCharset());
        }
    }
}
