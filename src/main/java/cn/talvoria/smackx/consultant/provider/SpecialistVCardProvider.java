/*
 * Stores each child element of the query as a vcard field named by its tag with its text as value;
 * unknown names are kept too, and a repeated name keeps its last text.
 */
package cn.talvoria.smackx.consultant.provider;

import cn.talvoria.smackx.consultant.packet.SpecialistVCard;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class SpecialistVCardProvider implements IQProvider {

	public IQ parseIQ(XmlPullParser parser) throws Exception {
		SpecialistVCard vcard = new SpecialistVCard();
		int depth = parser.getDepth();
		while (parser.next() != XmlPullParser.END_TAG || parser.getDepth() > depth) {
			if (parser.getEventType() == XmlPullParser.START_TAG) {
				vcard.setFieldValue(parser.getName(), parser.nextText());
			}
		}
		return vcard;
	}
}
