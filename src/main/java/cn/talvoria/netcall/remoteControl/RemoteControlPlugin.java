/*
 * Wires the remote-control feature into Spark at startup: a listener for RemoteControlIQ packets,
 * the provider that parses query elements in the ng:iq:remotecontrol namespace, and a chat-room
 * listener. Each one-to-one chat room gets a toolbar button that asks the shared helper to launch
 * the bundled program and post the connect panel. Closing any room passes it to the helper, which
 * ends the process only if that room started it.
 */
package cn.talvoria.netcall.remoteControl;

import cn.talvoria.netcall.remoteControl.smackx.RemoteControlIQ;
import cn.talvoria.netcall.remoteControl.smackx.RemoteCotrolProvider;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.JOptionPane;

import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.spark.SparkManager;
import org.jivesoftware.spark.plugin.Plugin;
import org.jivesoftware.spark.ui.ChatRoom;
import org.jivesoftware.spark.ui.ChatRoomButton;
import org.jivesoftware.spark.ui.ChatRoomListener;
import org.jivesoftware.spark.ui.rooms.ChatRoomImpl;

public class RemoteControlPlugin implements Plugin {

    @Override
    public void initialize() {

        // Matches by class, so only IQs the provider turned into RemoteControlIQ reach the
        // listener.
        PacketFilter filter = new PacketTypeFilter(RemoteControlIQ.class);

        RemoteControlListener listener = new RemoteControlListener();
        SparkManager.getConnection().addPacketListener(listener, filter);

        RemoteCotrolProvider provider = new RemoteCotrolProvider();
        // Element name and namespace must match what RemoteControlIQ.getChildElementXML writes, or
        // incoming payloads would not be parsed into RemoteControlIQ.
        ProviderManager.getInstance().addIQProvider("query","ng:iq:remotecontrol", provider);

        // Add a remote desktop button to one-to-one chat rooms
        SparkManager.getChatManager().getChatContainer().addChatRoomListener(new ChatRoomListener() {
            @Override
            public void userHasLeft(ChatRoom chatRoom, String s) {

            }

            @Override
            public void userHasJoined(ChatRoom chatRoom, String s) {

            }

            @Override
            public void chatRoomOpened(final ChatRoom room) {
                // Group and other room types get no button, so the ChatRoomImpl cast below is only
                // reached for chat-type rooms.
                if (!room.getChatType().equals(Message.Type.chat)) {
                    return;
                }

                // Add remote desktop button
                ChatRoomButton button = new ChatRoomButton("", RemoteControlRes.getImageIcon("REMOTE_DESKTOP"));
                button.addActionListener(new ActionListener() {
                    @SuppressWarnings("synthetic-access")
                    public void actionPerformed(ActionEvent actionEvent) {
                        // The peer JID is read when the button is clicked, not when the room
                        // opens.
                        final String peerJID  = ((ChatRoomImpl)room).getParticipantJID();
                        try {
                            RemoteControlHelper.getInstance().startManulRequire(peerJID,room);
                        } catch (IOException e) {
                            // A launch failure is shown as a dialog over the room instead of
                            // propagating.
                            JOptionPane.showMessageDialog(room, e.getMessage());
                        }
                    }
                });

                button.setToolTipText("远程桌面");

                room.getToolBar().addChatRoomButton(button);
            }

            @Override
            public void chatRoomLeft(ChatRoom chatRoom) {

            }

            @Override
            public void chatRoomClosed(ChatRoom chatRoom) {
                // Every closed room is passed on; the helper compares it by identity with the room
                // that started the process.
                RemoteControlHelper.getInstance().endProcess(chatRoom);
            }

            @Override
            public void chatRoomActivated(ChatRoom chatRoom) {

            }

        });
    }

    @Override
    public void shutdown() {

    }

    @Override
    public boolean canShutDown() {
        return false;
    }

    @Override
    public void uninstall() {

    }
}
