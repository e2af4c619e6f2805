package cn.talvoria.netcall.base;

/**
 * A contact of the user: its JID, name and nickname (the account name is not kept), and the group it is filed in.
 */
public class ContactBean {
	private final String jid;

	private final String name;

	private final String nickName;

	private String groupName;

	public ContactBean(String jid, String username, String name, String nickName) {
		this.jid = jid;
		this.name = name;
		this.nickName = nickName;
	}

	public String getJID() {
		return jid;
	}

	public String getName() {
		return name;
	}

	public String getNickName() {
		return nickName;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}
}
