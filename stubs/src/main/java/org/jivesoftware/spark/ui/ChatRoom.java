// Stand-in for the host client's chat room: tool bar, transcript, editor bar and input with a send button
// (Enter also sends).
package org.jivesoftware.spark.ui;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.KeyStroke;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.spark.ChatAreaSendField;

public abstract class ChatRoom extends JPanel {
    private final TranscriptWindow transcriptWindow = new TranscriptWindow();
    private final JScrollPane transcriptScroll = new JScrollPane(transcriptWindow);
    private final ChatToolBar toolBar = new ChatToolBar();
    private final JPanel editorBar = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 0));
    private final ChatAreaSendField sendField = new ChatAreaSendField("发送");
    private final List<ChatRoomClosingListener> closingListeners = new CopyOnWriteArrayList<ChatRoomClosingListener>();

    protected ChatRoom() {
        super(new BorderLayout());
        JPanel bottom = new JPanel(new BorderLayout());
        bottom.add(editorBar, BorderLayout.NORTH);
        bottom.add(sendField, BorderLayout.CENTER);
        sendField.getScrollPane().setPreferredSize(new Dimension(300, 60));
        JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, transcriptScroll, bottom);
        split.setResizeWeight(1.0);
        add(toolBar, BorderLayout.NORTH);
        add(split, BorderLayout.CENTER);
        Action send = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                String text = getChatInputEditor().getText();
                if (text.trim().length() > 0) {
                    getChatInputEditor().clear();
                    sendMessage(text);
                }
            }
        };
        getSendButton().addActionListener(send);
        getChatInputEditor().getInputMap().put(KeyStroke.getKeyStroke("ENTER"), "send");
        getChatInputEditor().getActionMap().put("send", send);
    }

    /** The room's JID (bare JID of the peer, or the group room's JID). */
    public abstract String getRoomname();

    public abstract String getRoomTitle();

    public abstract String getTabTitle();

    public abstract Message.Type getChatType();

    protected abstract void sendMessage(String text);

    /** Called when the room closes, after the closing listeners. */
    protected void leave() {
    }

    void closeRoom() {
        for (ChatRoomClosingListener l : closingListeners) {
            l.closing();
        }
        leave();
    }

    public void addClosingListener(ChatRoomClosingListener listener) {
        closingListeners.add(listener);
    }

    public void removeClosingListener(ChatRoomClosingListener listener) {
        closingListeners.remove(listener);
    }

    public ChatToolBar getToolBar() {
        return toolBar;
    }

    public Container getEditorBar() {
        return editorBar;
    }

    public TranscriptWindow getTranscriptWindow() {
        return transcriptWindow;
    }

    public JScrollPane getScrollPaneForTranscriptWindow() {
        return transcriptScroll;
    }

    public ChatInputEditor getChatInputEditor() {
        return sendField.getChatInputArea();
    }

    public JButton getSendButton() {
        return sendField.getButton();
    }

    public void scrollToBottom() {
        transcriptWindow.setCaretPosition(transcriptWindow.getDocument().getLength());
    }
}
