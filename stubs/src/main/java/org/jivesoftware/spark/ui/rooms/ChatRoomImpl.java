// Stand-in for the host client's 1:1 chat room: sends typed messages to the peer and shows and records both sides.
package org.jivesoftware.spark.ui.rooms;

import java.util.Date;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.spark.ChatManager;
import org.jivesoftware.spark.SparkManager;
import org.jivesoftware.spark.ui.ChatRoom;
import org.jivesoftware.sparkimpl.plugin.transcripts.ChatTranscript;
import org.jivesoftware.sparkimpl.plugin.transcripts.ChatTranscripts;
import org.jivesoftware.sparkimpl.plugin.transcripts.HistoryMessage;

public class ChatRoomImpl extends ChatRoom {
    private final String participantJID;
    private final String participantNickname;
    private final String title;

    /** The JID is the peer's bare JID. */
    public ChatRoomImpl(String participantJID, String participantNickname, String title) {
        this.participantJID = participantJID;
        this.participantNickname = participantNickname;
        this.title = title;
    }

    public String getRoomname() {
        return participantJID;
    }

    public String getRoomTitle() {
        return title;
    }

    public String getTabTitle() {
        return participantNickname;
    }

    public Message.Type getChatType() {
        return Message.Type.chat;
    }

    public String getParticipantJID() {
        return participantJID;
    }

    public String getJID() {
        return participantJID;
    }

    public String getParticipantNickname() {
        return participantNickname;
    }

    protected void sendMessage(String text) {
        Message message = new Message(participantJID, Message.Type.chat);
        message.setBody(text);
        SparkManager.getConnection().sendPacket(message);
        message.setFrom(SparkManager.getSessionManager().getJID());
        insertMessage(message);
    }

    /** Shows a message sent or received in this room and appends it to the peer's transcript. */
    public void insertMessage(Message message) {
        boolean own = StringUtils.parseBareAddress(message.getFrom()).equals(SparkManager.getSessionManager().getBareAddress());
        Date date = new Date();
        getTranscriptWindow().insertMessage(own ? SparkManager.getUserManager().getNickname() : participantNickname,
            message.getBody(), own ? ChatManager.TO_COLOR : ChatManager.FROM_COLOR, date);
        scrollToBottom();
        HistoryMessage history = new HistoryMessage();
        history.setFrom(message.getFrom());
        history.setTo(message.getTo());
        history.setBody(message.getBody());
        history.setDate(date);
        ChatTranscript transcript = new ChatTranscript();
        transcript.addHistoryMessage(history);
        // Each message is appended to the saved transcript as soon as it is shown; Spark's
        // transcript plugin saves a 1:1 room's messages when the room is closed or left.
        ChatTranscripts.appendToTranscript(participantJID, transcript);
    }
}
