/*
 * Holds one offered offline file: its name, size, description, initiator, MD5, the sending server,
 * proxy address, session ID and data string. accept wraps the request in an
 * OfflineIncomingFileTransfer. reject sends a SET FileTransferCancel IQ back to the server with
 * the name, MD5 and data string.
 */
package cn.talvoria.netcall.offlinefiletransfer;

import cn.talvoria.smackx.packet.FileTransferCancel;

import java.util.Random;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.spark.SparkManager;

public class OfflineFileTransferRequest {

	private String fileName;
	private long fileSize;
	private String fileDesc;
	private String initiator;
	private String md5;
	private String server;
	private String proxyIP;
	private String proxyPort;
	private String sessionID;
	private String dataString;
	
	public OfflineFileTransferRequest(String fileName, String fileSize,
			String fileDesc, String initiator,String md5,String from,String proxyIP,String proxyPort,String dataString) {
		this.fileName = fileName;
		// The size arrives as text and is parsed here, so "1024" becomes 1024L, and a non-numeric
		// value throws NumberFormatException out of the constructor.
		this.fileSize = Long.parseLong(fileSize);
		this.fileDesc = fileDesc;
		this.initiator = initiator;
		this.md5 = md5;
		this.server = from;
		this.proxyIP = proxyIP;
		this.proxyPort = proxyPort;
		setDataString(dataString);
	}

	public String getFileName() {
		return fileName;
	}

	public long getFileSize() {
		return fileSize;
	}

	public String getDescription() {
		return fileDesc;
	}

	public String getRequestor() {
		return initiator;
	}
	
	/**
	 * 文件传输开始
	 */
	public OfflineIncomingFileTransfer accept() {
		return new OfflineIncomingFileTransfer(this);
	}
	
	/**
	 * 文件传输已拒绝
	 */
	public void reject() {
		// send the rejection via IQ
        FileTransferCancel cancel = new FileTransferCancel();
        // The cancel goes to whoever sent the offer and is marked as coming from the logged-in
        // user.
        cancel.setTo(server);
        cancel.setFrom(SparkManager.getConnection().getUser());

        cancel.setType(IQ.Type.SET);

        cancel.setCancel(true);
        cancel.setFileName(fileName);
        cancel.setMd5(md5);
        cancel.setDataString(dataString);
        SparkManager.getConnection().sendPacket(cancel);
	}
	
	public String getMd5() {
		return md5;
	}
	
	
	public String getServer() {
		return server;
	}
	
	/**
	 * One shared generator, used by the proxy listener to make session IDs.
	 */
	public static final Random randomGenerator = new Random();

	public String getProxyIP() {
		return proxyIP;
	}

	public String getProxyPort() {
		return proxyPort;
	}

	public String getSession() {
		return sessionID;
	}

	public void setSession(String sessionID) {
		this.sessionID = sessionID;
	}
	
	public void setDataString(String dataString) {
		this.dataString = dataString;
	}
	
	public String getDataString() {
		return dataString;
	}
	
}
