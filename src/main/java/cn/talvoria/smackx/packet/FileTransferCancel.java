/*
 * Holds an offline-file cancellation: a cancel flag and the file's name, md5 and dataString.
 * getChildElementXML writes them as child elements in a fixed order, and
 * FileTransferCancelProvider reads the same element names back into the setters.
 */
package cn.talvoria.smackx.packet;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

/**
 * Withdraws an offline file: a receiver's rejection to the proxy, or a sender's cancel to the
 * receiver.
 * <pre>&lt;query xmlns="ng:iq:offlinefilecancel"&gt;&lt;cancel&gt;true&lt;/cancel&gt;&lt;fileName/&gt;&lt;md5/&gt;&lt;dataString/&gt;&lt;/query&gt;</pre>
 */
public class FileTransferCancel extends IQ {

	public static final String NAMESPACE = "ng:iq:offlinefilecancel";

	private boolean cancel;
	private String fileName;
	private String md5;
	private String dataString;

	public boolean isCancel() {
		return cancel;
	}

	public void setCancel(boolean cancel) {
		this.cancel = cancel;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public String getDataString() {
		return dataString;
	}

	public void setDataString(String dataString) {
		this.dataString = dataString;
	}

	@Override
	public String getChildElementXML() {
		StringBuilder sb = new StringBuilder("<query xmlns=\"" + NAMESPACE + "\">");
		// cancel is always written, as false if setCancel was never called; the three string
		// elements follow only when non-null, so null fields are absent rather than empty.
		sb.append("<cancel>").append(cancel).append("</cancel>");
		element(sb, "fileName", fileName);
		element(sb, "md5", md5);
		element(sb, "dataString", dataString);
		return sb.append("</query>").toString();
	}

	/**
	 * Appends the element with XML-escaped text, e.g. fileName "a&b.txt" becomes
	 * <fileName>a&amp;b.txt</fileName>; a null value writes nothing.
	 */
	private static void element(StringBuilder sb, String name, String value) {
		if (value != null) {
			sb.append('<').append(name).append('>').append(StringUtils.escapeForXML(value))
					.append("</").append(name).append('>');
		}
	}
}
