package cn.talvoria.netcall.offlinefiletransfer;

import cn.talvoria.common.NetcallUtil;
import cn.talvoria.netcall.offlinefiletransfer.ui.ReceiveMessage;
import cn.talvoria.smackx.packet.FileTransferCancel;
import cn.talvoria.smackx.packet.OfflineProxyPacket;
import cn.talvoria.smackx.provider.FileTransferCancelProvider;
import cn.talvoria.smackx.provider.OfflineProxyProvider;

import javax.swing.SwingUtilities;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.IQTypeFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.spark.SparkManager;
import org.jivesoftware.spark.plugin.Plugin;
import org.jivesoftware.spark.ui.ChatRoom;
import org.jivesoftware.spark.ui.ChatRoomNotFoundException;
import org.jivesoftware.spark.util.log.Log;

/**
 * Offline files: as a plug-in it listens for the proxy's offers and the senders' cancels; each
 * offered file is shown in the chat with its sender.
 */
public class OfflineTransferManager implements Plugin {

	public void initialize() {
		ProviderManager.getInstance().addIQProvider("query", OfflineProxyPacket.NAMESPACE, new OfflineProxyProvider());
		ProviderManager.getInstance().addIQProvider("query", FileTransferCancel.NAMESPACE, new FileTransferCancelProvider());
		XMPPConnection conn = SparkManager.getConnection();
		conn.addPacketListener(new OfflineFileProxyListener(), new PacketTypeFilter(OfflineProxyPacket.class));
		// Only a cancel is answered: the proxy's result to a rejection carries the same element.
		conn.addPacketListener(new OfflineFileCancelListener(), new AndFilter(
				new PacketTypeFilter(FileTransferCancel.class), new IQTypeFilter(IQ.Type.SET)));
	}

	/**
	 * Opens the chat with the sender and adds the offer to it.
	 */
	public static void handleTransferRequest(final OfflineFileTransferRequest request) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				String jid = NetcallUtil.getBareJID(request.getRequestor());
				String nickname = SparkManager.getUserManager().getUserNicknameFromJID(jid);
				ChatRoom room = SparkManager.getChatManager().createChatRoom(jid, nickname, nickname);
				ReceiveMessage panel = new ReceiveMessage(request);
				room.getTranscriptWindow().addComponent(panel);
				room.scrollToBottom();
				SparkManager.getChatManager().getChatContainer().activateChatRoom(room);
				try {
					InnerPanelManager.getInstance().putPanel(jid, request.getFileName(), panel);
				} catch (ChatRoomNotFoundException e) {
					Log.error(e);
				}
			}
		});
	}

	public void shutdown() {
	}

	public boolean canShutDown() {
		return false;
	}

	public void uninstall() {
	}
}
