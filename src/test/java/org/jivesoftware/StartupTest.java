package org.jivesoftware;

import static org.jivesoftware.HostTests.*;
import static org.junit.Assert.assertEquals;

import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTextPane;

import com.install4j.api.launcher.StartupNotification;

import org.jivesoftware.spark.SparkManager;
import org.jivesoftware.spark.ui.ChatRoom;
import org.junit.Test;

/** Two users start through the launcher, see their contacts and chat; the message lands in both transcripts. */
public class StartupTest {
    private static final String TEXT = "你好，Bob";

    /** The text the contact list shows for its first contact. */
    private static Callable<String> firstContact(final Window mainWindow) {
        return new Callable<String>() {
            public String call() {
                JList list = findAll(mainWindow, JList.class).get(0);
                // An empty model means no contact has arrived yet, so no text is returned before
                // the first row exists.
                if (list.getModel().getSize() == 0) {
                    return null;
                }
                // Reads the text the renderer draws rather than the model element, so the expected
                // string includes the presence suffix the list shows, as in "Bob (在线)"; the cast
                // assumes the renderer returns a JLabel.
                return ((JLabel) list.getCellRenderer().getListCellRendererComponent(list, list.getModel().getElementAt(0),
                    0, false, false)).getText();
            }
        };
    }

    private static Callable<Boolean> transcriptHolds(final File file) {
        return new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // Checks that the file exists first, because it may not yet be written while the
                // wait runs; the contents are decoded as UTF-8 so that the Chinese text in TEXT
                // can match.
                return file.exists() && new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).contains(TEXT);
            }
        };
    }

    @Test
    public void twoUsersLogInAndChat() throws Exception {
        String port = startServer();
        final List<String> started = new ArrayList<String>();
        // The listener is registered before Spark.start, which fires the start-up notification
        // inside its own call; a listener added afterwards would miss it.
        StartupNotification.registerStartupListener(new StartupNotification.Listener() {
            public void startupPerformed(String parameters) {
                started.add(parameters);
            }
        });
        Spark.start("alice", "alice", "127.0.0.1", port, "netcall.cc://consult?spid=1");
        // Exactly one notification is expected, and it must carry the URI unchanged.
        assertEquals("[netcall.cc://consult?spid=1]", started.toString());
        startInOwnLoader("bob", port);

        // MainWindow's title is "Netcall - " plus the bare address, so this title finds alice's
        // main window.
        final Window aliceMain = window("Netcall - alice@localhost");
        assertEquals("Bob (在线)", waitFor(firstContact(aliceMain)));
        assertEquals("Alice (在线)", waitFor(firstContact(window("Netcall - bob@localhost"))));

        // alice double-clicks bob, types and sends
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                JList list = findAll(aliceMain, JList.class).get(0);
                list.setSelectedIndex(0);
                // A clickCount of 2 at (5,5) makes this a double-click on the first row. The whole
                // sequence is retried by waitFor until bob's room exists and its transcript shows
                // the sent text.
                list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false));
                ChatRoom room = SparkManager.getChatManager().getChatContainer().getChatRoom("bob@localhost");
                room.getChatInputEditor().setText(TEXT);
                room.getSendButton().doClick();
                return room.getTranscriptWindow().getText().contains(TEXT);
            }
        });

        // bob's chat window opens on the message
        final Window bobChat = window("Alice");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return findAll(bobChat, JTextPane.class).get(0).getText().contains(TEXT);
            }
        });
        // Each side writes its own transcript under its own user folder, and the file is named by
        // the other user's bare address.
        waitFor(transcriptHolds(userFile("alice", "transcripts/bob@localhost.xml")));
        waitFor(transcriptHolds(userFile("bob", "transcripts/alice@localhost.xml")));
    }
}
