/*
 * Fills a poll IQ from the text of its spid, spjid, sessionid, solve and satisfy children until
 * the opening element's end tag; other children are read and ignored, and a repeated child keeps
 * its last value.
 */
package cn.talvoria.smackx.consultant.provider;

import cn.talvoria.smackx.consultant.packet.SpecialistPollPacket;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class SpecialistPollProvider implements IQProvider {

	public IQ parseIQ(XmlPullParser parser) throws Exception {
		SpecialistPollPacket poll = new SpecialistPollPacket();
		int depth = parser.getDepth();
		while (parser.next() != XmlPullParser.END_TAG || parser.getDepth() > depth) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();
			// Text is read before the name is matched, which moves the parser to the child's end
			// tag for known and unknown names alike.
			String text = parser.nextText();
			if ("spid".equals(name)) {
				poll.setSpid(text);
			} else if ("spjid".equals(name)) {
				poll.setSpjid(text);
			} else if ("sessionid".equals(name)) {
				poll.setSessionId(text);
			} else if ("solve".equals(name)) {
				poll.setSolve(text);
			} else if ("satisfy".equals(name)) {
				poll.setSatisfy(text);
			}
		}
		return poll;
	}
}
