/*
 * Gathers transcript items in the order they are added and writes them inside a chattranscript
 * query, one <item> per entry. Each item's child elements come from its five fields through
 * append.
 */
package cn.talvoria.smackx.specialist.packet;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

/**
 * Chat transcripts of consultations, one item each, stored with a set. An item's body is the
 * messages' XML text, escaped.
 */
public class TranscriptIQ extends IQ {

	private final List<Item> items = new ArrayList<Item>();

	public List<Item> getItems() {
		return items;
	}

	public void addItem(Item item) {
		items.add(item);
	}

	public String getChildElementXML() {
		// An empty list still yields an empty query element.
		StringBuilder buf = new StringBuilder("<query xmlns=\"ng:iq:chattranscript\">");
		for (Item item : items) {
			buf.append("<item>");
			// Children always come in this order, and a null string field drops its element. An
			// item with nothing set is therefore written as <item><logtime>0</logtime></item>.
			append(buf, "askername", item.askername);
			append(buf, "body", item.body);
			append(buf, "expertname", item.expertname);
			append(buf, "logtime", Long.toString(item.logTime));
			append(buf, "username", item.username);
			buf.append("</item>");
		}
		return buf.append("</query>").toString();
	}

	private static void append(StringBuilder buf, String name, String value) {
		if (value != null) {
			// Body text is escaped here too, so XML markup in a body travels as text.
			buf.append("<").append(name).append(">").append(StringUtils.escapeForXML(value));
			buf.append("</").append(name).append(">");
		}
	}

	public static class Item {
		/**
		 * The outer class reads these private fields directly, which Java permits for nested
		 * classes.
		 */
		private String askername;
		private String body;
		private String expertname;
		private long logTime;
		private String username;

		public String getAskername() {
			return askername;
		}

		public void setAskername(String askername) {
			this.askername = askername;
		}

		public String getBody() {
			return body;
		}

		public void setBody(String body) {
			this.body = body;
		}

		public String getExpertname() {
			return expertname;
		}

		public void setExpertname(String expertname) {
			this.expertname = expertname;
		}

		public long getLogTime() {
			return logTime;
		}

		public void setLogTime(long logTime) {
			this.logTime = logTime;
		}

		public String getUsername() {
			return username;
		}

		public void setUsername(String username) {
			this.username = username;
		}
	}
}
