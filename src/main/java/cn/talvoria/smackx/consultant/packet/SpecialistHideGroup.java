package cn.talvoria.smackx.consultant.packet;

import java.util.LinkedHashSet;
import java.util.Set;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

/**
 * The groups a user hides. A SET stores one tab's set (grouptype 产品, 领域, 行业, or "" for the other
 * roots); a GET gets back the groups of every tab:
 * <pre>&lt;hidegroup xmlns="ng:iq:hidegroup" username="alice@host/netcall" grouptype="产品"&gt;&lt;group&gt;产品::X&lt;/group&gt;&lt;/hidegroup&gt;</pre>
 */
public class SpecialistHideGroup extends IQ {

	private String username = "";
	private String groupType;
	private Set<String> hideGroups = new LinkedHashSet<String>();

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username == null ? "" : username;
	}

	public String getGroupType() {
		return groupType;
	}

	public void setGroupType(String groupType) {
		this.groupType = groupType;
	}

	/**
	 * Never null.
	 */
	public Set<String> getHideGroups() {
		return hideGroups;
	}

	public void setHideGroups(Set<String> hideGroups) {
		this.hideGroups = hideGroups == null ? new LinkedHashSet<String>() : hideGroups;
	}

	@Override
	public String getChildElementXML() {
		StringBuilder buf = new StringBuilder("<hidegroup xmlns=\"ng:iq:hidegroup\" username=\"");
		buf.append(StringUtils.escapeForXML(username)).append("\"");
		if (groupType != null) {
			buf.append(" grouptype=\"").append(StringUtils.escapeForXML(groupType)).append("\"");
		}
		buf.append(">");
		for (String group : hideGroups) {
			buf.append("<group>").append(StringUtils.escapeForXML(group)).append("</group>");
		}
		return buf.append("</hidegroup>").toString();
	}
}
