/*
 * Turns a room-upgrade query into a RoomUpgradePacket by walking parser events until </query>.
 * Each <item> start tag opens a new Item filled from its attributes, and the applyReason and
 * rejectReason children set that Item's texts. The </item> end tag then adds the Item to the
 * packet, so items keep document order.
 */
package cn.talvoria.smackx.provider;

import cn.talvoria.smackx.packet.RoomUpgradePacket;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * Reads &lt;query xmlns="ng:iq:roomupgrade"&gt; into a RoomUpgradePacket; absent counts are 0.
 */
public class RoomUpgradeProvider implements IQProvider {

	/**
	 * Expects the parser on the <query> start tag and returns once its matching end tag is read.
	 */
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		RoomUpgradePacket packet = new RoomUpgradePacket();
		RoomUpgradePacket.Item item = null;
		while (true) {
			int eventType = parser.next();
			if (eventType == XmlPullParser.START_TAG) {
				if ("item".equals(parser.getName())) {
					item = new RoomUpgradePacket.Item();
					item.setHandlerType(parser.getAttributeValue("", "handlerType"));
					item.setUpgradeId(parser.getAttributeValue("", "upgradeId"));
					item.setRoomName(parser.getAttributeValue("", "roomName"));
					item.setApplicant(parser.getAttributeValue("", "applicant"));
					item.setApplyTime(parser.getAttributeValue("", "applyTime"));
					item.setAuditor(parser.getAttributeValue("", "auditor"));
					item.setIsPass(parser.getAttributeValue("", "isPass"));
					// For example, applyCount="50" gives 50 and a missing attribute gives 0;
					// non-numeric text throws NumberFormatException out of parseIQ.
					item.setApplyCount(count(parser.getAttributeValue("", "applyCount")));
					item.setCurrentCount(count(parser.getAttributeValue("", "currentCount")));
					item.setFinalCount(count(parser.getAttributeValue("", "finalCount")));
				} else if ("applyReason".equals(parser.getName())) {
					// nextText reads the element's text and leaves the parser on that element's
					// end tag.
					item.setApplyReason(parser.nextText());
				} else if ("rejectReason".equals(parser.getName())) {
					item.setRejectReason(parser.nextText());
				}
			} else if (eventType == XmlPullParser.END_TAG) {
				if ("item".equals(parser.getName())) {
					packet.addItem(item);
				} else if ("query".equals(parser.getName())) {
					break;
				}
			}
		}
		return packet;
	}

	/**
	 * Only null, meaning an absent attribute, becomes 0; any other text must parse as an int.
	 */
	private static int count(String value) {
		return value == null ? 0 : Integer.parseInt(value);
	}
}
