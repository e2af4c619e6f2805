package cn.talvoria.smackx.consultant;

import cn.talvoria.smackx.consultant.packet.SpecialistPresence;

import java.util.Collection;

/**
 * Told of changes to the specialist roster; the collections hold spids.
 */
public interface SpecialistRosterListener {

	public void entriesAdded(Collection<String> spids);

	public void entriesUpdated(Collection<String> spids);

	public void entriesDeleted(Collection<String> spids);

	public void presenceChanged(SpecialistPresence presence);
}
