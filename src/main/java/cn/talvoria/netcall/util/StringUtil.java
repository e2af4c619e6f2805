package cn.talvoria.netcall.util;

import java.util.UUID;

import org.jivesoftware.smack.util.StringUtils;

/**
 * JID helpers of the expert plug-in.
 */
public class StringUtil {

	private StringUtil() {
	}

	/**
	 * user@domain/resource -> user@domain
	 */
	public static String getBaseJid(String jid) {
		return StringUtils.parseBareAddress(jid);
	}

	/**
	 * user@domain/resource -> user
	 */
	public static String getJidNode(String jid) {
		return StringUtils.parseName(jid);
	}

	/**
	 * A new unique record id.
	 */
	public static String getPrimaryKey() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
