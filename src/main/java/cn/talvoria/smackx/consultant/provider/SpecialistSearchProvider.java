/*
 * Builds a search IQ as nested fields: each field tag starts a field added to the packet, each
 * label tag registers a label name under the current field, and a default tag sets the current
 * label's default text.
 */
package cn.talvoria.smackx.consultant.provider;

import cn.talvoria.smackx.consultant.packet.SpecialistSearch;
import cn.talvoria.smackx.consultant.packet.SpecialistSearch.SpecialistSearchField;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class SpecialistSearchProvider implements IQProvider {

	public IQ parseIQ(XmlPullParser parser) throws Exception {
		SpecialistSearch search = new SpecialistSearch();
		SpecialistSearchField field = null;
		String label = null;
		int depth = parser.getDepth();
		while (parser.next() != XmlPullParser.END_TAG || parser.getDepth() > depth) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			if ("field".equals(parser.getName())) {
				field = search.new SpecialistSearchField(parser.getAttributeValue("", "name"));
				search.addFieldList(field);
			} else if ("label".equals(parser.getName()) && field != null) {
				label = parser.getAttributeValue("", "name");
				// The label is registered with a null default first; a later default tag calls
				// addLabelDefault again with the same name and its text.
				field.addLabelDefault(label, null);
			} else if ("default".equals(parser.getName()) && label != null) {
				field.addLabelDefault(label, parser.nextText());
			}
		}
		return search;
	}
}
