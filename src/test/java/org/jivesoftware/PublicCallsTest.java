/*
 * Checks RestFulService and VoteWebBrowser against a running client. alice logs in once for the
 * whole class. Each test that needs the HTTP service starts it from stubs/server/data.xml and
 * stops it in a finally block, so a failed assertion cannot leave it running for the next test.
 * bbsAddress and uiaInfo compare the service's answers with the server up, with it down, and with
 * one of its values blanked. voteDialog drives VoteWebBrowser on the event thread and then
 * inspects the Swing windows it leaves behind.
 */
package org.jivesoftware;

import static org.jivesoftware.HostTests.*;
import static org.junit.Assert.*;

import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;
import java.util.concurrent.Callable;

import javax.swing.JEditorPane;
import javax.swing.SwingUtilities;
import javax.swing.text.Document;

import org.jivesoftware.sparkimpl.settings.local.SettingsManager;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.server.Main;

/** alice is logged in; the HTTP service (fixed port 9090, as RestFulService names it) runs only within a test. */
public class PublicCallsTest {
    @BeforeClass
    public static void startAlice() throws Exception {
        // Spark.start reads the arguments after the password as host and then port, and it returns
        // only once alice's main window is up, so every test begins logged in.
        Spark.start("alice", "alice", "127.0.0.1", startServer());
    }

    private static Main startHttp() throws Exception {
        return Main.start(new File("stubs/server/data.xml"), 0, 9090);
    }

    @Test
    public void bbsAddress() throws Exception {
        assertEquals("127.0.0.1", SettingsManager.getLocalPreferences().getServername());
        Main http = startHttp();
        try {
            assertEquals("http://127.0.0.1/bbs/", RestFulService.getBbsAddress());
        } finally {
            http.stop();
        }
        // This is the same call made after the HTTP service has stopped; the test expects an empty
        // string rather than an exception.
        assertEquals("", RestFulService.getBbsAddress());
    }

    @Test
    public void uiaInfo() throws Exception {
        Main http = startHttp();
        try {
            assertTrue(RestFulService.isUiaInfo("127.0.0.1"));
            SettingsManager.saveSettings();
            Properties saved = new Properties();
            try (FileInputStream in = new FileInputStream(userFile("alice", "settings.properties"))) {
                saved.load(in);
            }
            // Only the values are compared, not their keys, so this proves the six UIA answers
            // reached the saved settings under whatever property names the client uses.
            assertTrue(saved.values().containsAll(Arrays.asList("sts.localhost", "8080", "netcall", "sso", "md5key", "isvkey")));

            // Blanks the MD5key attribute in the server's in-memory data, after which the next
            // call is expected to reject the answer; the test relies on the server reading this
            // data on each request.
            http.data.element("http").element("uia").addAttribute("MD5key", "");
            assertFalse(RestFulService.isUiaInfo("127.0.0.1"));
        } finally {
            http.stop();
        }
    }

    @Test
    public void voteDialog() throws Exception {
        File page = File.createTempFile("vote", ".html");
        Files.write(page.toPath(), "<html><body>请投票</body></html>".getBytes(StandardCharsets.UTF_8));
        // The unusable URL goes first; the count at the end checks that it left no VoteDialog
        // showing.
        showDialog("bad url");
        showDialog(page.toURI().toURL().toString());
        final Window dialog = window("投票服务");
        assertEquals(MainWindow.getInstance(), dialog.getOwner());
        assertEquals(682, dialog.getWidth());
        // The HTML page loads after showDialog returns, so the test polls until the editor's
        // document holds the page's text.
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                Document page = findAll(dialog, JEditorPane.class).get(0).getDocument();
                return page.getText(0, page.getLength()).contains("请投票");
            }
        });
        dialog.dispose();
        int showing = 0;
        for (Window w : Window.getWindows()) {
            showing += w.isShowing() && w instanceof VoteWebBrowser.VoteDialog ? 1 : 0;
        }
        assertEquals("the bad url showed a dialog", 0, showing);
    }

    private static void showDialog(final String url) throws Exception {
        // invokeAndWait runs showDialog on the event thread and blocks until it returns, so the
        // window lookup that follows can find the dialog.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                VoteWebBrowser.getInstance().showDialog(url);
            }
        });
    }
}
