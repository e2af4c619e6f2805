/*
 * Asks for a reason, sends a SET IQ with that reason to the group service and waits up to five
 * seconds for the reply. A timeout and an error reply are both reported as failure; any other
 * reply is reported as sent.
 */
package cn.talvoria.netcall.muc.searchgroup.ui;

import javax.swing.JOptionPane;

import org.jivesoftware.resource.Res;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.spark.SparkManager;

/**
 * Asks for a reason and sends the application to join a group to the group service:
 * &lt;query xmlns="ng:iq:groupapply" room=".."&gt;&lt;reason&gt;..&lt;/reason&gt;&lt;/query&gt;.
 */
public class SendGroupApplyDialog {

	private String roomJid;
	private String roomName;

	public SendGroupApplyDialog(String roomJid, String roomName) {
		this.roomJid = roomJid;
		this.roomName = roomName;
	}

	public void invoke() {
		final String reason = JOptionPane.showInputDialog(SparkManager.getMainWindow(), "申请加入" + roomName
				+ ",申请理由:", "申请加入群", JOptionPane.QUESTION_MESSAGE);
		// Null means the user cancelled; an empty reason is still sent.
		if (reason == null) {
			return;
		}
		XMPPConnection connection = SparkManager.getConnection();
		IQ apply = new IQ() {
			public String getChildElementXML() {
				// Both values are escaped so quotes, "<" or "&" in them keep the XML well formed.
				return "<query xmlns=\"ng:iq:groupapply\" room=\"" + StringUtils.escapeForXML(roomJid)
						+ "\"><reason>" + StringUtils.escapeForXML(reason) + "</reason></query>";
			}
		};
		apply.setType(IQ.Type.SET);
		apply.setTo(StringUtils.parseServer(roomJid));
		// The collector is created before sending so a fast reply is not missed; it matches only
		// the reply with this packet's id.
		PacketCollector collector = connection.createPacketCollector(new PacketIDFilter(apply.getPacketID()));
		connection.sendPacket(apply);
		// Blocks the calling thread for up to 5000 ms and returns null on timeout.
		IQ response = (IQ) collector.nextResult(5000);
		// Cancelled so the connection stops feeding this collector.
		collector.cancel();
		if (response == null || response.getType() == IQ.Type.ERROR) {
			JOptionPane.showMessageDialog(SparkManager.getMainWindow(), "申请发送失败",
					Res.getString("title.error"), JOptionPane.ERROR_MESSAGE);
		} else {
			JOptionPane.showMessageDialog(SparkManager.getMainWindow(), "申请已发送,请等待群主审核", "提示",
					JOptionPane.INFORMATION_MESSAGE);
		}
	}
}
