/*
 * Turns an offline-file proxy packet into transfer requests. Packets without host info are
 * ignored. Otherwise the proxy address is shared by one request per listed file, with the packet
 * sender as server. Each request gets a random session ID of "jsi_" plus a non-negative long
 * before going to OfflineTransferManager.
 */
package cn.talvoria.netcall.offlinefiletransfer;

import cn.talvoria.smackx.packet.OfflineProxyPacket;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;

public class OfflineFileProxyListener implements PacketListener {

	public void processPacket(Packet packet) {
		OfflineProxyPacket info = (OfflineProxyPacket) packet; 
		String proxyIP = "";
		String proxyPort = "";
		String proxyJID = "";
		String from = info.getFrom();
		@SuppressWarnings("unused")
		String to = info.getTo();
		OfflineProxyPacket.HostInfo hostinfo = info.getHostInfo();
		if (hostinfo != null) {
			proxyJID = hostinfo.getProxyJID();
			proxyIP = hostinfo.getProxyIP();
			proxyPort = hostinfo.getProxyPort();
			for (OfflineProxyPacket.FileInfo fi: info.getList()) {
				String fileName = fi.getFileName();
				String fileSize = fi.getFileSize();
				String fileDesc = fi.getFileDesc();
				String initiator = fi.getInitiator();
				String md5 = fi.getMd5();
				String dataString = fi.getDataString();
				OfflineFileTransferRequest request = new OfflineFileTransferRequest(
						fileName,fileSize,fileDesc,initiator,md5,from,proxyIP,proxyPort,dataString);
				request.setSession("jsi_" + Math
						.abs(OfflineFileTransferRequest.randomGenerator.nextLong()));
				OfflineTransferManager.handleTransferRequest( request);
			}

		}
	}

}
