// Stand-in for the host client's room tool bar.
package org.jivesoftware.spark.ui;

import java.awt.FlowLayout;

import javax.swing.JPanel;

public class ChatToolBar extends JPanel {
    ChatToolBar() {
        super(new FlowLayout(FlowLayout.LEFT, 2, 2));
    }

    public void addChatRoomButton(ChatRoomButton button) {
        add(button);
        revalidate();
    }
}
