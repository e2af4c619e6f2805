/*
 * When install4j reports a startup, the launch arguments go first to Spark's chat manager and then
 * to URLConsultantManager for URI handling.
 */
package cn.talvoria.netcall.consultant;

import com.install4j.api.launcher.StartupNotification;

import org.jivesoftware.spark.ChatManager;
import org.jivesoftware.spark.SparkManager;

public class NetcallStartupListener implements StartupNotification.Listener {
    @Override
    public void startupPerformed(String arguments) {
        ChatManager chatManager = SparkManager.getChatManager();
        chatManager.handleURIMapping(arguments);

        URLConsultantManager.handleURIMapping(arguments);
    }
}
