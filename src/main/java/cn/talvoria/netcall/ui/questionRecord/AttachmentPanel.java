/*
 * Shows the attachments of one question record, with an add button that opens a native file
 * dialog. Each chosen file gets an outgoing transfer from the given FileTransferManager, created
 * for the question record id. The file is then wrapped in an AttachmentDisplayPanel and added to
 * the shared AttachmentContainer. A file whose name already appears in the container is rejected
 * with an error message.
 */
package cn.talvoria.netcall.ui.questionRecord;

import cn.talvoria.smackx.attachmenttransfer.FileTransferManager;
import cn.talvoria.smackx.attachmenttransfer.OutgoingFileTransfer;

import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.jivesoftware.resource.Res;
import org.jivesoftware.spark.SparkManager;
import org.jivesoftware.spark.util.SwingWorker;
import org.jivesoftware.spark.util.log.Log;

public class AttachmentPanel extends JPanel {
	private static final long serialVersionUID = 1L;
	private JButton addButton;
	private JButton deleteButton;
	private AttachmentContainer attachmentContainer;
	/**
	 * Passed both to each outgoing transfer and to each display panel.
	 */
	private String questionRecordId;
	private FileTransferManager fileTransferManager;
	
	public AttachmentPanel(String questionRecordId,FileTransferManager fileTransferManager) {
		setLayout(new GridBagLayout());
		this.questionRecordId = questionRecordId;
		this.fileTransferManager = fileTransferManager;
		attachmentContainer = new AttachmentContainer();
		
		addButton = new JButton("增加");
		addButton.setPreferredSize(new Dimension(60, 30));
		addButton.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				showFilePicker();
			}
		});
		deleteButton = new JButton("删除");
		deleteButton.setPreferredSize(new Dimension(60, 30));
		
		JScrollPane attachScollPane = new JScrollPane(attachmentContainer);
		attachScollPane.setPreferredSize(new Dimension(188,320));
		
		// The list spans three columns and six rows from column 0 and takes all extra space, while
		// the add button sits at column 4 beside it.
		add(attachScollPane, new GridBagConstraints(0, 0, 3,6 , 1.0, 1.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		add(addButton, new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0,
                0));
		
	}
	private void showFilePicker() {
		final SwingWorker worker = new SwingWorker() {
			// construct only pauses for 10 ms; the file dialog work happens in finished, after
			// construct returns.
			public Object construct() {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e1) {
					Log.error(e1);
				}
				return true;
			}

			public void finished() {


				final FileDialog fileChooser = SparkManager.getTransferManager().getFileChooser(SparkManager.getChatManager().getChatContainer().getChatFrame(), Res.getString("title.select.file.to.send"));
				fileChooser.setVisible(true);

				// A null directory or file means the dialog was dismissed without a choice, so
				// nothing is added.
				if (fileChooser.getDirectory() == null || fileChooser.getFile() == null) {
					return;
				}
				File file = new File(fileChooser.getDirectory(), fileChooser.getFile());
				OutgoingFileTransfer outTransfer = fileTransferManager.createOutgoingFileTransfer(questionRecordId);
				AttachmentDisplayPanel displayPane = new AttachmentDisplayPanel(file,attachmentContainer,questionRecordId,outTransfer);
				
				// Names are compared, not paths: picking report.pdf from a second folder is
				// refused when report.pdf is already listed.
				if(attachmentContainer.getAttachFiles().size()>0&&attachmentContainer.getAttachFiles().containsKey(file.getName())){
					JOptionPane.showMessageDialog(SparkManager.getMainWindow(), "不能上传名字相同的附件",Res.getString("title.error"), JOptionPane.ERROR_MESSAGE);
					return ;
				}
				// This step is reached only for a new name, so the picker adds at most one entry
				// per file name to the container.
				attachmentContainer.addComponent(displayPane, file);
				
			}
		};

		worker.start();
		
		
	}
}
