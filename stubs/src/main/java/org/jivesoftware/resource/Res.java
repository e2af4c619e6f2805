// Stand-in for the host client's string resources: reads res.properties; an unknown key gives the key.
package org.jivesoftware.resource;

import java.io.InputStreamReader;
import java.text.MessageFormat;
import java.util.Properties;

import org.jivesoftware.spark.util.log.Log;

public class Res {
    private static final Properties strings = new Properties();

    static {
        try {
            strings.load(new InputStreamReader(Res.class.getResourceAsStream("res.properties"), "UTF-8"));
        } catch (Exception e) {
            Log.error("res.properties", e);
        }
    }

    public static String getString(String key) {
        return strings.getProperty(key, key);
    }

    public static String getString(String key, Object... args) {
        return MessageFormat.format(getString(key), args);
    }
}
