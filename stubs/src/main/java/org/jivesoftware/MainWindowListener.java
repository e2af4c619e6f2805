// Stand-in for the host client's main-window listener.
package org.jivesoftware;

public interface MainWindowListener {
    void shutdown();

    void mainWindowActivated();

    void mainWindowDeactivated();
}
