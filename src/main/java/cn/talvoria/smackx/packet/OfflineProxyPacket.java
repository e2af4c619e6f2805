/*
 * IQ holding the offline-file proxy's host information and a list of waiting files.
 * OfflineProxyProvider fills it from a hostinfo element and one file element per file;
 * getChildElementXML writes the same elements back, with every value as an XML-escaped attribute
 * and null values omitted. HostInfo and FileInfo are value holders whose fields are set only
 * through their constructors.
 */
package cn.talvoria.smackx.packet;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

/**
 * Pushed by the offline-file proxy when the user comes online: where to fetch the files and the
 * files waiting for the user.
 * <pre>&lt;query xmlns="ng:iq:offlineproxy"&gt;&lt;hostinfo proxyJID="" proxyIP="" proxyPort=""/&gt;
 * &lt;file fileName="" fileSize="" fileDesc="" initiator="" md5="" dataString=""/&gt;...&lt;/query&gt;</pre>
 */
public class OfflineProxyPacket extends IQ {

	public static final String NAMESPACE = "ng:iq:offlineproxy";

	/**
	 * Null until setHostInfo is called; while null, no hostinfo element is written.
	 */
	private HostInfo hostInfo;
	/**
	 * getList returns this same list, so adding to it also changes the XML written.
	 */
	private List<FileInfo> list = new ArrayList<FileInfo>();

	public HostInfo getHostInfo() {
		return hostInfo;
	}

	public void setHostInfo(HostInfo hostInfo) {
		this.hostInfo = hostInfo;
	}

	public List<FileInfo> getList() {
		return list;
	}

	public void addFileInfo(FileInfo fileInfo) {
		list.add(fileInfo);
	}

	@Override
	public String getChildElementXML() {
		StringBuilder sb = new StringBuilder("<query xmlns=\"" + NAMESPACE + "\">");
		if (hostInfo != null) {
			sb.append("<hostinfo");
			attribute(sb, "proxyJID", hostInfo.proxyJID);
			attribute(sb, "proxyIP", hostInfo.proxyIP);
			attribute(sb, "proxyPort", hostInfo.proxyPort);
			sb.append("/>");
		}
		for (FileInfo fi : list) {
			sb.append("<file");
			attribute(sb, "fileName", fi.fileName);
			attribute(sb, "fileSize", fi.fileSize);
			attribute(sb, "fileDesc", fi.fileDesc);
			attribute(sb, "initiator", fi.initiator);
			attribute(sb, "md5", fi.md5);
			attribute(sb, "dataString", fi.dataString);
			sb.append("/>");
		}
		return sb.append("</query>").toString();
	}

	/**
	 * A null value adds no attribute, so a file with only fileName set writes a file element with
	 * just that attribute.
	 */
	private static void attribute(StringBuilder sb, String name, String value) {
		if (value != null) {
			sb.append(' ').append(name).append("=\"").append(StringUtils.escapeForXML(value)).append('"');
		}
	}

	/**
	 * The proxy's address and the loopback port it serves the files on.
	 */
	public static class HostInfo {
		private String proxyJID;
		private String proxyIP;
		private String proxyPort;

		/**
		 * Arguments are in the attribute order proxyJID, proxyIP, proxyPort, matching
		 * OfflineProxyProvider's call.
		 */
		public HostInfo(String proxyJID, String proxyIP, String proxyPort) {
			this.proxyJID = proxyJID;
			this.proxyIP = proxyIP;
			this.proxyPort = proxyPort;
		}

		public String getProxyJID() {
			return proxyJID;
		}

		public String getProxyIP() {
			return proxyIP;
		}

		public String getProxyPort() {
			return proxyPort;
		}
	}

	/**
	 * One waiting file; dataString names it at the proxy.
	 */
	public static class FileInfo {
		private String fileName;
		private String fileSize;
		private String fileDesc;
		private String initiator;
		private String md5;
		private String dataString;

		/**
		 * Argument order is fileName, fileSize, fileDesc, initiator, md5, dataString; all are
		 * strings, so fileSize is kept as received rather than parsed.
		 */
		public FileInfo(String fileName, String fileSize, String fileDesc, String initiator, String md5,
				String dataString) {
			this.fileName = fileName;
			this.fileSize = fileSize;
			this.fileDesc = fileDesc;
			this.initiator = initiator;
			this.md5 = md5;
			this.dataString = dataString;
		}

		public String getFileName() {
			return fileName;
		}

		public String getFileSize() {
			return fileSize;
		}

		public String getFileDesc() {
			return fileDesc;
		}

		public String getInitiator() {
			return initiator;
		}

		public String getMd5() {
			return md5;
		}

		public String getDataString() {
			return dataString;
		}
	}
}
