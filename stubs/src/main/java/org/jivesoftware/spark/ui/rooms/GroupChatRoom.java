// Stand-in for the host client's group chat room over a MultiUserChat: shows and records the room's messages and
// sends typed ones to the room.
package org.jivesoftware.spark.ui.rooms;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.Date;

import javax.swing.SwingUtilities;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.spark.SparkManager;
import org.jivesoftware.spark.ui.ChatContainer;
import org.jivesoftware.spark.ui.ChatRoom;
import org.jivesoftware.spark.ui.conferences.ConferenceRoomInfo;
import org.jivesoftware.spark.ui.conferences.GroupInfoPanel;
import org.jivesoftware.spark.util.log.Log;
import org.jivesoftware.sparkimpl.plugin.transcripts.ChatTranscript;
import org.jivesoftware.sparkimpl.plugin.transcripts.ChatTranscripts;
import org.jivesoftware.sparkimpl.plugin.transcripts.HistoryMessage;

public class GroupChatRoom extends ChatRoom {
    private final MultiUserChat chat;
    private final ConferenceRoomInfo roomInfo;
    private final GroupInfoPanel groupInfoPanel;
    private String tabTitle;

    public GroupChatRoom(MultiUserChat chat) {
        this.chat = chat;
        tabTitle = StringUtils.parseName(chat.getRoom());
        roomInfo = new ConferenceRoomInfo(chat);
        groupInfoPanel = new GroupInfoPanel(chat);
        add(groupInfoPanel, BorderLayout.EAST);
        chat.addMessageListener(new PacketListener() {
            public void processPacket(final Packet packet) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        insertMessage((Message) packet);
                    }
                });
            }
        });
    }

    /** The room's JID. */
    public String getRoomname() {
        return chat.getRoom();
    }

    public String getRoomTitle() {
        return tabTitle;
    }

    public String getTabTitle() {
        return tabTitle;
    }

    public void setTabTitle(String title) {
        tabTitle = title;
        ChatContainer container = SparkManager.getChatManager().getChatContainer();
        int index = container.indexOfComponent(this);
        if (index >= 0) {
            container.getTabAt(index).setTitle(title);
        }
    }

    public Message.Type getChatType() {
        return Message.Type.groupchat;
    }

    public MultiUserChat getMultiUserChat() {
        return chat;
    }

    public ConferenceRoomInfo getConferenceRoomInfo() {
        return roomInfo;
    }

    public GroupInfoPanel getGroupInfoPanel() {
        return groupInfoPanel;
    }

    /** A colour of its own for each sender. */
    public Color getColor(String nickname) {
        return Color.getHSBColor((nickname.hashCode() & 0xff) / 256f, 0.8f, 0.6f);
    }

    protected void sendMessage(String text) {
        try {
            chat.sendMessage(text);
        } catch (XMPPException e) {
            Log.error("Unable to send to " + getRoomname(), e);
        }
    }

    protected void leave() {
        chat.leave();
    }

    private void insertMessage(Message message) {
        if (message.getBody() == null) {
            return;
        }
        String nickname = StringUtils.parseResource(message.getFrom());
        Date date = new Date();
        getTranscriptWindow().insertMessage(nickname, message.getBody(), getColor(nickname), date);
        scrollToBottom();
        HistoryMessage history = new HistoryMessage();
        history.setFrom(message.getFrom());
        history.setTo(message.getTo());
        history.setBody(message.getBody());
        history.setDate(date);
        ChatTranscript transcript = new ChatTranscript();
        transcript.addHistoryMessage(history);
        ChatTranscripts.appendToTranscript(getRoomname(), transcript);
    }
}
