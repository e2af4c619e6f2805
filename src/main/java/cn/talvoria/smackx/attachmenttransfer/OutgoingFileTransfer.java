package cn.talvoria.smackx.attachmenttransfer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

/**
 * One attachment on its way to the server's store.
 */
public class OutgoingFileTransfer {

	private final Connection conn;
	private final String questionRecordId;

	OutgoingFileTransfer(Connection conn, String questionRecordId) {
		this.conn = conn;
		this.questionRecordId = questionRecordId;
	}

	/**
	 * Sends the file with its description and waits for the store's answer; blocks, so call it
	 * off the event thread.
	 *
	 * @throws XMPPException if the file can't be read, or the store refuses it or does not answer.
	 */
	public void sendFile(File file, String description) throws XMPPException {
		AttachmentIQ iq = new AttachmentIQ();
		iq.setType(IQ.Type.SET);
		iq.setTo("talvoriaAgentExpert." + conn.getServiceName());
		iq.setQuestionrecordid(questionRecordId);
		iq.setFileName(file.getName());
		iq.setDescription(description);
		try {
			iq.setData(StringUtils.encodeBase64(Files.readAllBytes(file.toPath()), false));
		} catch (IOException e) {
			throw new XMPPException(e);
		}
		PacketCollector collector = conn.createPacketCollector(new PacketIDFilter(iq.getPacketID()));
		conn.sendPacket(iq);
		IQ result = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
		collector.cancel();
		if (result == null) {
			throw new XMPPException("No response from server.");
		} else if (result.getError() != null) {
			throw new XMPPException(result.getError());
		}
	}
}
