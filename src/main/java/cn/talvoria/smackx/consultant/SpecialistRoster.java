/*
 * Keeps the client's copy of the specialist roster, fed by two packet listeners registered in the
 * constructor. Roster replies and pushes go through the synchronized rosterChanged, while
 * presences go straight into a concurrent map. Each item in a packet is rebuilt from scratch.
 * remove unlinks the old entry from its groups, a fresh entry is linked into groups created on
 * demand, and SpidJIDMap is updated alongside. Listeners are told only after the maps have
 * changed, on whatever thread the connection delivers packets.
 */
package cn.talvoria.smackx.consultant;

import cn.talvoria.smackx.consultant.packet.SpecialistPresence;
import cn.talvoria.smackx.consultant.packet.SpecialistRosterPacket;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;

/**
 * The specialists the server lists, with their groups and presences. Like the connection's own
 * roster: reload() asks for it, the reply sets rosterInitialized and wakes the threads waiting on
 * this object; later SET pushes add, update or remove entries. Listeners get the changed spids.
 */
public class SpecialistRoster {

	/**
	 * Volatile so a thread checking it outside the monitor sees the write made in rosterChanged.
	 */
	volatile boolean rosterInitialized = false;
	private final Connection conn;
	private final Map<String, SpecialistRosterEntry> entries = new ConcurrentHashMap<String, SpecialistRosterEntry>();
	/**
	 * A plain LinkedHashMap, so all access to it goes through the synchronized rosterChanged (and
	 * remove, called only from there) and getGroups.
	 */
	private final Map<String, SpecialistRosterGroup> groups = new LinkedHashMap<String, SpecialistRosterGroup>();
	private final Map<String, SpecialistPresence> presences = new ConcurrentHashMap<String, SpecialistPresence>();
	private final List<SpecialistRosterListener> listeners = new CopyOnWriteArrayList<SpecialistRosterListener>();

	public SpecialistRoster(Connection conn) {
		this.conn = conn;
		conn.addPacketListener(new PacketListener() {
			public void processPacket(Packet packet) {
				rosterChanged((SpecialistRosterPacket) packet);
			}
		}, new PacketTypeFilter(SpecialistRosterPacket.class));
		conn.addPacketListener(new PacketListener() {
			public void processPacket(Packet packet) {
				SpecialistPresence presence = (SpecialistPresence) packet;
				// A presence without a spid is dropped; a ConcurrentHashMap would reject a null
				// key anyway.
				if (presence.getSpID() != null) {
					presences.put(presence.getSpID(), presence);
					for (SpecialistRosterListener listener : listeners) {
						listener.presenceChanged(presence);
					}
				}
			}
		}, new PacketTypeFilter(SpecialistPresence.class));
	}

	public void reload() {
		SpecialistRosterPacket packet = new SpecialistRosterPacket();
		packet.setTo("talvoriaAgentExpert." + conn.getServiceName());
		conn.sendPacket(packet);
	}

	/**
	 * Synchronized to run pushes one at a time, to guard groups, and to hold the monitor that
	 * notifyAll needs.
	 */
	private synchronized void rosterChanged(SpecialistRosterPacket packet) {
		if (packet.getType() == IQ.Type.ERROR) {
			return;
		}
		List<String> added = new ArrayList<String>();
		List<String> updated = new ArrayList<String>();
		List<String> deleted = new ArrayList<String>();
		for (SpecialistRosterPacket.Item item : packet.getItems()) {
			// The entry is always dropped first, so an update replaces its group links instead of
			// adding to them. For example, if 1001 is in group A and a push lists it under B only,
			// it leaves A (and A vanishes if now empty), joins B, and is reported as updated.
			boolean known = remove(item.spid);
			// A remove for a spid never seen is still reported in deleted.
			if ("remove".equals(item.action)) {
				SpidJIDMap.remove(item.spid);
				deleted.add(item.spid);
				continue;
			}
			SpecialistRosterEntry entry = new SpecialistRosterEntry(item.spid, item.jid, item.truename);
			for (String name : item.groups) {
				SpecialistRosterGroup group = groups.get(name);
				if (group == null) {
					group = new SpecialistRosterGroup(name);
					groups.put(name, group);
				}
				// Locks the same list that getEntries copies from on other threads.
				synchronized (group.entries) {
					group.entries.add(entry);
				}
				entry.groups.add(group);
			}
			entries.put(item.spid, entry);
			SpidJIDMap.put(item.spid, item.jid);
			(known ? updated : added).add(item.spid);
		}
		// Only the RESULT to reload's GET marks the roster loaded and wakes waiters; SET pushes
		// never do.
		if (packet.getType() == IQ.Type.RESULT) {
			rosterInitialized = true;
			notifyAll();
		}
		// Each listener gets at most three calls, in the order added, updated, deleted; a packet
		// with no items triggers none.
		for (SpecialistRosterListener listener : listeners) {
			if (!added.isEmpty()) {
				listener.entriesAdded(added);
			}
			if (!updated.isEmpty()) {
				listener.entriesUpdated(updated);
			}
			if (!deleted.isEmpty()) {
				listener.entriesDeleted(deleted);
			}
		}
	}

	/**
	 * Takes the entry out of the roster and its groups, dropping groups left empty.
	 */
	private boolean remove(String spid) {
		SpecialistRosterEntry old = entries.remove(spid);
		if (old == null) {
			return false;
		}
		for (SpecialistRosterGroup group : old.groups) {
			synchronized (group.entries) {
				group.entries.remove(old);
				// The group disappears with its last member, and a later item naming it creates a
				// new group object.
				if (group.entries.isEmpty()) {
					groups.remove(group.getName());
				}
			}
		}
		return true;
	}

	/**
	 * Never null: a spid without a presence from the server is offline.
	 */
	public SpecialistPresence getPresence(String spid) {
		// ConcurrentHashMap.get throws on a null key, hence the explicit check.
		SpecialistPresence presence = spid == null ? null : presences.get(spid);
		if (presence == null) {
			presence = new SpecialistPresence("offline");
			presence.setSpID(spid);
		}
		return presence;
	}

	/**
	 * Returns null for an unknown spid.
	 */
	public SpecialistRosterEntry getEntry(String spid) {
		return spid == null ? null : entries.get(spid);
	}

	public synchronized Collection<SpecialistRosterGroup> getGroups() {
		// Copied under the lock, so callers can iterate while pushes keep arriving.
		return new ArrayList<SpecialistRosterGroup>(groups.values());
	}

	public void addRosterListener(SpecialistRosterListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}
}
