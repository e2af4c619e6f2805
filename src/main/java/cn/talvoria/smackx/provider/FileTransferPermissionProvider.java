/*
 * Reads a permission query's groupName text and canSend flag into FileTransferPermissionPacket and
 * returns at the query end tag; other elements are passed over.
 */
package cn.talvoria.smackx.provider;

import cn.talvoria.smackx.packet.FileTransferPermissionPacket;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class FileTransferPermissionProvider implements IQProvider {

	public IQ parseIQ(XmlPullParser parser) throws Exception {
		FileTransferPermissionPacket packet = new FileTransferPermissionPacket();
		while (true) {
			int eventType = parser.next();
			if (eventType == XmlPullParser.START_TAG && "groupName".equals(parser.getName())) {
				packet.setGroupName(parser.nextText());
			} else if (eventType == XmlPullParser.START_TAG && "canSend".equals(parser.getName())) {
				// canSend is true only for text equal to "true" ignoring case; "1" or "yes" give
				// false.
				packet.setCanSend(Boolean.parseBoolean(parser.nextText()));
			} else if (eventType == XmlPullParser.END_TAG && "query".equals(parser.getName())) {
				return packet;
			}
		}
	}
}
