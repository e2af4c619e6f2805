// Stand-in for the host client's presence helper.
package org.jivesoftware.spark;

public class PresenceManager {
    public static boolean isOnline(String jid) {
        return SparkManager.getConnection().getRoster().getPresence(jid).isAvailable();
    }
}
