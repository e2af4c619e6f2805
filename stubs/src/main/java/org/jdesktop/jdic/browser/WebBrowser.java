// Stand-in for JDIC's WebBrowser component (org.jdesktop.jdic.browser): shows the page of setURL in a
// scrolling Swing HTML view.
package org.jdesktop.jdic.browser;

import java.io.IOException;
import java.net.URL;

import javax.swing.JEditorPane;
import javax.swing.JScrollPane;

import org.jivesoftware.spark.util.log.Log;

public class WebBrowser extends JScrollPane {
    private final JEditorPane page = new JEditorPane();

    public WebBrowser() {
        page.setEditable(false);
        setViewportView(page);
    }

    public void setURL(URL url) {
        try {
            page.setPage(url);
        } catch (IOException e) {
            Log.error("Unable to show " + url, e);
        }
    }
}
