package cn.talvoria.smackx.searchchinagroup;

/**
 * A group found by a search: its JID, name and member count.
 */
public class ChinaGroupInfo {

	private String jid;
	private String name;
	private int count;

	public ChinaGroupInfo(String jid, String name, int count) {
		this.jid = jid;
		this.name = name;
		this.count = count;
	}

	public String getJid() {
		return jid;
	}

	public String getName() {
		return name;
	}

	public int getCount() {
		return count;
	}
}
