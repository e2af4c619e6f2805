/*
 * Subclasses the host transcript window with two helpers that append leave-words and history lines
 * through its insertMessage.
 */
package cn.talvoria.netcall.ui.leaveword;

import cn.talvoria.smackx.specialist.packet.LeaveWordIQ;

import java.awt.Color;
import java.util.Date;

import org.jivesoftware.spark.ChatManager;

/**
 * The transcript of a leave-word tab: the host's transcript window that also shows leave-words.
 */
public class TranscriptWindow extends org.jivesoftware.spark.ui.TranscriptWindow {
	private static final long serialVersionUID = 1L;

	public void insertHistoryMessage(String name, String text, Date date) {
		insertMessage(name, text, ChatManager.FROM_COLOR, date);
		// Moving the caret to the end of the document scrolls the view to the newest line.
		setCaretPosition(getDocument().getLength());
	}

	public void insertMessage(String jid, LeaveWordIQ leaveword, Color color) {
		// The creation time is treated as epoch milliseconds; the caller chooses the colour.
		insertMessage(jid, leaveword.getBody(), color, new Date(leaveword.getCreateDate()));
	}
}
