/*
 * Adds a button to a chat room's editor bar that asks the expert service to send a questionnaire
 * to the room's participant, then reports the service's answer in a dialog. The constructor places
 * the button and registers the decorator as the room's closing listener. A click runs
 * actionPerformed, which builds a QuestionnaireIQ, sends it, waits on the event thread for the
 * reply with the same packet ID, and maps the returned result code to a message. closing() later
 * detaches both listeners.
 */
package cn.talvoria.netcall.ui;

import cn.talvoria.smackx.specialist.packet.QuestionnaireIQ;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

import org.jivesoftware.resource.SparkRes;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.spark.SparkManager;
import org.jivesoftware.spark.component.RolloverButton;
import org.jivesoftware.spark.ui.ChatRoom;
import org.jivesoftware.spark.ui.ChatRoomClosingListener;
import org.jivesoftware.spark.ui.rooms.ChatRoomImpl;
import org.jivesoftware.spark.util.log.Log;

public class QuestionnaireRoomDecorator implements ActionListener, ChatRoomClosingListener {
	private ChatRoom chatRoom;
	private RolloverButton questionnaireBtn;
	
	/**
	 * The divider is added before the button so it separates the button from items already in the
	 * bar; registering as a closing listener is what lets closing() run and detach the button's
	 * listener.
	 */
	public QuestionnaireRoomDecorator(ChatRoom chatRoom){
		this.chatRoom = chatRoom;
		questionnaireBtn = new RolloverButton(SparkRes.getImageIcon("COPY_16x16"));
		questionnaireBtn.setToolTipText("发送一份调查问卷");
		questionnaireBtn.addActionListener(this);
		
		JLabel dividerLabel = new JLabel(SparkRes.getImageIcon("DIVIDER_IMAGE"));
		chatRoom.getEditorBar().add(dividerLabel);
		chatRoom.getEditorBar().add(questionnaireBtn);
		
		chatRoom.addClosingListener(this);
	}
	
	public void actionPerformed(ActionEvent e) {
		QuestionnaireIQ questionnarieIQ = new QuestionnaireIQ();
		
		String askerjid = "";
		String askername = "";
		// Only a ChatRoomImpl supplies the asker, so for any other room type the IQ goes out
		// without an asker JID and the dialog texts show an empty name.
		if (chatRoom instanceof ChatRoomImpl) {
            ChatRoomImpl chatRoomImpl = (ChatRoomImpl)chatRoom;
            askername = chatRoomImpl.getParticipantNickname();
            askerjid = chatRoomImpl.getJID();
            
            // A JID without a slash gets the "/netcall" resource appended, so "user@host" becomes
            // "user@host/netcall", while "user@host/desk" is sent unchanged.
            if(askerjid.lastIndexOf("/") == -1){
            	askerjid = askerjid + "/netcall";
            }
            questionnarieIQ.setAskerJid(askerjid);
		}
		
		questionnarieIQ.setSpJid(SparkManager.getSessionManager().getJID());
		// The request goes to the "talvoriaAgentExpert" subdomain of the connected server's
		// service name.
		questionnarieIQ.setTo("talvoriaAgentExpert." + SparkManager.getConnection().getServiceName());
		
		// The collector is registered before the packet is sent so that a reply arriving at once
		// is still caught; it accepts only packets carrying this IQ's packet ID.
		PacketCollector collector = SparkManager.getConnection().createPacketCollector(
				new PacketIDFilter(questionnarieIQ.getPacketID()));
		SparkManager.getConnection().sendPacket(questionnarieIQ);

		// Blocks for up to 5000 ms and returns null on timeout. A plain error reply without the
		// questionnaire element counts as no reply.
		Packet reply = collector.nextResult(5000);
		QuestionnaireIQ result = reply instanceof QuestionnaireIQ ? (QuestionnaireIQ) reply : null;
		// Cancelling unregisters the collector from the connection, and this happens after a
		// timeout as well as after a reply.
		collector.cancel();
		
		if(result != null && result.getError() == null){
			// A result code other than the five compared below shows no dialog and logs nothing.
			String res = result.getResult();
			if("success".equals(res)){
				JOptionPane.showMessageDialog(chatRoom, "调查问卷发送成功", "消息对话框", JOptionPane.PLAIN_MESSAGE);
			}else if("repeat".equals(res)){
				JOptionPane.showMessageDialog(chatRoom, 
						"不能重复给" + askername + "发送调查问卷", "消息对话框", JOptionPane.WARNING_MESSAGE);
				
			}else if("nocurrent".equals(res)){
				JOptionPane.showMessageDialog(chatRoom, 
						askername + "不是当前的咨询者,不能发送问卷", "消息对话框", JOptionPane.WARNING_MESSAGE);
				
			}else if("empty".equals(res)){
				JOptionPane.showMessageDialog(chatRoom, "您的专家队列为空,不能发送调查问卷", "消息对话框", JOptionPane.WARNING_MESSAGE);
			}else if("offline".equals(res)){
				JOptionPane.showMessageDialog(chatRoom, "您未以专家身份上线,不能发送调查问卷", "消息对话框", JOptionPane.WARNING_MESSAGE);
				
			}
		}else{
			// Reached on timeout, on a reply that is not a QuestionnaireIQ, or on a reply that
			// carries an error.
			Log.error(SparkManager.getSessionManager().getJID() + "发送调查问卷错误.");
		}		
		
		
		
	}

	

	/**
	 * Both listeners are removed here, but the button and divider stay in the editor bar.
	 */
	public void closing() {
		chatRoom.removeClosingListener(this);
		
		questionnaireBtn.removeActionListener(this);
		
	}

}
