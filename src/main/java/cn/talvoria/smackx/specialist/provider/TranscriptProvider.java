/*
 * Builds a TranscriptIQ from an XML query by pulling parser events until the closing query tag.
 * Each item element starts a new Item, and the child elements that follow fill in the latest Item.
 */
package cn.talvoria.smackx.specialist.provider;

import cn.talvoria.smackx.specialist.packet.TranscriptIQ;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class TranscriptProvider implements IQProvider {

	public IQ parseIQ(XmlPullParser parser) throws Exception {
		TranscriptIQ iq = new TranscriptIQ();
		TranscriptIQ.Item item = null;
		// Each item tag adds its Item to the IQ at once, so later fields are set on the object the
		// IQ already holds. Unknown tags are skipped, and the loop ends only at the query end tag.
		while (true) {
			int eventType = parser.next();
			if (eventType == XmlPullParser.START_TAG) {
				String name = parser.getName();
				if ("item".equals(name)) {
					item = new TranscriptIQ.Item();
					iq.addItem(item);
				} else if ("askername".equals(name)) {
					item.setAskername(parser.nextText());
				} else if ("body".equals(name)) {
					item.setBody(parser.nextText());
				} else if ("expertname".equals(name)) {
					item.setExpertname(parser.nextText());
				} else if ("logtime".equals(name)) {
					// The logtime text is parsed as a long, so text that is not a decimal number
					// makes parseLong throw NumberFormatException, which leaves parseIQ.
					item.setLogTime(Long.parseLong(parser.nextText()));
				} else if ("username".equals(name)) {
					item.setUsername(parser.nextText());
				}
			} else if (eventType == XmlPullParser.END_TAG && "query".equals(parser.getName())) {
				break;
			}
		}
		return iq;
	}
}
