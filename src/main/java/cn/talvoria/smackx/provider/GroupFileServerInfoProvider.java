/*
 * Copies serverinfo's ip, port, database, user and password attributes into the packet while the
 * parser is on the opening tag, then advances to serverinfo's end tag.
 */
package cn.talvoria.smackx.provider;

import cn.talvoria.smackx.packet.GroupFileServerInfoPacket;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * 读serverinfo的属性, 然后读到它的结束标签.
 */
public class GroupFileServerInfoProvider implements IQProvider {

	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		GroupFileServerInfoPacket packet = new GroupFileServerInfoPacket();
		// Attributes must be read here, before any next call moves the parser off the start tag; a
		// missing attribute gives null.
		packet.setIp(parser.getAttributeValue("", "ip"));
		packet.setPort(parser.getAttributeValue("", "port"));
		packet.setDatabase(parser.getAttributeValue("", "database"));
		packet.setUserName(parser.getAttributeValue("", "user"));
		packet.setPassword(parser.getAttributeValue("", "password"));
		while (parser.getEventType() != XmlPullParser.END_TAG
				|| !"serverinfo".equals(parser.getName())) {
			parser.next();
		}
		return packet;
	}

}
