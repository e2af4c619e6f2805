/*
 * Walks the children of the leaveword query and copies each known element's text into the matching
 * LeaveWordIQ field; unknown elements are read and ignored.
 */
package cn.talvoria.smackx.specialist.provider;

import cn.talvoria.smackx.specialist.packet.LeaveWordIQ;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * Reads LeaveWordIQ, registered as ("query", "ng:iq:leaveword").
 */
public class LeaveWordProvider implements IQProvider {

	public IQ parseIQ(XmlPullParser parser) throws Exception {
		LeaveWordIQ leaveWord = new LeaveWordIQ();
		int depth = parser.getDepth();
		// Stops at the first end tag back at the starting depth, which closes the query element;
		// end tags of deeper elements keep the loop going.
		while (parser.next() != XmlPullParser.END_TAG || parser.getDepth() > depth) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();
			// nextText needs an element holding only text and throws if it has nested child
			// elements.
			String text = parser.nextText();
			if ("touser".equals(name)) {
				leaveWord.setToUser(text);
			} else if ("fromuser".equals(name)) {
				leaveWord.setFromUser(text);
			} else if ("fromtruename".equals(name)) {
				leaveWord.setFromTrueName(text);
			} else if ("spid".equals(name)) {
				leaveWord.setSpid(text);
			} else if ("msgtype".equals(name)) {
				leaveWord.setMsgType(text);
			} else if ("body".equals(name)) {
				leaveWord.setBody(text);
			} else if ("createdate".equals(name) && text.length() > 0) {
				leaveWord.setCreateDate(Long.parseLong(text));
			}
		}
		return leaveWord;
	}
}
