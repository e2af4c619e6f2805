// Stand-in for the host client's room tool-bar button.
package org.jivesoftware.spark.ui;

import javax.swing.Icon;
import javax.swing.JButton;

public class ChatRoomButton extends JButton {
    public ChatRoomButton(Icon icon) {
        super(icon);
    }

    public ChatRoomButton(String text, Icon icon) {
        super(text, icon);
    }
}
