// Stand-in for the host client's transcript: a list of messages.
package org.jivesoftware.sparkimpl.plugin.transcripts;

import java.util.ArrayList;
import java.util.List;

public class ChatTranscript {
    private final List<HistoryMessage> messages = new ArrayList<HistoryMessage>();

    public void addHistoryMessage(HistoryMessage message) {
        messages.add(message);
    }

    public List<HistoryMessage> getMessages() {
        return messages;
    }
}
