/*
 * Shows one attachment as a row: the file name with its size formatted by ByteFormat in the
 * centre, and a status label on the right. upload() moves that label from waiting to uploading,
 * and then to success or failure. The blocking OutgoingFileTransfer.sendFile runs on a
 * SwingWorker, so the event thread stays responsive. AttachmentContainer.addComponent calls
 * upload() right after adding the row.
 */
package cn.talvoria.netcall.ui.questionRecord;

import cn.talvoria.smackx.attachmenttransfer.OutgoingFileTransfer;

import java.awt.BorderLayout;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jivesoftware.spark.util.ByteFormat;
import org.jivesoftware.spark.util.SwingWorker;
import org.jivesoftware.spark.util.log.Log;

/**
 * One attachment of a question record: its name and size, and the state of its upload to the
 * server's store under the record id.
 */
public class AttachmentDisplayPanel extends JPanel {
	private static final long serialVersionUID = 1L;
	private final File file;
	private final OutgoingFileTransfer transfer;
	private final JLabel statusLabel = new JLabel("等待上传");

	public AttachmentDisplayPanel(File file, AttachmentContainer container, String questionRecordId,
			OutgoingFileTransfer transfer) {
		super(new BorderLayout());
		this.file = file;
		this.transfer = transfer;
		setBorder(BorderFactory.createEmptyBorder(2, 5, 2, 5));
		add(new JLabel(file.getName() + " (" + new ByteFormat().format(file.length()) + ")"), BorderLayout.CENTER);
		add(statusLabel, BorderLayout.EAST);
	}

	public void upload() {
		statusLabel.setText("正在上传");
		// construct() runs on the worker thread and finished() runs back on the event thread, so
		// the label is only touched from the event thread.
		SwingWorker worker = new SwingWorker() {
			public Object construct() {
				try {
					// The file name doubles as the description sent with the file.
					transfer.sendFile(file, file.getName());
					return Boolean.TRUE;
				} catch (Exception e) {
					Log.error("附件上传失败: " + file, e);
					return Boolean.FALSE;
				}
			}

			public void finished() {
				statusLabel.setText(Boolean.TRUE.equals(get()) ? "上传成功" : "上传失败");
			}
		};
		worker.start();
	}
}
