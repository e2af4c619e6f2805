// Stand-in for the host client's desktop calls.
package org.jivesoftware.spark;

import java.awt.Desktop;
import java.awt.Window;
import java.net.URI;
import java.net.URLEncoder;

import org.jivesoftware.spark.util.log.Log;

public class NativeManager {
    /** Draws attention to the window: the stand-in brings it to the front. */
    public void flashWindowStopOnFocus(Window window) {
        window.toFront();
    }

    public void launchEmailClient(String to, String subject) {
        try {
            Desktop.getDesktop().mail(new URI("mailto:" + to + "?subject=" + URLEncoder.encode(subject, "UTF-8").replace("+", "%20")));
        } catch (Exception e) {
            Log.error("Unable to start the mail program", e);
        }
    }
}
