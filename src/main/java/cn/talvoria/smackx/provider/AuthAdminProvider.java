/*
 * Reads an authadmin reply into AuthAdminPacket, taking the username text and parsing isadmin with
 * Boolean.parseBoolean, until the query end tag.
 */
package cn.talvoria.smackx.provider;

import cn.talvoria.smackx.packet.AuthAdminPacket;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class AuthAdminProvider implements IQProvider {

	public IQ parseIQ(XmlPullParser parser) throws Exception {
		AuthAdminPacket packet = new AuthAdminPacket();
		while (true) {
			int eventType = parser.next();
			if (eventType == XmlPullParser.START_TAG) {
				if ("username".equals(parser.getName())) {
					packet.setUsername(parser.nextText());
				} else if ("isadmin".equals(parser.getName())) {
					// parseBoolean ignores case and gives false for anything but "true", e.g.
					// "TRUE" is true while "yes" and empty text are false.
					packet.setAdmin(Boolean.parseBoolean(parser.nextText()));
				}
			} else if (eventType == XmlPullParser.END_TAG && "query".equals(parser.getName())) {
				break;
			}
		}
		return packet;
	}
}
