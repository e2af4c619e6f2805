/*
 * Group search IQ: the request carries keyword and grade as attributes of the query, and the
 * result lists each found group as an item with jid, name and count. getChildElementXML writes
 * both parts from the same object, and getGroups returns the list that the items are written from.
 */
package cn.talvoria.smackx.packet;

import cn.talvoria.smackx.searchchinagroup.ChinaGroupInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

/**
 * &lt;query xmlns="ng:iq:searchchinagroup" keyword=".." grade=".."&gt; asks the group service for
 * groups; the reply adds one &lt;item jid=".." name=".." count=".."/&gt; per group found.
 */
public class SearchChinaGroupPacket extends IQ {

	private String keyword;
	private String grade;
	private List<ChinaGroupInfo> groups = new ArrayList<ChinaGroupInfo>();

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public String getGrade() {
		return grade;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public List<ChinaGroupInfo> getGroups() {
		return groups;
	}

	@Override
	public String getChildElementXML() {
		StringBuilder buf = new StringBuilder("<query xmlns=\"ng:iq:searchchinagroup\"");
		// keyword and grade are optional attributes; each is XML-escaped and omitted when null,
		// e.g. keyword "a&b" is written keyword="a&amp;b".
		if (keyword != null) {
			buf.append(" keyword=\"").append(StringUtils.escapeForXML(keyword)).append('"');
		}
		if (grade != null) {
			buf.append(" grade=\"").append(StringUtils.escapeForXML(grade)).append('"');
		}
		buf.append('>');
		// Each item writes jid and name XML-escaped and count as returned by getCount.
		for (ChinaGroupInfo info : groups) {
			buf.append("<item jid=\"").append(StringUtils.escapeForXML(info.getJid()))
					.append("\" name=\"").append(StringUtils.escapeForXML(info.getName()))
					.append("\" count=\"").append(info.getCount()).append("\"/>");
		}
		return buf.append("</query>").toString();
	}
}
