package org.jivesoftware;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.SASLAuthentication;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;

import stubs.server.Main;

/**
 * Test helpers: the server with the sample data, a user's start through the launcher, plain connections, finding
 * Swing parts.
 */
public class HostTests {
    /** The server that startServer started last. */
    public static Main server;

    /** Starts the server and sets a fresh netcall.home; returns the XMPP port. */
    public static String startServer() throws Exception {
        System.setProperty("netcall.home", Files.createTempDirectory("netcall").toString());
        server = Main.start(new File("stubs/server/data.xml"), 0);
        return Integer.toString(server.getXmppPort());
    }

    /** A plain connection to the server on that port, not logged in yet. */
    public static XMPPConnection connect(int port) throws XMPPException {
        ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1", port, "localhost");
        config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        SASLAuthentication.supportSASLMechanism("PLAIN", 0);
        XMPPConnection c = new XMPPConnection(config);
        c.connect();
        return c;
    }

    /** A plain connection logged in as that sample user (his password is his name). */
    public static XMPPConnection login(int port, String user, String resource) throws XMPPException {
        XMPPConnection c = connect(port);
        c.login(user, user, resource);
        return c;
    }

    /**
     * Starts a second user (password = name) through the launcher, in a class loader of his own: the host holds
     * one user per loader. dom4j makes its factory through the context class loader, so his is made while his
     * loader is the context one.
     */
    public static void startInOwnLoader(String user, String port) throws Exception {
        List<URL> urls = new ArrayList<URL>();
        for (String path : System.getProperty("java.class.path").split(File.pathSeparator)) {
            urls.add(new File(path).toURI().toURL());
        }
        ClassLoader loader = new URLClassLoader(urls.toArray(new URL[0]), ClassLoader.getSystemClassLoader().getParent());
        Thread.currentThread().setContextClassLoader(loader);
        loader.loadClass("org.dom4j.DocumentFactory").getMethod("getInstance").invoke(null);
        Thread.currentThread().setContextClassLoader(HostTests.class.getClassLoader());
        loader.loadClass(Spark.class.getName()).getMethod("start", String[].class)
            .invoke(null, (Object) new String[] {user, user, "127.0.0.1", port});
    }

    /** How many packet collectors the connection holds: an answered request leaves none behind. */
    public static int collectors(Connection c) throws Exception {
        Method m = Connection.class.getDeclaredMethod("getPacketCollectors");
        m.setAccessible(true);
        return ((Collection<?>) m.invoke(c)).size();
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

    /** Clicks the button once the events before have run, without waiting for what it opens. */
    public static void press(final AbstractButton button) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                button.doClick();
            }
        });
    }

    public static void press(Container root, String text) {
        press(button(root, text));
    }

    public static void answer(String message) throws Exception {
        answer(message, 0);
    }

    /** Presses the button (0: OK or Yes, 1: No) of the showing message dialog that says this. */
    public static void answer(final String message, final int button) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (Window w : Window.getWindows()) {
                    for (JOptionPane pane : w instanceof JDialog && w.isShowing() ? findAll(w, JOptionPane.class) : new ArrayList<JOptionPane>()) {
                        if (message.equals(pane.getMessage())) {
                            findAll(pane, JButton.class).get(button).doClick();
                            return true;
                        }
                    }
                }
                return false;
            }
        });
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

    /** Picks that file in the file dialog that shows, waiting up to 10 s for it. */
    public static void pickFile(final File file) throws Exception {
        final FileDialog dialog = waitFor(new Callable<FileDialog>() {
            public FileDialog call() {
                for (Window w : Window.getWindows()) {
                    if (w instanceof FileDialog && w.isShowing()) {
                        return (FileDialog) w;
                    }
                }
                return null;
            }
        });
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                dialog.setDirectory(file.getParent());
                dialog.setFile(file.getName());
                dialog.setVisible(false);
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
