package cn.talvoria.smackx.specialist.provider;

import cn.talvoria.smackx.specialist.packet.FieldsIQ;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * Reads a FieldsIQ: each child element of the IQ's element becomes a field of a new packet of the
 * given class.
 */
public class FieldsProvider implements IQProvider {

	private final Class<? extends FieldsIQ> type;

	public FieldsProvider(Class<? extends FieldsIQ> type) {
		this.type = type;
	}

	public IQ parseIQ(XmlPullParser parser) throws Exception {
		FieldsIQ iq = type.newInstance();
		int depth = parser.getDepth();
		while (true) {
			int eventType = parser.next();
			if (eventType == XmlPullParser.START_TAG) {
				iq.setField(parser.getName(), parser.nextText());
			} else if (eventType == XmlPullParser.END_TAG && parser.getDepth() == depth) {
				break;
			}
		}
		return iq;
	}
}
