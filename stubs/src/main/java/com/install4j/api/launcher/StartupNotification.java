// Stand-in for the install4j API (not served by any registry): start-up notifications that the
// launcher hands to the registered listeners.
package com.install4j.api.launcher;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class StartupNotification {
    private static final List<Listener> listeners = new CopyOnWriteArrayList<Listener>();

    public interface Listener {
        void startupPerformed(String parameters);
    }

    public static void registerStartupListener(Listener listener) {
        listeners.add(listener);
    }

    /** Called by the launcher with the arguments of a start. */
    public static void fireStartup(String parameters) {
        for (Listener listener : listeners) {
            listener.startupPerformed(parameters);
        }
    }
}
