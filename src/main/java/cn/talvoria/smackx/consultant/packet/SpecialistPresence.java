package cn.talvoria.smackx.consultant.packet;

import org.jivesoftware.smack.packet.IQ;

/**
 * A specialist's presence, pushed by the server as a SET:
 * <pre>&lt;specialistpresence xmlns="ng:iq:specialistpresence" spid="1001" type="online"/&gt;</pre>
 */
public class SpecialistPresence extends IQ {

	private String spid;
	private String presenceType;

	/**
	 * @param presenceType "online" or "offline"
	 */
	public SpecialistPresence(String presenceType) {
		this.presenceType = presenceType;
	}

	public String getSpID() {
		return spid;
	}

	public void setSpID(String spid) {
		this.spid = spid;
	}

	public String getPresenceType() {
		return presenceType;
	}

	public boolean isAvailable() {
		return "online".equals(presenceType);
	}

	@Override
	public String getChildElementXML() {
		return "<specialistpresence xmlns=\"ng:iq:specialistpresence\" spid=\"" + spid + "\" type=\""
				+ presenceType + "\"/>";
	}
}
