/*
 * Builds and uploads the transcript of an expert's chat with an asker. getRoomTranscript reads the
 * locally stored Spark transcript for the asker's bare JID and turns the messages inside a time
 * window into message elements. saveChatTranscript2DB wraps such a string in a TranscriptIQ of
 * type set and sends it over the current connection.
 */
package cn.talvoria.netcall.expert.transcript;

import cn.talvoria.netcall.util.StringUtil;
import cn.talvoria.smackx.specialist.packet.TranscriptIQ;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.spark.SparkManager;
import org.jivesoftware.spark.util.StringUtils;
import org.jivesoftware.sparkimpl.plugin.transcripts.ChatTranscript;
import org.jivesoftware.sparkimpl.plugin.transcripts.ChatTranscripts;
import org.jivesoftware.sparkimpl.plugin.transcripts.HistoryMessage;

/**
 * 保存专家与提问者的会话记录
 */
public class TranscriptManager {

	
	/**
	 *  会话记录中的日期格式
	 */
	static private DateFormat FORMATTER = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S z");
	
	

    public String getRoomTranscript(String jid, long startTime, long endTime) {
		// A bare user name gets the server's service name appended, and any resource after the
		// last slash is stripped. For example, user becomes user@service and user@host/Spark
		// becomes user@host.
		if (jid.indexOf("@") == -1) {
			jid = jid + "@" + SparkManager.getConnection().getServiceName();
		}
		if (jid.lastIndexOf("/") != -1) {
			jid = jid.substring(0, jid.lastIndexOf("/"));
		}
        StringBuilder builder = new StringBuilder();

        ChatTranscript chatTranscript = ChatTranscripts.getChatTranscript(jid);
        List<HistoryMessage> historyMessages = chatTranscript.getMessages();

        for ( HistoryMessage historyMessage : historyMessages ) {
        	long logTime = historyMessage.getDate().getTime();
        	// Both bounds are exclusive, so a message logged exactly at startTime or endTime is
        	// left out.
        	if(logTime > startTime && logTime < endTime) {
        		builder.append("<message>");
	            builder.append("<to>").append(historyMessage.getTo()).append("</to>");
	            builder.append("<from>").append(historyMessage.getFrom()).append("</from>");
	            // Only the body is XML-escaped; to, from and the formatted date are appended as
	            // they are.
	            builder.append("<body>").append(StringUtils.escapeForXML(historyMessage.getBody())).append("</body>");
	            String dateString = FORMATTER.format(historyMessage.getDate());
	            builder.append("<date>").append(dateString).append("</date>");
	            builder.append("</message>");
        	}
        }
        // Returns an empty string when no message falls in the window, which the caller checks
        // before saving.
        return builder.toString();
    }
    
    public void saveChatTranscript2DB(String askername, String body, String expertname) {
    	TranscriptIQ transcriptIQ = new TranscriptIQ();
    	transcriptIQ.setType(IQ.Type.SET);
    	// Addressed to the talvoriaAgentExpert subdomain of the current service name.
    	transcriptIQ.setTo("talvoriaAgentExpert." + SparkManager.getConnection().getServiceName());
	    	TranscriptIQ.Item item = new TranscriptIQ.Item();
	    	// One item carries the asker as returned by StringUtil.getJidNode, the expert value,
	    	// the current time in milliseconds and the logged-in user's bare address.
	    	item.setAskername(StringUtil.getJidNode(askername));
	    	item.setBody(body);
	    	item.setExpertname(expertname);
	    	item.setLogTime(new Date().getTime());
	    	item.setUsername(SparkManager.getSessionManager().getBareAddress());
	    	transcriptIQ.addItem(item);
	    SparkManager.getConnection().sendPacket(transcriptIQ);
    }
}
