// Stand-in for the host client's transcript message.
package org.jivesoftware.sparkimpl.plugin.transcripts;

import java.util.Date;

public class HistoryMessage {
    private String to;
    private String from;
    private String body;
    private Date date;
    private HistoryFileMessage fileMessage;

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public HistoryFileMessage getFileMessage() {
        return fileMessage;
    }

    public void setFileMessage(HistoryFileMessage fileMessage) {
        this.fileMessage = fileMessage;
    }
}
