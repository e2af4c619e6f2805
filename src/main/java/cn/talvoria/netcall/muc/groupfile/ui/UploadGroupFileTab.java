/*
 * Lets the user pick local files to share into a chat room's group and lists them as upload items.
 * The add button starts a SwingWorker whose finished step opens the file chooser. That step
 * refuses files over 20 MB, files whose MD5 cannot be read and files whose MD5 matches an item
 * already in this tab, then adds an upload item for any other file. The duplicate check covers
 * only this tab's own container, not the shared file list.
 */
package cn.talvoria.netcall.muc.groupfile.ui;

import cn.talvoria.common.MD5Util;
import cn.talvoria.netcall.muc.groupfile.ui.impl.UploadGroupFileItem;

import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.jivesoftware.resource.Res;
import org.jivesoftware.spark.SparkManager;
import org.jivesoftware.spark.ui.ChatRoom;
import org.jivesoftware.spark.util.SwingWorker;
import org.jivesoftware.spark.util.log.Log;

public class UploadGroupFileTab extends JPanel
{

    private static final long serialVersionUID = 1L;

    private JButton addButton;

    private JButton deleteButton;

    private GroupFileItemContainer fileItemContainer;

    private ChatRoom chatRoom;
    
    public UploadGroupFileTab(ChatRoom chatRoom)
    {
        this.setLayout(new GridBagLayout());

        this.chatRoom = chatRoom;
        fileItemContainer = new GroupFileItemContainer();
        addButton = new JButton("增加");
        addButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                showFilePicker();
            }
        });
        deleteButton = new JButton("删除");
        deleteButton.setPreferredSize(new Dimension(60, 30));
        

        JScrollPane attachScollPane = new JScrollPane(fileItemContainer);
        attachScollPane.setPreferredSize(new Dimension(188, 320));
        this.add(attachScollPane, new GridBagConstraints(0, 0, 3, 6, 1.0, 1.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        this.add(addButton, new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

    }

    private void showFilePicker()
    {
        final SwingWorker worker = new SwingWorker()
        {
            public Object construct()
            {
                try
                {
                    // The short pause only delays the finished step, and finished never reads
                    // construct's result.
                    Thread.sleep(10);
                }
                catch (InterruptedException e1)
                {
                    Log.error(e1);
                }
                return true;
            };

            public void finished()
            {
                // The chooser comes from the transfer manager, is parented to the chat frame and
                // has a localized title.
                final FileDialog fileDialog = SparkManager.getTransferManager().getFileChooser(
                        SparkManager.getChatManager().getChatContainer().getChatFrame(),
                        Res.getString("title.select.file.to.send"));
                // FileDialog is modal, so this returns once the user picks a file or cancels, and
                // a cancel leaves the directory or file null.
                fileDialog.setVisible(true);
                if (fileDialog.getDirectory() == null || fileDialog.getFile() == null)
                {
                    return;
                }
                final File file = new File(fileDialog.getDirectory(), fileDialog.getFile());
                // 20 MB here is 20,971,520 bytes: a 21,000,000-byte file is refused, while a file
                // of exactly 20,971,520 bytes is accepted.
                if (file != null && file.length() > 1024 * 1024 * 20)
                {
                	JOptionPane.showMessageDialog(UploadGroupFileTab.this, "共享文件不能大于20M", "共享文件提示", JOptionPane.INFORMATION_MESSAGE);
                	return;
                }
                
                try
                {
                	String fileMd5 = MD5Util.calcMDFive(file, "MD5");
                	// isExistFile also answers true for a null or empty hash, so such a file is
                	// refused as a duplicate.
                	if(fileItemContainer.isExistFile(fileMd5)){
                		JOptionPane.showMessageDialog(UploadGroupFileTab.this, "共享文件不能上传相同文件", "共享文件提示", JOptionPane.INFORMATION_MESSAGE);
                		return;
                	}
				} catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
					// An unreadable file stops here after the message, before any item is created.
					JOptionPane.showMessageDialog(UploadGroupFileTab.this, "共享文件无法读取", "共享文件提示", JOptionPane.INFORMATION_MESSAGE);
					return;
				}
                GroupFileBaseItemPanel itemPanel = new UploadGroupFileItem(file,
                        fileItemContainer, chatRoom);
                fileItemContainer.addFileItem(itemPanel);
            }
        };
        worker.start();
    }

}
