// Stand-in for the host client's group-room info: the owners, admins and members of a room, as bare JIDs.
package org.jivesoftware.spark.ui.conferences;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.muc.Affiliate;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.spark.ui.ChatRoom;
import org.jivesoftware.spark.util.log.Log;

public class ConferenceRoomInfo {
    private final MultiUserChat chat;
    private final List<String> owners = new ArrayList<String>();
    private final List<String> admins = new ArrayList<String>();
    private final List<String> members = new ArrayList<String>();

    public ConferenceRoomInfo(MultiUserChat chat) {
        this.chat = chat;
    }

    private static void fill(List<String> list, Collection<Affiliate> affiliates) {
        list.clear();
        for (Affiliate a : affiliates) {
            list.add(StringUtils.parseBareAddress(a.getJid()));
        }
    }

    /** Reads the room's owners, admins and members from the server. */
    public void initMemebersInfo1() {
        try {
            fill(owners, chat.getOwners());
            fill(admins, chat.getAdmins());
            fill(members, chat.getMembers());
        } catch (XMPPException e) {
            Log.error("Unable to read the members of " + chat.getRoom(), e);
        }
    }

    public int getMemberCount() {
        return owners.size() + admins.size() + members.size();
    }

    public Collection<String> getOwners() {
        return owners;
    }

    public Collection<String> getAdmins() {
        return admins;
    }

    /** Forgets the member lists of a room that is gone. */
    public void chatRoomClosed(ChatRoom room) {
        owners.clear();
        admins.clear();
        members.clear();
    }
}
