// Stand-in for the host client's string helpers.
package org.jivesoftware.spark.util;

public class StringUtils {
    public static String escapeForXML(String s) {
        return org.jivesoftware.smack.util.StringUtils.escapeForXML(s);
    }
}
