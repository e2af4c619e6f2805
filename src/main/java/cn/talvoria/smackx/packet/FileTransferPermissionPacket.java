/*
 * Asks whether a group may send files: getChildElementXML writes groupName when set and canSend
 * every time, and FileTransferPermissionProvider reads both back from the reply.
 */
package cn.talvoria.smackx.packet;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

/**
 * Asks the proxy whether a group may send offline files; the reply adds canSend.
 * <pre>&lt;query xmlns="ng:iq:filetransferpermission"&gt;&lt;groupName&gt;G&lt;/groupName&gt;&lt;canSend&gt;true&lt;/canSend&gt;&lt;/query&gt;</pre>
 */
public class FileTransferPermissionPacket extends IQ {

	public static final String NAMESPACE = "ng:iq:filetransferpermission";

	private String groupName;
	/**
	 * False until set, so a request built only with setGroupName still carries canSend false.
	 */
	private boolean canSend;

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public boolean isCanSend() {
		return canSend;
	}

	public void setCanSend(boolean canSend) {
		this.canSend = canSend;
	}

	@Override
	public String getChildElementXML() {
		StringBuilder sb = new StringBuilder("<query xmlns=\"" + NAMESPACE + "\">");
		// A null group name omits the element; the name is XML-escaped, so a name containing & or
		// < stays well-formed.
		if (groupName != null) {
			sb.append("<groupName>").append(StringUtils.escapeForXML(groupName)).append("</groupName>");
		}
		sb.append("<canSend>").append(canSend).append("</canSend>");
		return sb.append("</query>").toString();
	}
}
