// Stand-in for the host client's plug-in registry: the launcher adds the plug-ins it started.
package org.jivesoftware.spark;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.spark.plugin.Plugin;

public class PluginManager {
    private static final PluginManager instance = new PluginManager();

    private final List<Plugin> plugins = new CopyOnWriteArrayList<Plugin>();

    public static PluginManager getInstance() {
        return instance;
    }

    /**
     * Only plug-ins added here are held: unlike Spark's PluginManager, this stub loads none from
     * plug-in folders.
     */
    public void addPlugin(Plugin plugin) {
        plugins.add(plugin);
    }

    public Plugin getPlugin(Class<?> type) {
        for (Plugin plugin : plugins) {
            if (type.isInstance(plugin)) {
                return plugin;
            }
        }
        return null;
    }

    public void shutdown() {
        for (Plugin plugin : plugins) {
            plugin.shutdown();
        }
    }
}
