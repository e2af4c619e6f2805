// Stand-in for the host client's chat-room listener with empty methods.
package org.jivesoftware.spark.ui;

public class ChatRoomListenerAdapter implements ChatRoomListener {
    public void chatRoomOpened(ChatRoom room) {
    }

    public void chatRoomLeft(ChatRoom room) {
    }

    public void chatRoomClosed(ChatRoom room) {
    }

    public void chatRoomActivated(ChatRoom room) {
    }

    public void userHasJoined(ChatRoom room, String userid) {
    }

    public void userHasLeft(ChatRoom room, String userid) {
    }
}
