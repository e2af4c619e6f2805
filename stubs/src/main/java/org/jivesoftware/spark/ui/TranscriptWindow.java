// Stand-in for the host client's room transcript: read-only text with coloured sender names and inserted components.
package org.jivesoftware.spark.ui;

import java.awt.Color;
import java.awt.Component;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JComponent;
import javax.swing.JTextPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

import org.jivesoftware.spark.util.log.Log;

public class TranscriptWindow extends JTextPane {
    public TranscriptWindow() {
        setEditable(false);
    }

    private void append(String text, AttributeSet attributes) {
        try {
            getStyledDocument().insertString(getDocument().getLength(), text, attributes);
        } catch (BadLocationException e) {
            Log.error(e);
        }
    }

    private void insertSender(String sender, Color color, Date date) {
        SimpleAttributeSet a = new SimpleAttributeSet();
        StyleConstants.setForeground(a, color);
        StyleConstants.setBold(a, true);
        append(sender + " (" + new SimpleDateFormat("HH:mm:ss").format(date) + "): ", a);
    }

    /**
     * The body goes in as plain text, so links and emoticons stay as typed; Spark's transcript
     * turns them into links and images.
     */
    public void insertMessage(String sender, String body, Color color, Date date) {
        insertSender(sender, color, date);
        append(body + "\n", null);
    }

    public void addComponent(Component component) {
        SimpleAttributeSet a = new SimpleAttributeSet();
        StyleConstants.setComponent(a, component);
        append(" ", a);
        append("\n", null);
    }

    /** Adds a component sent by someone, such as a received picture; the path shows as its tool tip. */
    public void addComponent(Component component, String sender, Color color, String path) {
        insertSender(sender, color, new Date());
        append("\n", null);
        if (component instanceof JComponent) {
            ((JComponent) component).setToolTipText(path);
        }
        addComponent(component);
    }
}
