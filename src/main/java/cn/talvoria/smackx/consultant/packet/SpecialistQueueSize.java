package cn.talvoria.smackx.consultant.packet;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

/**
 * Queue sizes. A GET names the spids it asks for (none: all); the reply and the server's pushes give
 * per spid the text to show, the askers queued and the queue limit:
 * <pre>&lt;query xmlns="ng:iq:specqueuesize"&gt;&lt;item spid="1001" size="2" current="2" max="5"/&gt;&lt;/query&gt;</pre>
 */
public class SpecialistQueueSize extends IQ {

	private final Map<String, String> sizes = new LinkedHashMap<String, String>();
	private final Map<String, Integer> current = new HashMap<String, Integer>();
	private final Map<String, Integer> max = new HashMap<String, Integer>();

	public void addItem(String spid, String size) {
		sizes.put(spid, size);
	}

	public void addItem(String spid, String size, int currentSize, int maxSize) {
		sizes.put(spid, size);
		current.put(spid, currentSize);
		max.put(spid, maxSize);
	}

	public boolean isEmpty() {
		return sizes.isEmpty();
	}

	/**
	 * spid to the size text.
	 */
	public Map<String, String> getQueueSizes() {
		return sizes;
	}

	/**
	 * Returns "" for a spid the packet lacks.
	 */
	public String getSizeText(String spid) {
		String size = sizes.get(spid);
		return size == null ? "" : size;
	}

	public int getMaxSize(String spid) {
		Integer size = max.get(spid);
		return size == null ? 0 : size;
	}

	public int getCurrentSize(String spid) {
		Integer size = current.get(spid);
		return size == null ? 0 : size;
	}

	@Override
	public String getChildElementXML() {
		StringBuilder buf = new StringBuilder("<query xmlns=\"ng:iq:specqueuesize\">");
		for (Map.Entry<String, String> item : sizes.entrySet()) {
			String spid = item.getKey();
			buf.append("<item spid=\"").append(StringUtils.escapeForXML(spid));
			buf.append("\" size=\"").append(StringUtils.escapeForXML(item.getValue())).append("\"");
			if (max.containsKey(spid)) {
				buf.append(" current=\"").append(current.get(spid)).append("\" max=\"").append(max.get(spid)).append("\"");
			}
			buf.append("/>");
		}
		return buf.append("</query>").toString();
	}
}
