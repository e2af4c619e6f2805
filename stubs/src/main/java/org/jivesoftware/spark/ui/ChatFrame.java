// Stand-in for the host client's chat window: holds the chat container.
package org.jivesoftware.spark.ui;

import javax.swing.JFrame;

public class ChatFrame extends JFrame {
    ChatFrame(ChatContainer container) {
        super("聊天");
        setDefaultCloseOperation(HIDE_ON_CLOSE);
        setContentPane(container);
        setSize(500, 400);
        setLocationByPlatform(true);
    }
}
