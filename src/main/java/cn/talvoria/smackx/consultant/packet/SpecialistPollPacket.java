package cn.talvoria.smackx.consultant.packet;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

/**
 * The rating of a consultation (SET to the server), or the server's push asking for one after the
 * consultation is over (spid, spjid, sessionid):
 * <pre>&lt;query xmlns="ng:iq:specialistpoll"&gt;&lt;spid/&gt;&lt;spjid/&gt;&lt;sessionid/&gt;&lt;solve/&gt;&lt;satisfy/&gt;&lt;/query&gt;</pre>
 * solve is solve/unsolve, satisfy verysatisfy/satisfy/general/unsatisfy; unset fields are left out.
 */
public class SpecialistPollPacket extends IQ {

	private String spid;
	private String spjid;
	private String sessionId;
	private String solve;
	private String satisfy;

	public String getSpid() {
		return spid;
	}

	public void setSpid(String spid) {
		this.spid = spid;
	}

	public String getSpjid() {
		return spjid;
	}

	public void setSpjid(String spjid) {
		this.spjid = spjid;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getSolve() {
		return solve;
	}

	public void setSolve(String solve) {
		this.solve = solve;
	}

	public String getSatisfy() {
		return satisfy;
	}

	public void setSatisfy(String satisfy) {
		this.satisfy = satisfy;
	}

	@Override
	public String getChildElementXML() {
		StringBuilder buf = new StringBuilder("<query xmlns=\"ng:iq:specialistpoll\">");
		String[] names = { "spid", "spjid", "sessionid", "solve", "satisfy" };
		String[] values = { spid, spjid, sessionId, solve, satisfy };
		for (int i = 0; i < names.length; i++) {
			if (values[i] != null) {
				buf.append("<").append(names[i]).append(">").append(StringUtils.escapeForXML(values[i]));
				buf.append("</").append(names[i]).append(">");
			}
		}
		return buf.append("</query>").toString();
	}
}
