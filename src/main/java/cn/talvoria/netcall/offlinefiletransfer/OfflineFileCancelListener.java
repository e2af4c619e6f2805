/*
 * Handles an incoming transfer-cancel packet: it rejects every panel registered for the sender's
 * bare JID and that file name, then replies with a result IQ to acknowledge it.
 */
package cn.talvoria.netcall.offlinefiletransfer;

import cn.talvoria.common.NetcallUtil;
import cn.talvoria.smackx.packet.FileTransferCancel;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.spark.SparkManager;

public class OfflineFileCancelListener implements PacketListener {

	public void processPacket(Packet packet) {
		FileTransferCancel cancel = (FileTransferCancel) packet;
		InnerPanelManager.getInstance().cancelTransfer(NetcallUtil.getBareJID(cancel.getFrom()), cancel.getFileName());
		SparkManager.getConnection().sendPacket(IQ.createResultIQ(cancel));
	}

}
