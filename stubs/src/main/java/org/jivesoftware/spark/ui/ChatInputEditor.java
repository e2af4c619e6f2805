// Stand-in for the host client's message input.
package org.jivesoftware.spark.ui;

import javax.swing.JTextPane;

public class ChatInputEditor extends JTextPane {
    public void clear() {
        setText("");
    }

    /** The input as text to send (this input holds plain text only). */
    public String getTransText() {
        return getText();
    }
}
