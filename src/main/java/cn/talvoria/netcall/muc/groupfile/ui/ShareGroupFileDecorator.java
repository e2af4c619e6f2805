/*
 * Adds a group file sharing button to a chat room's toolbar and opens a new sharing window on each
 * click. Closing the room detaches the click listener.
 */
package cn.talvoria.netcall.muc.groupfile.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.jivesoftware.resource.SparkRes;
import org.jivesoftware.spark.ui.ChatRoom;
import org.jivesoftware.spark.ui.ChatRoomButton;
import org.jivesoftware.spark.ui.ChatRoomClosingListener;
import org.jivesoftware.spark.ui.rooms.ChatRoomImpl;

public class ShareGroupFileDecorator implements ActionListener, ChatRoomClosingListener
{

    private ChatRoom chatRoom;

    private ChatRoomButton shareGroupFileBtn;

    public ShareGroupFileDecorator(ChatRoom chatRoom)
    {
        this.chatRoom = chatRoom;

        // one-to-one chats get no group file button
        if (chatRoom instanceof ChatRoomImpl)
        {
            return;
        }
        shareGroupFileBtn = new ChatRoomButton("", SparkRes
                .getImageIcon("SEND_FILE_24x24"));
        shareGroupFileBtn.setToolTipText("共享群文件");
        // The button is added before its listener is attached, and both happen only for rooms that
        // are not one-to-one chats.
        this.chatRoom.getToolBar().addChatRoomButton(shareGroupFileBtn);
        shareGroupFileBtn.addActionListener(this);
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        // Each click builds a fresh window; earlier windows are not reused.
        new GroupFileManagerUI(this.chatRoom);
    }

    @Override
    public void closing()
    {
        shareGroupFileBtn.removeActionListener(this);

    }

}
