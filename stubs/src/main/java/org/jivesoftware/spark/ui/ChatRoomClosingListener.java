// Stand-in for the host client's room-closing listener.
package org.jivesoftware.spark.ui;

public interface ChatRoomClosingListener {
    void closing();
}
