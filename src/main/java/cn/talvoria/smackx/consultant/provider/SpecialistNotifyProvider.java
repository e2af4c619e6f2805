/*
 * Fills a notify IQ from the text of its spid, spjid, status and result children until the opening
 * element's end tag; other children are read and dropped, and a repeated child overwrites the
 * earlier value.
 */
package cn.talvoria.smackx.consultant.provider;

import cn.talvoria.smackx.consultant.packet.SpecialistNotifyPacket;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class SpecialistNotifyProvider implements IQProvider {

	public IQ parseIQ(XmlPullParser parser) throws Exception {
		SpecialistNotifyPacket notify = new SpecialistNotifyPacket();
		int depth = parser.getDepth();
		while (parser.next() != XmlPullParser.END_TAG || parser.getDepth() > depth) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();
			// The text is read for every start tag before the name is checked, so an unknown
			// child's text is passed over as well.
			String text = parser.nextText();
			if ("spid".equals(name)) {
				notify.setSpid(text);
			} else if ("spjid".equals(name)) {
				notify.setSpjid(text);
			} else if ("status".equals(name)) {
				notify.setStatus(text);
			} else if ("result".equals(name)) {
				notify.setResult(text);
			}
		}
		return notify;
	}
}
