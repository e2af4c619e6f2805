// Stand-in for the host client's user manager: the user's own names and the names of contacts.
package org.jivesoftware.spark;

import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.sparkimpl.settings.local.SettingsManager;

public class UserManager {
    public String getNickname() {
        return SettingsManager.getLocalPreferences().getNickname();
    }

    /** The user's real name; the stand-in knows only the nickname. */
    public String getUserName() {
        return getNickname();
    }

    /** The roster name of a contact, else the account name of the JID. */
    public String getUserNicknameFromJID(String jid) {
        RosterEntry entry = SparkManager.getConnection().getRoster().getEntry(StringUtils.parseBareAddress(jid));
        return entry != null && entry.getName() != null ? entry.getName() : StringUtils.parseName(jid);
    }
}
