/*
 * Message extension describing a group file: the file store's ip, port, database and credentials
 * plus the file's md5, name, size, sid and sender, all fixed at construction. toXML writes them as
 * attributes of one empty groupfilesend element in the ng:iq:groupfile namespace, the form
 * GroupFileSendFilter matches; the attribute helper is also used by GroupFileServerInfoPacket.
 */
package cn.talvoria.smackx.packet;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;

/**
 * 群图片消息扩展: 文件库的地址和登录信息, 以及文件的md5, 名字, 大小和发送者. 全部写成属性,
 * GroupFileSendProvider按同样的名字读回.
 */
public class GroupFileSendPacket implements PacketExtension {

	private String ip;
	private String port;
	private String database;
	private String userName;
	private String password;
	private String md5;
	private String fileName;
	private String fileSize;
	private String sid;
	private String sender;

	public GroupFileSendPacket(String ip, String port, String database,
			String userName, String password, String md5, String fileName,
			String fileSize, String sid, String sender) {
		this.ip = ip;
		this.port = port;
		this.database = database;
		this.userName = userName;
		this.password = password;
		this.md5 = md5;
		this.fileName = fileName;
		this.fileSize = fileSize;
		this.sid = sid;
		this.sender = sender;
	}

	public String getIp() {
		return ip;
	}

	public String getPort() {
		return port;
	}

	public String getDatabase() {
		return database;
	}

	public String getUserName() {
		return userName;
	}

	public String getPassword() {
		return password;
	}

	public String getMd5() {
		return md5;
	}

	public String getFileName() {
		return fileName;
	}

	public String getFileSize() {
		return fileSize;
	}

	public String getSid() {
		return sid;
	}

	public String getSender() {
		return sender;
	}

	@Override
	public String getElementName() {
		return "groupfilesend";
	}

	@Override
	public String getNamespace() {
		return "ng:iq:groupfile";
	}

	public String toXML() {
		StringBuilder buf = new StringBuilder();
		buf.append("<").append(getElementName());
		buf.append(" xmlns=\"").append(getNamespace()).append("\"");
		attribute(buf, "ip", ip);
		attribute(buf, "port", port);
		attribute(buf, "database", database);
		// The userName field is written under the attribute name user, the same name
		// GroupFileServerInfoPacket uses for it.
		attribute(buf, "user", userName);
		attribute(buf, "password", password);
		attribute(buf, "md5", md5);
		attribute(buf, "fileName", fileName);
		attribute(buf, "fileSize", fileSize);
		attribute(buf, "sid", sid);
		attribute(buf, "sender", sender);
		buf.append("/>");
		return buf.toString();
	}

	/**
	 * Package-private and static, and also called by GroupFileServerInfoPacket; a null value
	 * writes nothing, and values are XML-escaped, e.g. sender "a&b" becomes sender="a&amp;b".
	 */
	static void attribute(StringBuilder buf, String name, String value) {
		if (value != null) {
			buf.append(" ").append(name).append("=\"")
					.append(StringUtils.escapeForXML(value)).append("\"");
		}
	}
}
