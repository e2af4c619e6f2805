/*
 * Writes the expert query with action and expertname attributes only when an action is set,
 * followed by one self-closing expert element per listed identity. ExpertProvider reads the same
 * shape back. ExpertManager sends a bare get, with no action and no experts, to list identities,
 * and a set with an action to log one in or out.
 */
package cn.talvoria.smackx.specialist.packet;

import cn.talvoria.smackx.specialist.entity.Expert;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

/**
 * The user's expert identities. A get is answered with one expert element per identity; a set
 * with action login or exit logs the named identity in or out.
 */
public class ExpertIQ extends IQ {

	private String action;
	private String expertname;
	/**
	 * getExperts returns this list itself, so callers see and change the packet's own list.
	 */
	private final List<Expert> experts = new ArrayList<Expert>();

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getExpertname() {
		return expertname;
	}

	public void setExpertname(String expertname) {
		this.expertname = expertname;
	}

	public List<Expert> getExperts() {
		return experts;
	}

	public void addExpert(Expert expert) {
		experts.add(expert);
	}

	public String getChildElementXML() {
		StringBuilder buf = new StringBuilder();
		buf.append("<query xmlns=\"ng:iq:specialistsearch\"");
		if (action != null) {
			buf.append(" action=\"").append(StringUtils.escapeForXML(action)).append("\"");
			buf.append(" expertname=\"").append(StringUtils.escapeForXML(expertname)).append("\"");
		}
		buf.append(">");
		for (Expert expert : experts) {
			buf.append("<expert expertname=\"").append(StringUtils.escapeForXML(expert.getExpertname()));
			buf.append("\" specialty=\"").append(StringUtils.escapeForXML(expert.getSpecialty()));
			buf.append("\" maxuser=\"").append(StringUtils.escapeForXML(expert.getMaxuser()));
			// Written as true or false, the exact text that ExpertProvider compares with "true".
			buf.append("\" online=\"").append(expert.isOnline());
			buf.append("\" onlinetime=\"").append(StringUtils.escapeForXML(expert.getOnlineTime()));
			buf.append("\"/>");
		}
		buf.append("</query>");
		return buf.toString();
	}
}
