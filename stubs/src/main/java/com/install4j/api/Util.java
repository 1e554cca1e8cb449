// Stand-in for the installer's runtime API: only the members the launcher calls.
package com.install4j.api;

public class Util {

    public static boolean isWindows() {
        return osName().startsWith("windows");
    }

    public static boolean isMacOS() {
        return osName().startsWith("mac");
    }

    private static String osName() {
        return System.getProperty("os.name", "").toLowerCase();
    }
}
