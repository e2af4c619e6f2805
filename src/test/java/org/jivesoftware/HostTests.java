package org.jivesoftware;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import stubs.server.Main;

/** Test helpers: the server with the sample data, a user's start through the launcher, finding Swing parts. */
public class HostTests {
    /** Starts the server and sets a fresh netcall.home; returns the XMPP port. */
    public static String startServer() throws Exception {
        System.setProperty("netcall.home", Files.createTempDirectory("netcall").toString());
        return Integer.toString(Main.start(new File("stubs/server/data.xml"), 0).getXmppPort());
    }

    public static File userFile(String user, String path) {
        return new File(new File(System.getProperty("netcall.home"), user), path);
    }

    public static <T extends Component> List<T> findAll(Container root, Class<T> type) {
        List<T> found = new ArrayList<T>();
        for (Component c : root.getComponents()) {
            if (type.isInstance(c)) {
                found.add(type.cast(c));
            }
            if (c instanceof Container) {
                found.addAll(findAll((Container) c, type));
            }
        }
        return found;
    }

    public static AbstractButton button(Container root, String text) {
        for (AbstractButton b : findAll(root, AbstractButton.class)) {
            if (text.equals(b.getText())) {
                return b;
            }
        }
        throw new AssertionError("no button " + text);
    }

    /** The showing window with that title, waiting up to 10 s for it. */
    public static Window window(final String title) throws Exception {
        return waitFor(new Callable<Window>() {
            public Window call() {
                for (Window w : Window.getWindows()) {
                    String t = w instanceof Frame ? ((Frame) w).getTitle() : w instanceof Dialog ? ((Dialog) w).getTitle() : null;
                    if (w.isShowing() && title.equals(t)) {
                        return w;
                    }
                }
                return null;
            }
        });
    }

    /** Calls the condition on the EDT until it gives neither null nor false, for up to 10 s. */
    public static <T> T waitFor(final Callable<T> condition) throws Exception {
        final Object[] result = new Object[1];
        for (int i = 0; i < 100; i++) {
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    try {
                        result[0] = condition.call();
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }
            });
            if (result[0] != null && !Boolean.FALSE.equals(result[0])) {
                @SuppressWarnings("unchecked")
                T t = (T) result[0];
                return t;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("timed out");
    }
}
