/*
 * Asks the proxy component whether offline files may be sent to a named group and reduces the
 * answer to a boolean. The one static method builds an IQ get and collects the reply by packet ID.
 * It returns false when nothing arrives within 5000 ms, so callers never see an exception for a
 * timeout.
 */
package cn.talvoria.smackx.offlinefiletransfer;

import cn.talvoria.smackx.packet.FileTransferPermissionPacket;
import cn.talvoria.smackx.provider.FileTransferPermissionProvider;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.provider.ProviderManager;

/**
 * 获取离线文件的权限
 */
public class FileTransferPermissionManager {

	/**
	 * 获取群组的离线文件传输权限
	 * 
	 * @param conn
	 *            XMPP连接
	 * @param groupName
	 *            群组名称
	 * @return 传输权限（是否允许传输）
	 */
	public static boolean getPermission(Connection conn, String groupName) {

		// Default answer. It stays false unless a reply arrives, so a timeout reads as "not
		// allowed".
		boolean isCanSend = false;

		FileTransferPermissionPacket packet = new FileTransferPermissionPacket();
		
		
		packet.setFrom(conn.getUser());
		// With service name S, the request goes to proxy.S.
		packet.setTo("proxy." + conn.getServiceName());
		packet.setType(IQ.Type.GET);
		packet.setGroupName(groupName);

		// 初始化包过滤器
		PacketFilter packetFilter = new PacketIDFilter(packet.getPacketID());
		// 创建包接收器
		PacketCollector collector = conn.createPacketCollector(packetFilter);
		// 向服务器异步发送请求
		conn.sendPacket(packet);
		// 从服务器接收返回结果
		Packet ret = collector.nextResult(5000L);
		// Cancelled once the wait ends, reply or not, so the collector no longer receives packets
		// from the connection.
		collector.cancel();
		
		FileTransferPermissionPacket response =(FileTransferPermissionPacket)ret;
		
		// Null means the 5000 ms wait ran out. Any reply that did arrive, whatever its IQ type, is
		// read through isCanSend.
		if (null != response){
			isCanSend = response.isCanSend();
		}

		return isCanSend;
	}

	static {
		// Replies are parsed into FileTransferPermissionPacket, so the cast above holds.
		ProviderManager.getInstance().addIQProvider("query", FileTransferPermissionPacket.NAMESPACE,
				new FileTransferPermissionProvider());
	}
}
