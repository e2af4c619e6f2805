/*
 * Carries the search fields the server supports. Each SpecialistSearchField keeps its labels in
 * insertion order, and each label keeps a list of default values. getChildElementXML writes them
 * back as field, label and default elements with names and values escaped. Fields are keyed by
 * name, so adding a second field with the same name replaces the first while keeping its original
 * position.
 */
package cn.talvoria.smackx.consultant.packet;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

/**
 * The search fields the server supports, each with its labels and their default values:
 * <pre>&lt;query xmlns="ng:iq:specialistsearchtype"&gt;&lt;field name="产品+模块+套件"&gt;&lt;label name="产品"&gt;&lt;default&gt;I6&lt;/default&gt;&lt;/label&gt;&lt;/field&gt;&lt;/query&gt;</pre>
 */
public class SpecialistSearch extends IQ {

	private final Map<String, SpecialistSearchField> fields = new LinkedHashMap<String, SpecialistSearchField>();

	public void addFieldList(SpecialistSearchField field) {
		fields.put(field.getName(), field);
	}

	/**
	 * The fields by name.
	 */
	public Map<String, SpecialistSearchField> getSupportField() {
		// The live map is returned, so changes made through it also appear in the generated XML.
		return fields;
	}

	@Override
	public String getChildElementXML() {
		StringBuilder buf = new StringBuilder("<query xmlns=\"ng:iq:specialistsearchtype\">");
		for (SpecialistSearchField field : fields.values()) {
			buf.append("<field name=\"").append(StringUtils.escapeForXML(field.getName())).append("\">");
			for (Map.Entry<String, List<String>> label : field.getLabelDefaults().entrySet()) {
				buf.append("<label name=\"").append(StringUtils.escapeForXML(label.getKey())).append("\">");
				for (String value : label.getValue()) {
					buf.append("<default>").append(StringUtils.escapeForXML(value)).append("</default>");
				}
				buf.append("</label>");
			}
			buf.append("</field>");
		}
		return buf.append("</query>").toString();
	}

	/**
	 * A non-static inner class, so it is created through a search instance: search.new
	 * SpecialistSearchField(name).
	 */
	public class SpecialistSearchField {

		private final String name;
		private final Map<String, List<String>> labels = new LinkedHashMap<String, List<String>>();

		public SpecialistSearchField(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

		/**
		 * A label may take several default values.
		 */
		public void addLabelDefault(String label, String value) {
			// The label is registered on first sight even when value is null. This lets a label
			// without defaults still appear, serialized as an empty label element.
			if (!labels.containsKey(label)) {
				labels.put(label, new ArrayList<String>());
			}
			if (value != null) {
				labels.get(label).add(value);
			}
		}

		public Map<String, List<String>> getLabelDefaults() {
			return labels;
		}
	}
}
