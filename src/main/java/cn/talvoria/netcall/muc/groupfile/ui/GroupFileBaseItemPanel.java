package cn.talvoria.netcall.muc.groupfile.ui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

import org.jivesoftware.spark.ui.ChatRoom;

/**
 * One row of a file list: the file's icon at the left of three lines; the file's name on the first
 * line. Subclasses fill the second line and put their buttons and progress on the third.
 */
public class GroupFileBaseItemPanel extends JPanel
{
    private static final long serialVersionUID = 1L;

    protected ChatRoom chatRoom;

    protected JLabel imageLabel;

    protected JLabel fileLabel;

    protected JLabel transferSpeedLabel;

    protected JProgressBar bar;

    public GroupFileBaseItemPanel(ChatRoom chatRoom)
    {
        this.chatRoom = chatRoom;
        this.setLayout(new GridBagLayout());
        imageLabel = new JLabel();
        fileLabel = new JLabel();
        this.add(imageLabel, new GridBagConstraints(0, 0, 1, 3, 0, 0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        this.add(fileLabel, new GridBagConstraints(1, 0, 4, 1, 1.0, 0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
    }
}
