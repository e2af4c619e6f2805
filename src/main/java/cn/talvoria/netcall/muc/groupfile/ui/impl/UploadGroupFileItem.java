/*
 * Shows one local file waiting to be shared into a chat room's group file area, with its name,
 * formatted size and either a 32x32 thumbnail or the system icon. The delete button asks the
 * owning container to drop the row. The upload button hashes the file and registers its info with
 * GroupFileTranferManager. Only after that succeeds does it swap the buttons for a notice label,
 * add a progress bar and start two jobs. A SwingWorker sends the bytes, and a polling thread
 * copies the shared TransferProgress into the bar until the worker sets uploadDone.
 */
package cn.talvoria.netcall.muc.groupfile.ui.impl;

import cn.talvoria.common.MD5Util;
import cn.talvoria.netcall.groupFile.GroupFileTranferManager;
import cn.talvoria.netcall.groupFile.TransferProgress;
import cn.talvoria.netcall.groupFile.impl.MongoAuthException;
import cn.talvoria.netcall.groupFile.impl.TransferProgressImpl;
import cn.talvoria.netcall.muc.groupfile.ui.GroupFileBaseItemPanel;
import cn.talvoria.netcall.muc.groupfile.ui.GroupFileItemContainer;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.Callable;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;

import com.mongodb.DuplicateKeyException;

import org.jivesoftware.resource.SparkRes;
import org.jivesoftware.spark.ui.ChatRoom;
import org.jivesoftware.spark.util.ByteFormat;
import org.jivesoftware.spark.util.GraphicUtils;
import org.jivesoftware.spark.util.SwingWorker;
import org.jivesoftware.spark.util.log.Log;

public class UploadGroupFileItem extends GroupFileBaseItemPanel implements ActionListener
{

	private static final long serialVersionUID = 1L;

	private JButton uploadButton;
	private JButton deleteButton;
	private JButton cancelButton;
	private File sendFile;
	private JLabel noticeLabel;
	private GroupFileItemContainer fileItemContainer;
	/**
	 * Written when the worker finishes and read by the polling thread, so volatile makes the write
	 * visible there and ends its loop.
	 */
	private volatile boolean uploadDone = false;

	public UploadGroupFileItem(File file, GroupFileItemContainer container, ChatRoom room)
	{
		super(room);
		sendFile = file;
		fileItemContainer = container;
		uploadButton = new JButton("上传");
		decorateBtn(uploadButton);
		uploadButton.addActionListener(this);

		deleteButton = new JButton("删除");
		decorateBtn(deleteButton);
		deleteButton.addActionListener(this);

		cancelButton = new JButton("取消");
		decorateBtn(cancelButton);
		cancelButton.addActionListener(this);

		noticeLabel = new JLabel("正在上传ing...");
		noticeLabel.setVisible(false);
		setLabelValue();

		this.add(deleteButton, new GridBagConstraints(1, 2, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));
		this.add(uploadButton, new GridBagConstraints(2, 2, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));
		// The notice label sits in the same grid cell as the upload button but starts hidden;
		// uploadGroupFile flips both so only one shows at a time.
		this.add(noticeLabel, new GridBagConstraints(2, 2, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));
	}

	/**
	 * Builds the label as name plus human-readable size. Image files are loaded from their file
	 * URL and scaled to 32x32, falling back to a stock icon if the URL cannot be formed; other
	 * files use the platform icon for that file.
	 */
	private void setLabelValue()
	{
		String fileName = sendFile.getName();
		long fileSize = sendFile.length();
		ByteFormat format = new ByteFormat();
		String text = format.format(fileSize);
		fileLabel.setText(fileName + " " + "(" + text + ")");
		if (isImage(fileName))
		{
			try
			{
				URL imageURL = sendFile.toURL();
				ImageIcon image = new ImageIcon(imageURL);
				image = GraphicUtils.scaleImageIcon(image, 32, 32);
				imageLabel.setIcon(image);
			}
			catch (MalformedURLException e)
			{
				Log.error("Could not locate image.", e);
				imageLabel.setIcon(SparkRes.getImageIcon("DOCUMENT_INFO_32x32"));
			}
		}
		else
		{
			Icon icon = GraphicUtils.getIcon(sendFile);
			imageLabel.setIcon(icon);
		}
	}

