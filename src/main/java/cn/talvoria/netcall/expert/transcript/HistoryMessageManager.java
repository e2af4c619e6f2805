/*
 * Builds one day's conversation with a JID from Spark's local chat transcripts as HTML and puts it
 * into a HistoryMessagePanel. showTranscript opens today's messages, and showSearchResult can be
 * called again with another date on the same panel.
 */
package cn.talvoria.netcall.expert.transcript;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.jivesoftware.spark.SparkManager;
import org.jivesoftware.spark.util.StringUtils;
import org.jivesoftware.sparkimpl.plugin.transcripts.ChatTranscripts;
import org.jivesoftware.sparkimpl.plugin.transcripts.HistoryMessage;

/**
 * 查看与某人一天的聊天记录(本地会话记录)
 */
public class HistoryMessageManager {

	private static HistoryMessageManager instance;

	/**
	 * The instance is created lazily on first use; synchronization stops two threads from creating
	 * two instances.
	 */
	public static synchronized HistoryMessageManager getInstance() {
		if (instance == null) {
			instance = new HistoryMessageManager();
		}
		return instance;
	}

	private HistoryMessageManager() {
	}

	/**
	 * Opens the history window of the JID with today's messages.
	 */
	public void showTranscript(String jid) {
		HistoryMessagePanel panel = new HistoryMessagePanel(jid);
		panel.setAllTitle(jid);
		showSearchResult(jid, new Date(), panel, true);
	}

	/**
	 * Shows the messages of the JID from the given day; scrolls to the last one when asked.
	 */
	public void showSearchResult(String jid, Date date, HistoryMessagePanel panel, boolean scrollToBottom) {
		Calendar day = Calendar.getInstance();
		day.setTime(date);
		Calendar logDay = Calendar.getInstance();
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
		StringBuilder builder = new StringBuilder("<html><body>");
		for (HistoryMessage message : ChatTranscripts.getChatTranscript(jid).getMessages()) {
			logDay.setTime(message.getDate());
			// A day is matched by year and day-of-year in the default time zone, so messages from
			// 00:00:00 to 23:59:59 of that date are shown.
			if (logDay.get(Calendar.YEAR) == day.get(Calendar.YEAR)
					&& logDay.get(Calendar.DAY_OF_YEAR) == day.get(Calendar.DAY_OF_YEAR)) {
				// The sender is shown by nickname. The name and body are escaped because the pane
				// renders HTML, so text like "<b>" is shown as written.
				String from = SparkManager.getUserManager().getUserNicknameFromJID(message.getFrom());
				builder.append("<b>").append(StringUtils.escapeForXML(from)).append(" (")
						.append(formatter.format(message.getDate())).append("):</b> ")
						.append(StringUtils.escapeForXML(message.getBody())).append("<br>");
			}
		}
		builder.append("</body></html>");
		panel.getTranscriptPane().setText(builder.toString());
		// If no message matches, the pane shows an empty body.
		if (scrollToBottom) {
			panel.scrollToBottom();
		}
	}
}
