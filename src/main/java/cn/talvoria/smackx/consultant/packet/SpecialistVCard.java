package cn.talvoria.smackx.consultant.packet;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

/**
 * A specialist's card: a GET carries the spid, the reply one child per field
 * (spid, spjid, name, email, VOICE, CELL, company):
 * <pre>&lt;query xmlns="ng:iq:specialistvcard"&gt;&lt;spid&gt;1001&lt;/spid&gt;&lt;email&gt;…&lt;/email&gt;&lt;/query&gt;</pre>
 */
public class SpecialistVCard extends IQ {

	private final Map<String, String> fields = new LinkedHashMap<String, String>();

	public void setSpid(String spid) {
		setFieldValue("spid", spid);
	}

	public void setFieldValue(String field, String value) {
		fields.put(field, value);
	}

	/**
	 * Returns null for a field the card lacks; names are case-sensitive.
	 */
	public String getFieldValue(String field) {
		return fields.get(field);
	}

	@Override
	public String getChildElementXML() {
		StringBuilder buf = new StringBuilder("<query xmlns=\"ng:iq:specialistvcard\">");
		for (Map.Entry<String, String> field : fields.entrySet()) {
			buf.append("<").append(field.getKey()).append(">");
			buf.append(StringUtils.escapeForXML(field.getValue()));
			buf.append("</").append(field.getKey()).append(">");
		}
		return buf.append("</query>").toString();
	}
}
