/*
 * Parses an expert query into an ExpertIQ. The query's own action and expertname attributes are
 * copied first. Each <expert> start tag then becomes an Expert, added in document order, until
 * </query> ends the loop.
 */
package cn.talvoria.smackx.specialist.provider;

import cn.talvoria.smackx.specialist.entity.Expert;
import cn.talvoria.smackx.specialist.packet.ExpertIQ;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class ExpertProvider implements IQProvider {

	public IQ parseIQ(XmlPullParser parser) throws Exception {
		ExpertIQ iq = new ExpertIQ();
		iq.setAction(parser.getAttributeValue("", "action"));
		iq.setExpertname(parser.getAttributeValue("", "expertname"));
		while (true) {
			int eventType = parser.next();
			if (eventType == XmlPullParser.START_TAG && "expert".equals(parser.getName())) {
				Expert expert = new Expert();
				// An absent attribute gives a null field.
				expert.setExpertname(parser.getAttributeValue("", "expertname"));
				expert.setSpecialty(parser.getAttributeValue("", "specialty"));
				expert.setMaxuser(parser.getAttributeValue("", "maxuser"));
				// Only the exact text "true" marks the identity online; a missing or different
				// value means offline.
				expert.setOnline("true".equals(parser.getAttributeValue("", "online")));
				expert.setOnlineTime(parser.getAttributeValue("", "onlinetime"));
				iq.addExpert(expert);
			} else if (eventType == XmlPullParser.END_TAG && "query".equals(parser.getName())) {
				break;
			}
		}
		return iq;
	}
}
