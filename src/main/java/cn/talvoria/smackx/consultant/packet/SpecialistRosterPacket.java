package cn.talvoria.smackx.consultant.packet;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

/**
 * The specialist roster: the reply to a GET, or a SET push of changed items.
 * <pre>&lt;query xmlns="ng:iq:specialistroster"&gt;&lt;item spid="1001" jid="bob@host" truename="王博" [action="remove"]&gt;&lt;group&gt;产品::企业软件(i6)&lt;/group&gt;&lt;/item&gt;&lt;/query&gt;</pre>
 */
public class SpecialistRosterPacket extends IQ {

	private final List<Item> items = new ArrayList<Item>();

	public void addItem(Item item) {
		items.add(item);
	}

	public List<Item> getItems() {
		return items;
	}

	@Override
	public String getChildElementXML() {
		StringBuilder buf = new StringBuilder("<query xmlns=\"ng:iq:specialistroster\">");
		for (Item item : items) {
			buf.append("<item spid=\"").append(StringUtils.escapeForXML(item.spid));
			buf.append("\" jid=\"").append(StringUtils.escapeForXML(item.jid));
			buf.append("\" truename=\"").append(StringUtils.escapeForXML(item.truename)).append("\"");
			if (item.action != null) {
				buf.append(" action=\"").append(item.action).append("\"");
			}
			buf.append(">");
			for (String group : item.groups) {
				buf.append("<group>").append(StringUtils.escapeForXML(group)).append("</group>");
			}
			buf.append("</item>");
		}
		return buf.append("</query>").toString();
	}

	/**
	 * One specialist; action is null, or "remove" in a push that drops it.
	 */
	public static class Item {
		public String spid;
		public String jid;
		public String truename;
		public String action;
		public final List<String> groups = new ArrayList<String>();

		public Item(String spid, String jid, String truename, String action) {
			this.spid = spid;
			this.jid = jid;
			this.truename = truename == null ? "" : truename;
			this.action = action;
		}
	}
}
