// Stand-in for the host client's timer task: runs doRun() on the EDT.
package org.jivesoftware.spark.util;

import java.util.TimerTask;

import javax.swing.SwingUtilities;

public abstract class SwingTimerTask extends TimerTask {
    public abstract void doRun();

    public void run() {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                doRun();
            }
        });
    }
}
