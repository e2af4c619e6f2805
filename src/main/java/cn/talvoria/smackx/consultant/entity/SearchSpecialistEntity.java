package cn.talvoria.smackx.consultant.entity;

/**
 * One row of a specialist search: spid, group, true name, presence and queue text (the user JID is
 * not kept: no row shows it).
 */
public class SearchSpecialistEntity {

	private final String spid;
	private final String field;
	private final String spTruename;
	private final boolean online;
	private String serivceQueue = "";

	public SearchSpecialistEntity(String spid, String jid, String field, String spTruename, boolean online) {
		this.spid = spid;
		this.field = field;
		this.spTruename = spTruename;
		this.online = online;
	}

	public String getSpid() {
		return spid;
	}

	public String getField() {
		return field;
	}

	public String getSpTruename() {
		return spTruename;
	}

	public boolean isOnline() {
		return online;
	}

	public String getSerivceQueue() {
		return serivceQueue;
	}

	public void setSerivceQueue(String serivceQueue) {
		this.serivceQueue = serivceQueue;
	}
}
