// Stand-in for the host client's chat container: the tabs of open rooms in the chat window. Removing a room's tab
// (its close button or closeChatRoom) closes the room.
package org.jivesoftware.spark.ui;

import java.awt.Component;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.resource.SparkRes;
import org.jivesoftware.spark.component.tabbedPane.SparkTab;
import org.jivesoftware.spark.component.tabbedPane.SparkTabbedPane;
import org.jivesoftware.spark.component.tabbedPane.SparkTabbedPaneListener;
import org.jivesoftware.spark.ui.rooms.GroupChatRoom;

public class ChatContainer extends SparkTabbedPane {
    private final List<ChatRoomListener> listeners = new CopyOnWriteArrayList<ChatRoomListener>();
    private final ChatFrame chatFrame;

    public ChatContainer() {
        setCloseButtonEnabled(true);
        chatFrame = new ChatFrame(this);
        addSparkTabbedPaneListener(new SparkTabbedPaneListener() {
            public void tabRemoved(SparkTab tab, Component component, int index) {
                if (component instanceof ChatRoom) {
                    ChatRoom room = (ChatRoom) component;
                    room.closeRoom();
                    for (ChatRoomListener l : listeners) {
                        l.chatRoomClosed(room);
                    }
                }
            }

            public void tabAdded(SparkTab tab, Component component, int index) {
            }

            public void tabSelected(SparkTab tab, Component component, int index) {
                if (component instanceof ChatRoom) {
                    chatFrame.setTitle(((ChatRoom) component).getRoomTitle());
                }
            }

            public void allTabsRemoved() {
                chatFrame.setVisible(false);
            }

            public boolean canTabClose(SparkTab tab, Component component) {
                return true;
            }
        });
    }

    public ChatFrame getChatFrame() {
        return chatFrame;
    }

    public void addChatRoomListener(ChatRoomListener listener) {
        listeners.add(listener);
    }

    /** Adds the room as a tab, unless it is open already. */
    public void addChatRoom(ChatRoom room) {
        if (indexOfComponent(room) >= 0) {
            return;
        }
        addTab(room.getTabTitle(), SparkRes.getImageIcon("SMALL_MESSAGE_IMAGE"), room);
        for (ChatRoomListener l : listeners) {
            l.chatRoomOpened(room);
        }
    }

    /** The open room whose room name (bare JID) is given. */
    public ChatRoom getChatRoom(String roomname) throws ChatRoomNotFoundException {
        for (int i = 0; i < getTabCount(); i++) {
            Component c = getComponentAt(i);
            if (c instanceof ChatRoom && ((ChatRoom) c).getRoomname().equals(roomname)) {
                return (ChatRoom) c;
            }
        }
        throw new ChatRoomNotFoundException(roomname);
    }

    /** Opens the room if needed, selects its tab and shows the chat window. */
    public void activateChatRoom(ChatRoom room) {
        addChatRoom(room);
        setSelectedIndex(indexOfComponent(room));
        chatFrame.setVisible(true);
        chatFrame.toFront();
        room.getChatInputEditor().requestFocusInWindow();
        for (ChatRoomListener l : listeners) {
            l.chatRoomActivated(room);
        }
    }

    /** Brings up the room a picture arrived in. */
    public void activateReceivePicChatRoom(ChatRoom room) {
        activateChatRoom(room);
    }

    public void closeChatRoom(ChatRoom room) {
        closeTab(room);
    }

    public void closeTab(Component component) {
        int index = indexOfComponent(component);
        if (index >= 0) {
            removeTabAt(index);
        }
    }

    /** Removes the tab of a group room the caller has left already (leaving again does nothing). */
    public void removeChinaGroupRoom(GroupChatRoom room) {
        closeTab(room);
    }
}
