/*
 * Holds a group's name and its members. SpecialistRoster changes entries under the list's own
 * lock, and getEntries copies it under that same lock into a read-only snapshot.
 */
package cn.talvoria.smackx.consultant;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * A roster group, named by its full "::" path, e.g. "产品::企业软件(i6)".
 */
public class SpecialistRosterGroup {

	private final String name;
	final List<SpecialistRosterEntry> entries = new ArrayList<SpecialistRosterEntry>();

	SpecialistRosterGroup(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public Collection<SpecialistRosterEntry> getEntries() {
		synchronized (entries) {
			return Collections.unmodifiableList(new ArrayList<SpecialistRosterEntry>(entries));
		}
	}
}
