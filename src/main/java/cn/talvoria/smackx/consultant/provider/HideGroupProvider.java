/*
 * Reads a hide-group IQ: username and grouptype come from the opening element's attributes, and
 * each group child's text is added, in document order, to the packet's hide-group collection.
 */
package cn.talvoria.smackx.consultant.provider;

import cn.talvoria.smackx.consultant.packet.SpecialistHideGroup;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class HideGroupProvider implements IQProvider {

	public IQ parseIQ(XmlPullParser parser) throws Exception {
		SpecialistHideGroup hideGroup = new SpecialistHideGroup();
		hideGroup.setUsername(parser.getAttributeValue("", "username"));
		hideGroup.setGroupType(parser.getAttributeValue("", "grouptype"));
		// Stops only at the end tag back at this starting depth, so the end tags of inner elements
		// do not end the loop.
		int depth = parser.getDepth();
		while (parser.next() != XmlPullParser.END_TAG || parser.getDepth() > depth) {
			if (parser.getEventType() == XmlPullParser.START_TAG && "group".equals(parser.getName())) {
				hideGroup.getHideGroups().add(parser.nextText());
			}
		}
		return hideGroup;
	}
}
