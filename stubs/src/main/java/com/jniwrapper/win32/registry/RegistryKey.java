// Stand-in for jniwrapper's Windows registry access: the keys and values of HKEY_LOCAL_MACHINE come from a
// plain properties file named by the system property "jniwrapper.registry", one value a line:
// SOFTWARE/Vendor/Key/ValueName=value (no file: an empty registry).
package com.jniwrapper.win32.registry;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class RegistryKey {
    public static final RegistryKey LOCAL_MACHINE = new RegistryKey("");

    private final String path;

    private RegistryKey(String path) {
        this.path = path;
    }

    /**
     * A key counts as existing here only when some value lies under it, so a key with no values
     * reads as absent, whereas the Windows registry can hold empty keys.
     */
    public boolean exists(String subKey) {
        String prefix = openSubKey(subKey).path + "/";
        for (String name : load().stringPropertyNames()) {
            if (name.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    public RegistryKey openSubKey(String subKey) {
        String relative = subKey.replace('\\', '/');
        return new RegistryKey(path.isEmpty() ? relative : path + "/" + relative);
    }

    public RegistryKeyValues values() {
        RegistryKeyValues values = new RegistryKeyValues();
        Properties registry = load();
        String prefix = path + "/";
        for (String name : registry.stringPropertyNames()) {
            if (name.startsWith(prefix) && name.indexOf('/', prefix.length()) < 0) {
                values.put(name.substring(prefix.length()), registry.getProperty(name));
            }
        }
        return values;
    }

    private static Properties load() {
        Properties registry = new Properties();
        String file = System.getProperty("jniwrapper.registry");
        if (file != null && new File(file).isFile()) {
            try (InputStream in = new FileInputStream(file)) {
                registry.load(in);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return registry;
    }
}
