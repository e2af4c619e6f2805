/*
 * Helpers that take the parts of an XMPP JID apart using Smack's StringUtils.
 */
package cn.talvoria.common;

import org.jivesoftware.smack.util.StringUtils;

public class NetcallUtil {

    /**
     * 去掉JID的资源部分
     */
    public static String getBareJID(String jid) {
        return StringUtils.parseBareAddress(jid);
    }

    /**
     * 用户或群JID的名称部分，用作标签标题
     */
    public static String getUserOrRoomName(String jid) {
        // Unescapes the node part, so "a\20b@host/res" gives "a b".
        return StringUtils.unescapeNode(StringUtils.parseName(jid));
    }
}