	private void decorateBtn(final JButton btn)
	{
		btn.setForeground(new Color(73, 113, 196));
		btn.setFont(new Font("Dialog", Font.BOLD, 12));
		btn.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, new Color(73, 113, 196)));
		btn.setBorderPainted(false);
		btn.setOpaque(true);
		btn.setContentAreaFilled(false);
		btn.setMargin(new Insets(1, 1, 1, 1));
		btn.addMouseListener(new MouseAdapter()
		{
			public void mouseEntered(MouseEvent e)
			{
				btn.setCursor(new Cursor(Cursor.HAND_CURSOR));
			}

			public void mouseExited(MouseEvent e)
			{
				btn.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			}
		});
	}

	/**
	 * Matches only on how the lower-cased name ends, so "Photo.PNG" becomes "photo.png" and passes
	 * on "png".
	 */
	private boolean isImage(String fileName)
	{
		fileName = fileName.toLowerCase();
		String[] imageTypes = new String[] { "jpeg", "gif", "jpg", "png" };
		for (String imageType : imageTypes)
		{
			if (fileName.endsWith(imageType))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Dispatches by which button fired; deleting removes this whole row through the container that
	 * holds it.
	 */
	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource() == uploadButton)
		{
			uploadGroupFile();
		}
		else if (e.getSource() == deleteButton)
		{
			fileItemContainer.removeFileItem(this);
		}
		else if (e.getSource() == cancelButton)
		{

		}
	}

	/**
	 * Order matters: the MD5 is computed first because both the info registration and the later
	 * success check use it. Any exception from registration shows a dialog, worded differently for
	 * a DuplicateKeyException, and stops; a false result stops silently, leaving the buttons in
	 * place.
	 */
	public void uploadGroupFile()
	{
		boolean uploadInfoDone = false;
		final String fileMD5 = getFileMd5();
		
		try {
			uploadInfoDone = GroupFileTranferManager.getInstance().sendGroupFileInfo(sendFile, chatRoom, fileMD5);
		} catch (Exception e) {
			Log.error("发送共享文件信息错误", e);
			JOptionPane.showMessageDialog(this, e instanceof DuplicateKeyException ? "共享文件的文件已经存在.." : "共享文件上传失败..", "共享文件提示", JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		if (!uploadInfoDone)
		{
			return;
		}

		noticeLabel.setVisible(true);
		uploadButton.setVisible(false);
		deleteButton.setVisible(false);

		transferSpeedLabel = new JLabel();
		// The bar counts raw bytes from 0 to the file length, so its value can be set straight
		// from the transferred byte count.
		bar = new JProgressBar(0, (int) sendFile.length());
		bar.setStringPainted(true);

		final TransferProgress progress = new TransferProgressImpl();
		final ByteFormat format = new ByteFormat();

		// construct runs the transfer off the event thread and returns the uploaded file's hash.
		SwingWorker worker = new SwingWorker()
		{

			public Object construct()
			{
				return GroupFileTranferManager.getInstance().sendGroupFile(sendFile, chatRoom, progress);
			}

			public void finished()
			{
				String md5 = (String) get();
				// Success needs a non-empty returned hash equal to the local one; a null or
				// different hash takes the failure branch, which removes the file info registered
				// earlier.
				if (md5 != null && md5.length() > 0 && md5.equals(fileMD5))
				{
					noticeLabel.setText("上传成功....");
					bar.setString("上传完成");
					bar.setVisible(false);
				}
				else
				{
					noticeLabel.setText("上传失败....");
					try
					{
						GroupFileTranferManager.getInstance().deleteGroupFileInfo(chatRoom, fileMD5);
					}
					catch (MongoAuthException e)
					{
						e.printStackTrace();
					}
				}
				// Set on both branches so the polling thread stops whether the upload worked or
				// not.
				uploadDone = true;
			}
		};

		// The speed label and bar go in columns 3 and 4 of row 2, to the right of the notice
		// label.
		this.add(transferSpeedLabel, new GridBagConstraints(3, 2, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));
		this.add(bar, new GridBagConstraints(4, 2, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));

		worker.start();

		Thread showBarThread = new Thread(new Runnable()
		{
			public void run()
			{
				// Stops when the bar reaches the file length or the worker reports done, whichever
				// comes first.
				while (bar.getValue() < bar.getMaximum() && !uploadDone)
				{
					String text = format.format(progress.getTransferBytes());
					bar.setString("已上传: " + text);
					bar.setValue((int) progress.getTransferBytes());
				}
			}
		});
		showBarThread.start();
	}

	class uploadFileCalled implements Callable<String>
	{

		public String call() throws Exception
		{
			return null;
		}

	}

	/**
	 * Returns the file's MD5 from MD5Util, or null when there is no file or hashing throws.
	 */
	public String getFileMd5()
	{
		if (sendFile != null)
		{
			try
			{
				return MD5Util.calcMDFive(sendFile, "MD5");
			}
			catch (NoSuchAlgorithmException e)
			{
				e.printStackTrace();
				return null;
			}
			catch (IOException e)
			{
				e.printStackTrace();
				return null;
			}
		}
		return null;
	}
}
