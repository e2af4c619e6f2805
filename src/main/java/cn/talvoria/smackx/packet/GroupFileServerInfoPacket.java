/*
 * IQ for the group file store's connection details: ip, port, database, user name and password,
 * each set by GroupFileServerInfoProvider from a reply's attributes. getChildElementXML writes one
 * self-closing serverinfo element, adding an attribute only for each non-null field through
 * GroupFileSendPacket.attribute.
 */
package cn.talvoria.smackx.packet;

import org.jivesoftware.smack.packet.IQ;

/**
 * 群文件库(mongoDB)的连接信息: 请求为空的serverinfo, 回复以属性带回地址, 端口, 库名, 用户名和密码.
 */
public class GroupFileServerInfoPacket extends IQ {

	private String ip;
	private String port;
	private String database;
	private String userName;
	private String password;

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public String getDatabase() {
		return database;
	}

	public void setDatabase(String database) {
		this.database = database;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	@Override
	public String getChildElementXML() {
		// With every field null, as in a request, the output is just <serverinfo
		// xmlns="ng:iq:groupfile"/>.
		StringBuilder buf = new StringBuilder();
		buf.append("<serverinfo xmlns=\"ng:iq:groupfile\"");
		GroupFileSendPacket.attribute(buf, "ip", ip);
		GroupFileSendPacket.attribute(buf, "port", port);
		GroupFileSendPacket.attribute(buf, "database", database);
		// userName goes out as user, matching the attribute the provider reads.
		GroupFileSendPacket.attribute(buf, "user", userName);
		GroupFileSendPacket.attribute(buf, "password", password);
		buf.append("/>");
		return buf.toString();
	}
}
