// Stand-in for the host client's central access point to the connection, the windows and the managers.
package org.jivesoftware.spark;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.io.File;

import org.jivesoftware.MainWindow;
import org.jivesoftware.Spark;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.spark.ui.ContactList;

public final class SparkManager {
    private static XMPPConnection connection;
    private static final SessionManager sessionManager = new SessionManager();
    private static final UserManager userManager = new UserManager();
    private static final NativeManager nativeManager = new NativeManager();
    private static final VCardManager vcardManager = new VCardManager();
    private static final SparkTransferManager transferManager = new SparkTransferManager();

    private SparkManager() {
    }

    /** Set by the launcher once the connection is up. */
    public static void setConnection(XMPPConnection con) {
        connection = con;
    }

    /**
     * Gives null until setConnection has run, so the managers that call this need the launcher to
     * set it first; Spark itself takes the connection from its session manager, not from a static
     * field.
     */
    public static XMPPConnection getConnection() {
        return connection;
    }

    public static MainWindow getMainWindow() {
        return MainWindow.getInstance();
    }

    public static Workspace getWorkspace() {
        return Workspace.getInstance();
    }

    public static ChatManager getChatManager() {
        return ChatManager.getInstance();
    }

    public static ContactList getContactList() {
        return Workspace.getInstance().getContactList();
    }

    public static SessionManager getSessionManager() {
        return sessionManager;
    }

    public static UserManager getUserManager() {
        return userManager;
    }

    public static NativeManager getNativeManager() {
        return nativeManager;
    }

    public static VCardManager getVCardManager() {
        return vcardManager;
    }

    public static SparkTransferManager getTransferManager() {
        return transferManager;
    }

    public static File getUserDirectory() {
        return new File(Spark.getSparkUserHome());
    }

    public static void setClipboard(String text) {
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(text), null);
    }
}
