// Stand-in for the host client's session manager: the user's own JID.
package org.jivesoftware.spark;

import org.jivesoftware.smack.util.StringUtils;

public class SessionManager {
    /** The full JID. */
    public String getJID() {
        return SparkManager.getConnection().getUser();
    }

    public String getBareAddress() {
        return StringUtils.parseBareAddress(getJID());
    }
}
