/*
 * Builds a roster IQ: each item tag adds an entry built from its spid, jid, truename and action
 * attributes, and each group tag adds its text to the most recent item's groups.
 */
package cn.talvoria.smackx.consultant.provider;

import cn.talvoria.smackx.consultant.packet.SpecialistRosterPacket;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class SpecialistRosterProvider implements IQProvider {

	public IQ parseIQ(XmlPullParser parser) throws Exception {
		SpecialistRosterPacket roster = new SpecialistRosterPacket();
		SpecialistRosterPacket.Item item = null;
		int depth = parser.getDepth();
		while (parser.next() != XmlPullParser.END_TAG || parser.getDepth() > depth) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			if ("item".equals(parser.getName())) {
				item = new SpecialistRosterPacket.Item(parser.getAttributeValue("", "spid"),
						parser.getAttributeValue("", "jid"), parser.getAttributeValue("", "truename"),
						parser.getAttributeValue("", "action"));
				roster.addItem(item);
			} else if ("group".equals(parser.getName()) && item != null) {
				item.groups.add(parser.nextText());
			}
		}
		return roster;
	}
}
