// Stand-in for the host client's file part of a transcript message.
package org.jivesoftware.sparkimpl.plugin.transcripts;

public class HistoryFileMessage {
    public enum Status {
        receive_success
    }

    private Status status;
    private String fileName;
    private long fileSize;
    private String filePath;

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
