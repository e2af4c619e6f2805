// Stand-in for the host client's worker: construct() runs on its own thread, then finished() on the EDT.
package org.jivesoftware.spark.util;

import javax.swing.SwingUtilities;

public abstract class SwingWorker {
    private volatile Object value;

    private final Thread thread = new Thread(new Runnable() {
        public void run() {
            try {
                value = construct();
            } finally {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        finished();
                    }
                });
            }
        }
    });

    public abstract Object construct();

    public void finished() {
    }

    /** Waits for construct() and returns its value. */
    public Object get() {
        try {
            thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return value;
    }

    public void start() {
        thread.start();
    }
}
