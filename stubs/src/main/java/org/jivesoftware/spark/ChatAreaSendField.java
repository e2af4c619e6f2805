// Stand-in for the host client's message input with its send button (no button when its text is empty).
package org.jivesoftware.spark;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.jivesoftware.spark.ui.ChatInputEditor;

public class ChatAreaSendField extends JPanel {
    private final ChatInputEditor inputArea = new ChatInputEditor();
    private final JScrollPane scrollPane = new JScrollPane(inputArea);
    private final JButton button;

    public ChatAreaSendField(String sendButtonText) {
        super(new BorderLayout());
        button = new JButton(sendButtonText);
        add(scrollPane, BorderLayout.CENTER);
        if (sendButtonText.length() > 0) {
            add(button, BorderLayout.EAST);
        }
    }

    public ChatInputEditor getChatInputArea() {
        return inputArea;
    }

    public JScrollPane getScrollPane() {
        return scrollPane;
    }

    public JButton getButton() {
        return button;
    }

    public String getText() {
        return inputArea.getText();
    }
}
