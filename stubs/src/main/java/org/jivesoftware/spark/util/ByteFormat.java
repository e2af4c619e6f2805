// Stand-in for the host client's file-size format.
package org.jivesoftware.spark.util;

import java.text.DecimalFormat;

public class ByteFormat {
    public String format(long bytes) {
        if (bytes < 1024) {
            return bytes + " B";
        }
        DecimalFormat f = new DecimalFormat("0.0");
        if (bytes < 1024 * 1024) {
            return f.format(bytes / 1024.0) + " KB";
        }
        return f.format(bytes / (1024.0 * 1024.0)) + " MB";
    }
}
