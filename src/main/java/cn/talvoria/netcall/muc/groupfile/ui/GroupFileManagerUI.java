/*
 * Builds and shows a non-modal group sharing window for one chat room, all within the constructor,
 * so each new instance opens another window. The window stacks a title panel over two tabs: the
 * shared file list, which loads its contents while it is being built, and the upload tab.
 */
package cn.talvoria.netcall.muc.groupfile.ui;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import org.jivesoftware.resource.SparkRes;
import org.jivesoftware.spark.component.TitlePanel;
import org.jivesoftware.spark.ui.ChatRoom;

public class GroupFileManagerUI
{

    private GroupFileListTab groupFileListTab;

    private UploadGroupFileTab uploadGroupFileTab;

    private ChatRoom chatRoom;

    public GroupFileManagerUI(ChatRoom chatRoom)
    {
        this.chatRoom = chatRoom;
        JTabbedPane tabbedPane = new JTabbedPane();
        groupFileListTab = new GroupFileListTab(chatRoom);
        uploadGroupFileTab = new UploadGroupFileTab(chatRoom);
        tabbedPane.add("文件列表", groupFileListTab);
        tabbedPane.add("上传文件", uploadGroupFileTab);

        ImageIcon icon = null;
        // This check always passes, so the title panel always uses the blank 24x24 icon.
        if (icon == null)
        {
            icon = SparkRes.getImageIcon("BLANK_24x24");
        }

        TitlePanel titlePanel = new TitlePanel("",
                "【" + "文件列表" + "】Tab页显示已共享的文件," + "【" + "上传文件" + "】Tab页可共享新文件",
                icon, true);

        titlePanel.setDescriptionFont(new Font("dialog", Font.BOLD, 12));

        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new GridBagLayout());
        mainPanel.add(titlePanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                new Insets(5, 5, 0, 5), 0, 0));
        mainPanel.add(tabbedPane, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 0, 5), 0,
                0));

        final JOptionPane optionPane = new JOptionPane();
        // The dialog is owned by the chat room and centred on it, and its title is the room title
        // plus a fixed suffix.
        JDialog dlg = optionPane.createDialog(chatRoom, chatRoom.getRoomTitle() + "--群共享");

        // The dialog is non-modal, so the chat room stays usable while the window is open.
        dlg.setModal(false);
        dlg.pack();
        // setSize after pack fixes the initial size at 560 by 460.
        dlg.setSize(560, 460);
        dlg.setResizable(true);
        dlg.setContentPane(mainPanel);
        dlg.setLocationRelativeTo(chatRoom);
        dlg.setVisible(true);
        dlg.toFront();
        dlg.requestFocus();
    }

}
