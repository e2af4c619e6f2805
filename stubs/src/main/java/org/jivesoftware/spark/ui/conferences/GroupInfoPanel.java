// Stand-in for the host client's group-room info panel: the room's subject, with a button to change it once
// addEdit() is called.
package org.jivesoftware.spark.ui.conferences;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.SubjectUpdatedListener;
import org.jivesoftware.spark.util.log.Log;

public class GroupInfoPanel extends JPanel {
    private final MultiUserChat chat;
    private final JTextArea subject = new JTextArea(5, 12);

    public GroupInfoPanel(MultiUserChat chat) {
        super(new BorderLayout());
        this.chat = chat;
        subject.setEditable(false);
        subject.setLineWrap(true);
        add(subject, BorderLayout.CENTER);
        chat.addSubjectUpdatedListener(new SubjectUpdatedListener() {
            public void subjectUpdated(final String text, String from) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        subject.setText(text);
                    }
                });
            }
        });
    }

    public void addEdit() {
        JButton edit = new JButton("修改公告");
        edit.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                String text = JOptionPane.showInputDialog(GroupInfoPanel.this, "群公告", subject.getText());
                if (text != null) {
                    try {
                        chat.changeSubject(text);
                    } catch (XMPPException ex) {
                        Log.error("Unable to change the subject of " + chat.getRoom(), ex);
                    }
                }
            }
        });
        add(edit, BorderLayout.SOUTH);
        revalidate();
    }
}
