/*
 * Shows an offered offline file with buttons to accept or reject it. Accepting calls
 * request.accept() on the event thread and then runs the download on a SwingWorker thread; the
 * status label reports the saved path or failure. Rejecting calls request.reject(). Once the user
 * answers, or the sender cancels through requestRejected(), answered() disables both buttons, and
 * no code enables them again.
 */
package cn.talvoria.netcall.offlinefiletransfer.ui;

import cn.talvoria.netcall.offlinefiletransfer.OfflineFileTransferRequest;
import cn.talvoria.netcall.offlinefiletransfer.OfflineIncomingFileTransfer;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.jivesoftware.spark.util.ByteFormat;
import org.jivesoftware.spark.util.SwingWorker;
import org.jivesoftware.spark.util.log.Log;

/**
 * An offline file offered in a chat: name, size, description and sender, to accept or reject.
 */
public class ReceiveMessage extends JPanel {

	private static final long serialVersionUID = 1L;

	private final JButton acceptButton = new JButton("接收");
	private final JButton rejectButton = new JButton("拒绝");
	private final JLabel statusLabel = new JLabel(" ");

	public ReceiveMessage(final OfflineFileTransferRequest request) {
		super(new BorderLayout());
		JPanel info = new JPanel(new GridLayout(0, 1));
		info.add(new JLabel("离线文件：" + request.getFileName() + " (" + new ByteFormat().format(request.getFileSize()) + ")"));
		info.add(new JLabel("描述：" + request.getDescription()));
		info.add(new JLabel("发送者：" + request.getRequestor()));
		info.add(statusLabel);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
		buttons.add(acceptButton);
		buttons.add(rejectButton);
		add(info, BorderLayout.CENTER);
		add(buttons, BorderLayout.SOUTH);
		setBorder(BorderFactory.createEtchedBorder());

		acceptButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Buttons are disabled before accept() so a double click cannot accept twice.
				answered("正在接收...");
				final OfflineIncomingFileTransfer transfer = request.accept();
				new SwingWorker() {
					public Object construct() {
						try {
							// Off the event thread; on success this returns the saved file.
							return transfer.receiveFile();
						} catch (Exception ex) {
							Log.error(ex);
							// Null marks failure for finished().
							return null;
						}
					}

					public void finished() {
						// Holds construct()'s result, null when the transfer threw.
						File file = (File) get();
						statusLabel.setText(file == null ? "文件接收失败" : "已接收：" + file.getAbsolutePath());
					}
				}.start();
			}
		});
		rejectButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The reject is sent before the status changes; the buttons are then disabled for
				// good.
				request.reject();
				answered("已拒绝接收");
			}
		});
	}

	private void answered(String status) {
		acceptButton.setEnabled(false);
		rejectButton.setEnabled(false);
		statusLabel.setText(status);
	}

	/**
	 * The sender has withdrawn the file.
	 */
	public void requestRejected() {
		// May be called off the event thread, so the UI update is posted to it; it overwrites any
		// status, even "正在接收..." during a download.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				answered("对方已取消发送");
			}
		});
	}
}
