/*
 * Builds OfflineProxyPacket from the proxy's query: the hostinfo element's attributes become the
 * host info and each file element's attributes become one file entry, in document order, and the
 * packet is returned at the query end tag.
 */
package cn.talvoria.smackx.provider;

import cn.talvoria.smackx.packet.OfflineProxyPacket;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class OfflineProxyProvider implements IQProvider {

	public IQ parseIQ(XmlPullParser parser) throws Exception {
		OfflineProxyPacket packet = new OfflineProxyPacket();
		while (true) {
			int eventType = parser.next();
			// A second hostinfo would replace the first, since setHostInfo overwrites the field.
			if (eventType == XmlPullParser.START_TAG && "hostinfo".equals(parser.getName())) {
				packet.setHostInfo(new OfflineProxyPacket.HostInfo(parser.getAttributeValue("", "proxyJID"),
						parser.getAttributeValue("", "proxyIP"), parser.getAttributeValue("", "proxyPort")));
			} else if (eventType == XmlPullParser.START_TAG && "file".equals(parser.getName())) {
				// Arguments follow FileInfo's constructor order; an absent attribute passes null,
				// which getChildElementXML later omits.
				packet.addFileInfo(new OfflineProxyPacket.FileInfo(parser.getAttributeValue("", "fileName"),
						parser.getAttributeValue("", "fileSize"), parser.getAttributeValue("", "fileDesc"),
						parser.getAttributeValue("", "initiator"), parser.getAttributeValue("", "md5"),
						parser.getAttributeValue("", "dataString")));
			} else if (eventType == XmlPullParser.END_TAG && "query".equals(parser.getName())) {
				return packet;
			}
		}
	}
}
