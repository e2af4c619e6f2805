/*
 * Builds a GroupFileSendPacket from the attributes on the extension's start tag and reads no child
 * content.
 */
package cn.talvoria.smackx.provider;

import cn.talvoria.smackx.packet.GroupFileSendPacket;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

public class GroupFileSendProvider implements PacketExtensionProvider {

	@Override
	public PacketExtension parseExtension(XmlPullParser parser)
			throws Exception {
		// Reads from the current start tag. XmlPullParser returns null for an absent attribute,
		// and every value stays a string, so port and fileSize are not checked as numbers here.
		String ip = parser.getAttributeValue("", "ip");
		String port = parser.getAttributeValue("", "port");
		String database = parser.getAttributeValue("", "database");
		String userName = parser.getAttributeValue("", "user");
		String password = parser.getAttributeValue("", "password");
		String md5 = parser.getAttributeValue("", "md5");
		String fileName = parser.getAttributeValue("", "fileName");
		String fileSize = parser.getAttributeValue("", "fileSize");
		String sid=parser.getAttributeValue("", "sid");
		String sender=parser.getAttributeValue("", "sender");
		// Arguments are positional, and the user attribute becomes userName. This order must match
		// the constructor's parameter order.
		return new GroupFileSendPacket(ip,port,database,userName,password,md5,fileName,fileSize,sid,sender);	
	}

}
