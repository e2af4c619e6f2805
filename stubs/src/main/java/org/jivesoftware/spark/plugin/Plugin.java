// Stand-in for the host client's plug-in contract.
package org.jivesoftware.spark.plugin;

public interface Plugin {
    void initialize();

    void shutdown();

    boolean canShutDown();

    void uninstall();
}
