/*
 * Carries an admin check for a username: getChildElementXML writes the username when set and adds
 * isadmin only for RESULT IQs, and AuthAdminProvider fills the same two fields back from a reply.
 */
package cn.talvoria.smackx.packet;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

/**
 * &lt;query xmlns="ng:iq:authadmin"&gt;&lt;username&gt;U&lt;/username&gt;&lt;/query&gt;; the reply
 * adds &lt;isadmin&gt;true|false&lt;/isadmin&gt;. AuthAdminProvider reads it back.
 */
public class AuthAdminPacket extends IQ {

	private String username;
	private boolean admin;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public boolean isAdmin() {
		return admin;
	}

	public void setAdmin(boolean admin) {
		this.admin = admin;
	}

	@Override
	public String getChildElementXML() {
		StringBuilder buf = new StringBuilder("<query xmlns=\"ng:iq:authadmin\">");
		if (username != null) {
			buf.append("<username>").append(StringUtils.escapeForXML(username)).append("</username>");
		}
		// isadmin is written only for RESULT, so a GET carries just the username and admin's false
		// default is never sent in a request.
		if (getType() == IQ.Type.RESULT) {
			buf.append("<isadmin>").append(admin).append("</isadmin>");
		}
		return buf.append("</query>").toString();
	}
}
