package cn.talvoria.smackx.consultant;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The specialist's user JID by spid, filled by SpecialistRoster as the roster loads and changes.
 */
public class SpidJIDMap {

	private static final Map<String, String> map = new ConcurrentHashMap<String, String>();

	public static void put(String spid, String jid) {
		map.put(spid, jid);
	}

	public static void remove(String spid) {
		map.remove(spid);
	}

	/**
	 * Returns null for an unknown spid.
	 */
	public static String getJID(String spid) {
		return spid == null ? null : map.get(spid);
	}
}
