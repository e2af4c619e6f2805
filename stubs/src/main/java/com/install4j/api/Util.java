// Stand-in for the install4j API (not served by any registry).
package com.install4j.api;

public class Util {
    public static boolean isWindows() {
        return System.getProperty("os.name", "").startsWith("Windows");
    }
}
