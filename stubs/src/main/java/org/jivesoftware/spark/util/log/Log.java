// Stand-in for the host client's log: writes errors and warnings to standard error.
package org.jivesoftware.spark.util.log;

public class Log {
    public static void error(String message) {
        System.err.println("ERROR: " + message);
    }

    public static void error(Throwable t) {
        error("", t);
    }

    public static void error(String message, Throwable t) {
        System.err.println("ERROR: " + message);
        t.printStackTrace();
    }

    public static void warning(String message, Throwable t) {
        System.err.println("WARNING: " + message);
        t.printStackTrace();
    }
}
