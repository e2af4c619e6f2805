package cn.talvoria.smackx.consultant.packet;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

/**
 * A queue request and its reply. Requests carry status join, exit, start or over; a join reply has
 * status "yes", or "no" with result busy, repeat, sameone, offline or noexist. The server pushes
 * status "ready" (result: the text to show) when it is the asker's turn.
 * <pre>&lt;query xmlns="ng:iq:specready"&gt;&lt;spid/&gt;&lt;spjid/&gt;&lt;status/&gt;&lt;result/&gt;&lt;/query&gt;</pre>
 */
public class SpecialistNotifyPacket extends IQ {

	private String spid = "";
	private String spjid = "";
	private String status = "";
	private String result = "";

	public String getSpid() {
		return spid;
	}

	public void setSpid(String spid) {
		this.spid = spid == null ? "" : spid;
	}

	public String getSpjid() {
		return spjid;
	}

	public void setSpjid(String spjid) {
		this.spjid = spjid == null ? "" : spjid;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status == null ? "" : status;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result == null ? "" : result;
	}

	@Override
	public String getChildElementXML() {
		return "<query xmlns=\"ng:iq:specready\"><spid>" + StringUtils.escapeForXML(spid) + "</spid><spjid>"
				+ StringUtils.escapeForXML(spjid) + "</spjid><status>" + status + "</status><result>"
				+ StringUtils.escapeForXML(result) + "</result></query>";
	}
}
