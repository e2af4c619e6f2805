/*
 * Singleton map from room name to the open group chat room, built eagerly when the class loads.
 */
package cn.talvoria.netcall.muc;

import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.spark.ui.rooms.GroupChatRoom;

/**
 * The group rooms joined in this session, by room JID.
 */
public class ChinaGroupManager {

	private static ChinaGroupManager instance = new ChinaGroupManager();

	/**
	 * A plain HashMap with no synchronization; getCachedChinaGroups hands out this live map, so
	 * changes made through it show here.
	 */
	private Map<String, GroupChatRoom> cachedChinaGroups = new HashMap<String, GroupChatRoom>();

	private ChinaGroupManager() {
	}

	public static ChinaGroupManager getInstance() {
		return instance;
	}

	public Map<String, GroupChatRoom> getCachedChinaGroups() {
		return cachedChinaGroups;
	}

	public GroupChatRoom getCachedChinaGroup(String jid) {
		return cachedChinaGroups.get(jid);
	}

	public void cacheChinaGroup(GroupChatRoom room) {
		// Keyed by getRoomname(), which must match the jid later passed to the lookup and remove
		// methods; a second room with the same name replaces the first.
		cachedChinaGroups.put(room.getRoomname(), room);
	}

	public void removeCachedChinaGroup(String jid) {
		cachedChinaGroups.remove(jid);
	}
}
