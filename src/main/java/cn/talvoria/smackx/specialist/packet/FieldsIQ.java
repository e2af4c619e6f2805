package cn.talvoria.smackx.specialist.packet;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

/**
 * An IQ whose child element holds one text element per field, e.g.
 * &lt;query xmlns="ng:iq:querycurrentasker"&gt;&lt;spid&gt;e1&lt;/spid&gt;&lt;/query&gt;.
 * FieldsProvider reads it back.
 */
public abstract class FieldsIQ extends IQ {

	private final String elementName;
	private final String namespace;
	private final Map<String, String> fields = new LinkedHashMap<String, String>();

	protected FieldsIQ(String elementName, String namespace) {
		this.elementName = elementName;
		this.namespace = namespace;
	}

	/**
	 * The field's text, "" when it is absent.
	 */
	public String getField(String name) {
		String value = fields.get(name);
		return value == null ? "" : value;
	}

	/**
	 * A null value leaves the field out.
	 */
	public void setField(String name, String value) {
		if (value == null) {
			fields.remove(name);
		} else {
			fields.put(name, value);
		}
	}

	public String getElementName() {
		return elementName;
	}

	public String getNamespace() {
		return namespace;
	}

	public String getChildElementXML() {
		StringBuilder buf = new StringBuilder();
		buf.append("<").append(elementName).append(" xmlns=\"").append(namespace).append("\">");
		for (Map.Entry<String, String> field : fields.entrySet()) {
			buf.append("<").append(field.getKey()).append(">");
			buf.append(StringUtils.escapeForXML(field.getValue()));
			buf.append("</").append(field.getKey()).append(">");
		}
		buf.append("</").append(elementName).append(">");
		return buf.toString();
	}
}
