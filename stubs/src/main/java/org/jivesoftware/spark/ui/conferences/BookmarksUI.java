// Stand-in for the host client's conference panel: the stand-in keeps no conference bookmarks.
package org.jivesoftware.spark.ui.conferences;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class BookmarksUI extends JPanel {
    public BookmarksUI() {
        super(new BorderLayout());
        add(new JLabel("没有会议室书签"), BorderLayout.NORTH);
    }
}
