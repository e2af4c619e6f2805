/*
 * Holds one leave-word as seven plain fields and writes them as fixed child elements of the
 * leaveword query. LeaveWordProvider fills the same fields back from such XML, and
 * ExpertManager.replyLeaveword sends one with msgtype "reply".
 */
package cn.talvoria.smackx.specialist.packet;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

/**
 * A leave-word. The asker sends msgtype "send" with touser (the specialist's JID), spid and body; the
 * server hands it to the specialist's user with fromuser, fromtruename and createdate (ms) added.
 * <pre>&lt;query xmlns="ng:iq:leaveword"&gt;&lt;touser/&gt;&lt;fromuser/&gt;&lt;fromtruename/&gt;&lt;spid/&gt;&lt;msgtype/&gt;&lt;body/&gt;&lt;createdate/&gt;&lt;/query&gt;</pre>
 */
public class LeaveWordIQ extends IQ {

	/**
	 * String fields start as "", so an unset one is written as an empty element, e.g.
	 * <fromuser></fromuser>, rather than left out.
	 */
	private String toUser = "";
	private String fromUser = "";
	private String fromTrueName = "";
	private String spid = "";
	private String msgType = "";
	private String body = "";
	/**
	 * Stays 0 until set; the provider also leaves it 0 when <createdate> is empty.
	 */
	private long createDate;

	public String getToUser() {
		return toUser;
	}

	public void setToUser(String toUser) {
		this.toUser = toUser;
	}

	public String getFromUser() {
		return fromUser;
	}

	public void setFromUser(String fromUser) {
		this.fromUser = fromUser;
	}

	public String getFromTrueName() {
		return fromTrueName;
	}

	public void setFromTrueName(String fromTrueName) {
		this.fromTrueName = fromTrueName;
	}

	public String getSpid() {
		return spid;
	}

	public void setSpid(String spid) {
		this.spid = spid;
	}

	public String getMsgType() {
		return msgType;
	}

	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public long getCreateDate() {
		return createDate;
	}

	public void setCreateDate(long createDate) {
		this.createDate = createDate;
	}

	@Override
	public String getChildElementXML() {
		// All seven children are always written in this fixed order. Text values are escaped,
		// while createDate is written as a decimal number, e.g. 0 when unset.
		return "<query xmlns=\"ng:iq:leaveword\"><touser>" + StringUtils.escapeForXML(toUser) + "</touser><fromuser>"
				+ StringUtils.escapeForXML(fromUser) + "</fromuser><fromtruename>"
				+ StringUtils.escapeForXML(fromTrueName) + "</fromtruename><spid>" + StringUtils.escapeForXML(spid)
				+ "</spid><msgtype>" + StringUtils.escapeForXML(msgType) + "</msgtype><body>"
				+ StringUtils.escapeForXML(body) + "</body><createdate>" + createDate + "</createdate></query>";
	}
}
