/*
 * Builds a SearchChinaGroupPacket from a search query. Keyword and grade come from the query
 * element's own attributes, and each <item> becomes a ChinaGroupInfo appended to the group list in
 * document order.
 */
package cn.talvoria.smackx.provider;

import cn.talvoria.smackx.packet.SearchChinaGroupPacket;
import cn.talvoria.smackx.searchchinagroup.ChinaGroupInfo;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class SearchChinaGroupProvider implements IQProvider {

	public IQ parseIQ(XmlPullParser parser) throws Exception {
		SearchChinaGroupPacket packet = new SearchChinaGroupPacket();
		packet.setKeyword(parser.getAttributeValue("", "keyword"));
		packet.setGrade(parser.getAttributeValue("", "grade"));
		while (true) {
			int eventType = parser.next();
			if (eventType == XmlPullParser.START_TAG && "item".equals(parser.getName())) {
				// A missing count attribute gives 0; non-numeric text throws
				// NumberFormatException.
				String count = parser.getAttributeValue("", "count");
				packet.getGroups().add(new ChinaGroupInfo(parser.getAttributeValue("", "jid"),
						parser.getAttributeValue("", "name"), count == null ? 0 : Integer.parseInt(count)));
			} else if (eventType == XmlPullParser.END_TAG && "query".equals(parser.getName())) {
				break;
			}
		}
		return packet;
	}
}
