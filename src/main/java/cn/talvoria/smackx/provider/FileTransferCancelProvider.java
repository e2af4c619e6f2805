/*
 * Reads a cancellation query into FileTransferCancel: cancel as a boolean and fileName, md5 and
 * dataString as text, returning at the query end tag; absent children leave their fields at false
 * or null.
 */
package cn.talvoria.smackx.provider;

import cn.talvoria.smackx.packet.FileTransferCancel;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class FileTransferCancelProvider implements IQProvider {

	public IQ parseIQ(XmlPullParser parser) throws Exception {
		FileTransferCancel cancel = new FileTransferCancel();
		while (true) {
			int eventType = parser.next();
			if (eventType == XmlPullParser.START_TAG) {
				String name = parser.getName();
				if ("cancel".equals(name)) {
					// Boolean.parseBoolean makes any text other than a case-insensitive "true" a
					// false flag.
					cancel.setCancel(Boolean.parseBoolean(parser.nextText()));
				} else if ("fileName".equals(name)) {
					cancel.setFileName(parser.nextText());
				} else if ("md5".equals(name)) {
					cancel.setMd5(parser.nextText());
				} else if ("dataString".equals(name)) {
					cancel.setDataString(parser.nextText());
				}
			} else if (eventType == XmlPullParser.END_TAG && "query".equals(parser.getName())) {
				return cancel;
			}
		}
	}
}
