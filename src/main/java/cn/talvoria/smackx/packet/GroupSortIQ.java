/*
 * Carries contact-group ordering as a map from group name to sort position; GroupSortProvider
 * fills it and getChildElementXML writes one group element per entry.
 */
package cn.talvoria.smackx.packet;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

/**
 * 联系人分组的排序：请求为空的query，应答的每个group给出组名及其位置。
 */
public class GroupSortIQ extends IQ {

	/**
	 * LinkedHashMap keeps groups in put order; putting an existing name again replaces its value
	 * but not its place.
	 */
	private Map<String, Integer> groups = new LinkedHashMap<String, Integer>();

	/**
	 * 组名 → 位置
	 */
	public Map<String, Integer> getGroups() {
		return groups;
	}

	@Override
	public String getChildElementXML() {
		StringBuilder buf = new StringBuilder();
		buf.append("<query xmlns=\"ng:iq:contactgroupsort\">");
		for (Map.Entry<String, Integer> group : groups.entrySet()) {
			buf.append("<group name=\"").append(StringUtils.escapeForXML(group.getKey()))
					.append("\" sort=\"").append(group.getValue()).append("\"/>");
		}
		buf.append("</query>");
		return buf.toString();
	}
}
