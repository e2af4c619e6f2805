/*
 * Builds one row of the shared-file list from a FileInfo and downloads that file on demand. The
 * constructor fills the inherited name label and icon and adds a sender line, a download button
 * and a status label on the second and third grid rows. A click asks where to save the file, then
 * streams it from the file store on a SwingWorker thread. On the event thread the worker reports
 * success or failure and enables the button again.
 */
package cn.talvoria.netcall.muc.groupfile.ui.impl;

import cn.talvoria.netcall.groupFile.GroupFileTranferManager;
import cn.talvoria.netcall.groupFile.entity.FileInfo;
import cn.talvoria.netcall.muc.groupfile.ui.GroupFileBaseItemPanel;
import cn.talvoria.netcall.muc.groupfile.ui.GroupFileItemContainer;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;

import org.jivesoftware.resource.SparkRes;
import org.jivesoftware.spark.ui.ChatRoom;
import org.jivesoftware.spark.util.ByteFormat;
import org.jivesoftware.spark.util.SwingWorker;
import org.jivesoftware.spark.util.log.Log;

/**
 * Row panel for one file shared in the group: name and size, sender and time, and a download button
 * that saves the file where the user chooses.
 */
public class ShareGroupFileItem extends GroupFileBaseItemPanel implements ActionListener
{

	private static final long serialVersionUID = 1L;

	private FileInfo fileInfo;
	private JButton downloadButton;
	private JLabel noticeLabel;

	public ShareGroupFileItem(FileInfo info, GroupFileItemContainer container, ChatRoom room)
	{
		super(room);
		fileInfo = info;
		// For example a 2048-byte "a.txt" reads "a.txt (2 KB)" or similar, depending on
		// ByteFormat.
		fileLabel.setText(info.getRealfilename() + " " + "(" + new ByteFormat().format(info.getFileSize()) + ")");
		imageLabel.setIcon(SparkRes.getImageIcon("DOCUMENT_INFO_32x32"));
		// A null update time gives an empty time string and no exception.
		String time = info.getUpdatetime() == null ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm").format(info.getUpdatetime());
		// Renders as "truename(sender)  2024-01-01 10:00", with two spaces before the time.
		JLabel senderLabel = new JLabel(info.getSenderTruename() + "(" + info.getSender() + ")  " + time);
		downloadButton = new JButton("下载");
		downloadButton.addActionListener(this);
		noticeLabel = new JLabel();
		this.add(senderLabel, new GridBagConstraints(1, 1, 4, 1, 1.0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 5), 0, 0));
		this.add(downloadButton, new GridBagConstraints(1, 2, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
		this.add(noticeLabel, new GridBagConstraints(2, 2, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
	}

	public void actionPerformed(ActionEvent e)
	{
		JFileChooser chooser = new JFileChooser();
		// Proposes the shared name in the current chooser directory.
		chooser.setSelectedFile(new File(fileInfo.getRealfilename()));
		// Cancelling or closing the dialog leaves the row unchanged.
		if (chooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION)
		{
			return;
		}
		final File file = chooser.getSelectedFile();
		// Disabled so a second click cannot start a parallel download into the same file;
		// finished() enables it again whatever the outcome.
		downloadButton.setEnabled(false);
		noticeLabel.setText("正在下载ing...");
		SwingWorker worker = new SwingWorker()
		{
			// Runs off the event thread, so the stream fetch and copy do not freeze the UI.
			public Object construct()
			{
				InputStream in = GroupFileTranferManager.getInstance().getInputStreamFromMongoDB(fileInfo);
				// A null stream from the transfer manager counts as failure without logging.
				if (in == null)
				{
					return false;
				}
				try
				{
					// REPLACE_EXISTING lets the user overwrite a file they chose in the dialog;
					// without it Files.copy throws FileAlreadyExistsException for an existing
					// target.
					Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
					in.close();
					return true;
				}
				catch (Exception e)
				{
					Log.error("下载共享文件错误", e);
					return false;
				}
			}

			public void finished()
			{
				// get() returns the value of construct(); comparing with Boolean.TRUE treats false
				// and null both as failure.
				noticeLabel.setText(Boolean.TRUE.equals(get()) ? "下载成功...." : "下载失败....");
				downloadButton.setEnabled(true);
			}
		};
		worker.start();
	}
}
