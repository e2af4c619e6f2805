/*
 * Makes a presence IQ from the opening element's type and spid attributes, with a missing type
 * becoming "offline", then skips everything up to that element's end tag.
 */
package cn.talvoria.smackx.consultant.provider;

import cn.talvoria.smackx.consultant.packet.SpecialistPresence;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class SpecialistPresenceProvider implements IQProvider {

	public IQ parseIQ(XmlPullParser parser) throws Exception {
		String type = parser.getAttributeValue("", "type");
		SpecialistPresence presence = new SpecialistPresence(type == null ? "offline" : type);
		presence.setSpID(parser.getAttributeValue("", "spid"));
		int depth = parser.getDepth();
		// The empty loop only advances the parser; it ends at the END_TAG back at the starting
		// depth.
		while (parser.next() != XmlPullParser.END_TAG || parser.getDepth() > depth) {
			// nothing inside
		}
		return presence;
	}
}
