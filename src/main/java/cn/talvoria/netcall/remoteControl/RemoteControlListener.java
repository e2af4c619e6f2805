/*
 * Reacts to incoming RemoteControlIQ packets; the plugin registers it behind a type filter, so
 * each packet it gets is one. A SET request shows a RemoteControlPanel with the sender's
 * connection ID in a chat room for the sender's bare JID, and a RESULT of no destroys the process
 * the shared helper started. Other types and a yes result are ignored.
 */
package cn.talvoria.netcall.remoteControl;

import cn.talvoria.common.NetcallUtil;
import cn.talvoria.netcall.remoteControl.smackx.RemoteControlIQ;
import cn.talvoria.netcall.remoteControl.ui.RemoteControlPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.spark.SparkManager;
import org.jivesoftware.spark.ui.ChatRoom;

public class RemoteControlListener implements PacketListener {

    @Override
    public void processPacket(Packet packet) {
        RemoteControlIQ iq = (RemoteControlIQ) packet;
        if(iq.getType().equals(IQ.Type.SET)){
            // The panel gets the full JID, resource included, while the room is keyed by the bare
            // JID.
            RemoteControlPanel panel = new RemoteControlPanel(iq.getFrom(),iq.getRemoteConnectID());
            String spjid = NetcallUtil.getBareJID(iq.getFrom());
            String nickName = SparkManager.getUserManager().getUserNicknameFromJID(iq.getFrom());
            final ChatRoom chatRoom = SparkManager.getChatManager().createChatRoom(spjid, nickName, nickName);
            chatRoom.getTranscriptWindow().addComponent(panel);
            chatRoom.scrollToBottom();
            // the room is shown 5 s later, without holding up the packet listener thread
            Timer timer = new Timer(5000, new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    SparkManager.getChatManager().getChatContainer().activateChatRoom(chatRoom);
                }
            });
            // Fires once instead of re-activating the room every 5 seconds.
            timer.setRepeats(false);
            timer.start();
        }else if (iq.getType().equals(IQ.Type.RESULT)){
            // Only a literal no needs action; yes leaves the running process alone.
            if (iq.getStartSuccess().equals("no")){
                RemoteControlHelper.getInstance().endProcess();
            }
        }

    }
}
