/*
 * Reads a group-sort reply: each group element's name and integer sort are put into GroupSortIQ's
 * map in document order until the query end tag.
 */
package cn.talvoria.smackx.provider;

import cn.talvoria.smackx.packet.GroupSortIQ;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class GroupSortProvider implements IQProvider {

	public IQ parseIQ(XmlPullParser parser) throws Exception {
		GroupSortIQ iq = new GroupSortIQ();
		boolean done = false;
		while (!done) {
			int eventType = parser.next();
			if (eventType == XmlPullParser.START_TAG && parser.getName().equals("group")) {
				// sort goes through Integer.parseInt, e.g. sort="2" maps the name to 2.
				iq.getGroups().put(parser.getAttributeValue("", "name"),
						Integer.parseInt(parser.getAttributeValue("", "sort")));
			} else if (eventType == XmlPullParser.END_TAG && parser.getName().equals("query")) {
				done = true;
			}
		}
		return iq;
	}
}
