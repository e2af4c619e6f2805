/*
 * Shows the files already shared to a chat room's group and reloads them on demand. The list is
 * fetched once from the constructor and again each time the refresh button is pressed. Each fetch
 * clears the container and adds one share item per returned file info, using the room name as the
 * group id.
 */
package cn.talvoria.netcall.muc.groupfile.ui;

import cn.talvoria.netcall.groupFile.GroupFileTranferManager;
import cn.talvoria.netcall.groupFile.entity.FileInfo;
import cn.talvoria.netcall.muc.groupfile.ui.impl.ShareGroupFileItem;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.jivesoftware.spark.ui.ChatRoom;

public class GroupFileListTab extends JPanel
{

    private static final long serialVersionUID = 1L;

    private GroupFileItemContainer shareFileContainer;

    private JButton refreshButton;

    private ChatRoom chatRoom;

    public GroupFileListTab(ChatRoom chatRoom)
    {
        this.setLayout(new GridBagLayout());

        this.chatRoom = chatRoom;
        refreshButton = new JButton("刷新");
        refreshButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                getGroupShareFileInfo();
            }
        });
        shareFileContainer = new GroupFileItemContainer();
        JScrollPane attachScollPane = new JScrollPane(shareFileContainer);
        attachScollPane.setPreferredSize(new Dimension(188, 320));
        // The scroll pane spans columns 0 to 2 and takes all extra space, and the button sits in
        // column 4 at the top right.
        this.add(attachScollPane, new GridBagConstraints(0, 0, 3, 6, 1.0, 1.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        this.add(refreshButton, new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

        // Loading in the constructor means the list is already filled when the tab is first shown.
        getGroupShareFileInfo();
        this.validate();
        this.repaint();
    }

    public void getGroupShareFileInfo()
    {
        // Clearing first means a refresh replaces the list instead of adding to it.
        shareFileContainer.removeAllItem();
        String groupId = chatRoom.getRoomname();
        List<FileInfo> fileInfos = GroupFileTranferManager.getInstance().getGroupShareInfo(groupId);
        for (FileInfo fileInfo : fileInfos)
        {
            GroupFileBaseItemPanel item = new ShareGroupFileItem(fileInfo, shareFileContainer,
                    chatRoom);
            shareFileContainer.addFileItem(item);
        }

    }
}
