package cn.talvoria.smackx.consultant;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A specialist identity: its spid (the name), the user JID behind it, its true name and groups.
 */
public class SpecialistRosterEntry {

	private final String spid;
	private final String user;
	private final String truename;
	final List<SpecialistRosterGroup> groups = new ArrayList<SpecialistRosterGroup>();

	SpecialistRosterEntry(String spid, String user, String truename) {
		this.spid = spid;
		this.user = user;
		this.truename = truename == null ? "" : truename;
	}

	public String getName() {
		return spid;
	}

	public String getUser() {
		return user;
	}

	public String getTruename() {
		return truename;
	}

	public Collection<SpecialistRosterGroup> getGroups() {
		return new ArrayList<SpecialistRosterGroup>(groups);
	}
}
