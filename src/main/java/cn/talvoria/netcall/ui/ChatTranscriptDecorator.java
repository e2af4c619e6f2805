/*
 * Adds a transcript button to a chat room's toolbar. Clicking it asks the HistoryMessageManager
 * singleton to show the transcript for the room's name. When the room closes, the decorator
 * unregisters itself from both the room and the button. Only the one-argument constructor wires
 * anything up; the no-argument one leaves both fields unset.
 */
package cn.talvoria.netcall.ui;

import cn.talvoria.netcall.expert.transcript.HistoryMessageManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.jivesoftware.resource.SparkRes;
import org.jivesoftware.spark.ui.ChatRoom;
import org.jivesoftware.spark.ui.ChatRoomButton;
import org.jivesoftware.spark.ui.ChatRoomClosingListener;

public class ChatTranscriptDecorator implements ActionListener,ChatRoomClosingListener {
    private ChatRoom chatRoom;
    
    private ChatRoomButton chatTranscriptButton;
    
    public ChatTranscriptDecorator(){}
    
    public ChatTranscriptDecorator(ChatRoom chatRoom){
        this.chatRoom=chatRoom;
        // Registering as a closing listener lets closing() detach the button's listener when the
        // room goes away.
        this.chatRoom.addClosingListener(this);
        chatTranscriptButton=new ChatRoomButton(SparkRes.getImageIcon("GTALK_TRANSPORT_ACTIVE_IMAGE"));
        chatRoom.getToolBar().addChatRoomButton(chatTranscriptButton);
        chatTranscriptButton.setToolTipText("查看专家的聊天记录"); 
        chatTranscriptButton.addActionListener(this);
        
        
        
    }
    
    public void closing() {
        // Both registrations made in the constructor are undone here, so the room and button no
        // longer reference this decorator.
        chatRoom.removeClosingListener(this);
        chatTranscriptButton.removeActionListener(this);
    }

    public void actionPerformed(ActionEvent e) {
       // The room name is the only key passed, so the transcript shown is chosen entirely by that
       // name.
       HistoryMessageManager.getInstance().showTranscript(chatRoom.getRoomname());
       
    }
}
