/*
 * Builds a queue-size IQ from the item children of the opening element, adding one entry per item
 * in document order until that element's end tag.
 */
package cn.talvoria.smackx.consultant.provider;

import cn.talvoria.smackx.consultant.packet.SpecialistQueueSize;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class QueueSizeProvider implements IQProvider {

	public IQ parseIQ(XmlPullParser parser) throws Exception {
		SpecialistQueueSize queueSize = new SpecialistQueueSize();
		int depth = parser.getDepth();
		while (parser.next() != XmlPullParser.END_TAG || parser.getDepth() > depth) {
			if (parser.getEventType() == XmlPullParser.START_TAG && "item".equals(parser.getName())) {
				String spid = parser.getAttributeValue("", "spid");
				String size = parser.getAttributeValue("", "size");
				String max = parser.getAttributeValue("", "max");
				// With no max attribute the two-argument form is used and a missing size becomes
				// an empty string; otherwise current and max are parsed as ints, e.g. current="3"
				// max="10" gives 3 and 10.
				if (max == null) {
					queueSize.addItem(spid, size == null ? "" : size);
				} else {
					queueSize.addItem(spid, size, Integer.parseInt(parser.getAttributeValue("", "current")),
							Integer.parseInt(max));
				}
			}
		}
		return queueSize;
	}
}
