// Stand-in for the host client's "no such open room" exception.
package org.jivesoftware.spark.ui;

public class ChatRoomNotFoundException extends Exception {
    public ChatRoomNotFoundException(String message) {
        super(message);
    }
}
