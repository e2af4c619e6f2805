package cn.talvoria.smackx.attachmenttransfer;

import org.jivesoftware.smack.Connection;

/**
 * Sends question-record attachments to the server's store at talvoriaAgentExpert.&lt;domain&gt;.
 */
public class FileTransferManager {

	private final Connection conn;

	public FileTransferManager(Connection conn) {
		this.conn = conn;
	}

	/**
	 * A transfer of one file, stored under the question record's id.
	 */
	public OutgoingFileTransfer createOutgoingFileTransfer(String questionRecordId) {
		return new OutgoingFileTransfer(conn, questionRecordId);
	}
}
