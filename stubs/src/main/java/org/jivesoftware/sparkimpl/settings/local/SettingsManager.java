// Stand-in for the host client's settings manager: the preferences file in the user's folder.
package org.jivesoftware.sparkimpl.settings.local;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import org.jivesoftware.Spark;
import org.jivesoftware.spark.util.log.Log;

public class SettingsManager {
    private static LocalPreferences preferences;

    private static File getSettingsFile() {
        return new File(Spark.getSparkUserHome(), "settings.properties");
    }

    public static synchronized LocalPreferences getLocalPreferences() {
        if (preferences == null) {
            Properties props = new Properties();
            File file = getSettingsFile();
            if (file.exists()) {
                try {
                    InputStream in = new FileInputStream(file);
                    try {
                        props.load(in);
                    } finally {
                        in.close();
                    }
                } catch (Exception e) {
                    Log.error("Unable to read " + file, e);
                }
            }
            preferences = new LocalPreferences(props);
        }
        return preferences;
    }

    public static synchronized void saveSettings() {
        File file = getSettingsFile();
        file.getParentFile().mkdirs();
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                getLocalPreferences().props.store(out, null);
            } finally {
                out.close();
            }
        } catch (Exception e) {
            Log.error("Unable to save " + file, e);
        }
    }
}
