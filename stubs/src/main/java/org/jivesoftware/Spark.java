// Stand-in for the host client's launcher:
//   Spark user password [host [port]] [netcall.cc://...]
// logs the user in, shows the main window, starts the project's plug-ins and hands a netcall.cc:// argument to
// the install4j start-up listeners. The user's folder is <netcall.home>/<user> (default ~/.netcall/<user>).
package org.jivesoftware;

import java.io.File;

import javax.swing.SwingUtilities;

import cn.talvoria.netcall.ExpertPlugin;
import cn.talvoria.netcall.consultant.ConsultantPlugin;
import cn.talvoria.netcall.muc.ChinaGroupPlugin;
import cn.talvoria.netcall.offlinefiletransfer.OfflineTransferManager;
import cn.talvoria.netcall.remoteControl.RemoteControlPlugin;

import com.install4j.api.launcher.StartupNotification;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.SASLAuthentication;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.spark.PluginManager;
import org.jivesoftware.spark.SparkManager;
import org.jivesoftware.spark.plugin.Plugin;
import org.jivesoftware.spark.util.log.Log;

public final class Spark {
    private static String userHome;
    private static boolean exitOnShutdown;

    private Spark() {
    }

    /** The project's plug-ins, created and initialized in this order. */
    private static Plugin[] createPlugins() {
        return new Plugin[] {
            new RemoteControlPlugin(),
            new OfflineTransferManager(),
            new ChinaGroupPlugin(),
            new ConsultantPlugin(),
            new ExpertPlugin(),
        };
    }

    public static void main(String[] args) {
        if (args.length < 2) {
            System.err.println("usage: Spark user password [host [port]] [netcall.cc://...]");
            System.exit(2);
        }
        exitOnShutdown = true;
        try {
            start(args);
        } catch (Exception e) {
            Log.error("Start failed", e);
            System.exit(1);
        }
    }

    /** Logs in and starts the program, as main does; returns once the main window is up. Never exits the JVM. */
    public static void start(String... args) throws Exception {
        String host = "127.0.0.1";
        int port = 5222;
        String uri = null;
        int position = 0;
        for (int i = 2; i < args.length; i++) {
            if (args[i].startsWith("netcall.cc://")) {
                uri = args[i];
            } else if (position++ == 0) {
                host = args[i];
            } else {
                port = Integer.parseInt(args[i]);
            }
        }
        File home = new File(System.getProperty("netcall.home", System.getProperty("user.home") + "/.netcall"), args[0]);
        home.mkdirs();
        userHome = home.getAbsolutePath();

        ConnectionConfiguration config = new ConnectionConfiguration(host, port, "localhost");
        config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        // The presence goes out once the plug-ins listen, so nothing the server pushes on it is lost.
        config.setSendPresence(false);
        SASLAuthentication.supportSASLMechanism("PLAIN", 0);
        XMPPConnection connection = new XMPPConnection(config);
        connection.connect();
        SparkManager.setConnection(connection);
        // The chat manager listens before the login, so no message that arrives with it is lost.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                SparkManager.getChatManager();
            }
        });
        connection.login(args[0], args[1], "netcall");

        final String startArgument = uri;
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                SparkManager.getMainWindow().setVisible(true);
                for (Plugin plugin : createPlugins()) {
                    PluginManager.getInstance().addPlugin(plugin);
                    plugin.initialize();
                }
                if (startArgument != null) {
                    StartupNotification.fireStartup(startArgument);
                }
            }
        });
        connection.sendPacket(new Presence(Presence.Type.available));
        // a reconnection logs in again and sends it as usual
        config.setSendPresence(true);
    }

    /** The user's folder. */
    public static String getSparkUserHome() {
        return userHome;
    }

    /** Called by MainWindow.shutdown once all is closed. */
    static void exited() {
        if (exitOnShutdown) {
            System.exit(0);
        }
    }
}
