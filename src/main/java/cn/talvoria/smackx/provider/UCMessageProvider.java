/*
 * Turns a ucmessage element back into a UCMessagePacket by reading the attributes that
 * UCMessagePacket.toXML writes.
 */
package cn.talvoria.smackx.provider;

import cn.talvoria.smackx.packet.UCMessagePacket;

import java.util.Date;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

public class UCMessageProvider implements PacketExtensionProvider {

	@Override
	public PacketExtension parseExtension(XmlPullParser parser)
			throws Exception {
		UCMessagePacket uc = new UCMessagePacket();
		uc.setMessageContent(parser.getAttributeValue("", "messageContent"));
		uc.setMessageStatue(parser.getAttributeValue("", "messageStatue"));
		uc.setModuleName(parser.getAttributeValue("", "moduleName"));
		// parseBoolean gives true only for "true" in any letter case. Anything else, including a
		// missing attribute, gives false.
		uc.setRead(Boolean.parseBoolean(parser.getAttributeValue("", "isRead")));
		uc.setSystemName(parser.getAttributeValue("", "systemName"));
		uc.setUrlString(parser.getAttributeValue("", "urlString"));
		// A missing or non-numeric when attribute makes Long.parseLong throw
		// NumberFormatException, and that fails the whole parse.
		uc.setWhen(new Date(Long.parseLong(parser.getAttributeValue("", "when"))));
		return uc;
	}

}
