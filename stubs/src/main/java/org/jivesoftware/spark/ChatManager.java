// Stand-in for the host client's chat manager: opens 1:1 rooms in the chat container and shows incoming chat
// messages in them.
package org.jivesoftware.spark;

import java.awt.Color;

import javax.swing.SwingUtilities;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.spark.ui.ChatContainer;
import org.jivesoftware.spark.ui.ChatRoom;
import org.jivesoftware.spark.ui.ChatRoomListener;
import org.jivesoftware.spark.ui.ChatRoomNotFoundException;
import org.jivesoftware.spark.ui.rooms.ChatRoomImpl;

public class ChatManager {
    /** Colour of the names on messages from others. */
    public static final Color FROM_COLOR = new Color(0, 0, 160);

    /** Colour of the user's own name on messages. */
    public static final Color TO_COLOR = new Color(160, 0, 0);

    private static ChatManager instance;

    private final ChatContainer chatContainer = new ChatContainer();

    public static synchronized ChatManager getInstance() {
        if (instance == null) {
            instance = new ChatManager();
        }
        return instance;
    }

    private ChatManager() {
        SparkManager.getConnection().addPacketListener(new PacketListener() {
            public void processPacket(Packet packet) {
                final Message message = (Message) packet;
                if (message.getBody() == null) {
                    return;
                }
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        String jid = StringUtils.parseBareAddress(message.getFrom());
                        String nickname = SparkManager.getUserManager().getUserNicknameFromJID(jid);
                        ChatRoomImpl room = createChatRoom(jid, nickname, nickname);
                        room.insertMessage(message);
                        if (!chatContainer.getChatFrame().isVisible()) {
                            chatContainer.activateChatRoom(room);
                        }
                    }
                });
            }
        }, new MessageTypeFilter(Message.Type.chat));
    }

    public ChatContainer getChatContainer() {
        return chatContainer;
    }

    /** Returns the open 1:1 room with the JID, or opens a new one. */
    public ChatRoomImpl createChatRoom(String jid, String nickname, String title) {
        String bareJid = StringUtils.parseBareAddress(jid);
        try {
            ChatRoom room = chatContainer.getChatRoom(bareJid);
            if (room instanceof ChatRoomImpl) {
                return (ChatRoomImpl) room;
            }
        } catch (ChatRoomNotFoundException e) {
            // none open yet
        }
        ChatRoomImpl room = new ChatRoomImpl(bareJid, nickname, title);
        chatContainer.addChatRoom(room);
        return room;
    }

    public void activateChat(String jid, String nickname) {
        chatContainer.activateChatRoom(createChatRoom(jid, nickname, nickname));
    }

    public void addChatRoomListener(ChatRoomListener listener) {
        chatContainer.addChatRoomListener(listener);
    }

    /** An "xmpp:user@domain[?...]" argument opens a chat with that user; anything else is ignored. */
    public void handleURIMapping(String arguments) {
        if (arguments == null || !arguments.startsWith("xmpp:")) {
            return;
        }
        String jid = arguments.substring("xmpp:".length());
        // The query after '?' is cut off and never acted on here, unlike Spark's ChatManager,
        // which also reads such queries, for example to join a group chat.
        if (jid.indexOf('?') >= 0) {
            jid = jid.substring(0, jid.indexOf('?'));
        }
        if (jid.length() > 0) {
            activateChat(jid, SparkManager.getUserManager().getUserNicknameFromJID(jid));
        }
    }
}
