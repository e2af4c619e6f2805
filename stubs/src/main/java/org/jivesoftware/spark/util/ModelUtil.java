// Stand-in for the host client's model helpers.
package org.jivesoftware.spark.util;

public class ModelUtil {
    public static boolean hasLength(String s) {
        return s != null && s.length() > 0;
    }
}
