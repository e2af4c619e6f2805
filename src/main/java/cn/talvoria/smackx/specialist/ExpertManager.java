package cn.talvoria.smackx.specialist;

import cn.talvoria.smackx.specialist.entity.Expert;
import cn.talvoria.smackx.specialist.packet.CurrentAskerIQ;
import cn.talvoria.smackx.specialist.packet.ExpertIQ;
import cn.talvoria.smackx.specialist.packet.ExpertVCardIQ;
import cn.talvoria.smackx.specialist.packet.LeaveWordIQ;
import cn.talvoria.smackx.specialist.packet.LeavewordInfoIQ;
import cn.talvoria.smackx.specialist.packet.NotifyNextAskerIQ;
import cn.talvoria.smackx.specialist.packet.NotifySaveTranscriptIQ;
import cn.talvoria.smackx.specialist.packet.QuestionRecordIQ;
import cn.talvoria.smackx.specialist.packet.QuestionnaireIQ;
import cn.talvoria.smackx.specialist.provider.ExpertProvider;
import cn.talvoria.smackx.specialist.provider.FieldsProvider;
import cn.talvoria.smackx.specialist.provider.LeaveWordProvider;
import cn.talvoria.smackx.specialist.provider.TranscriptProvider;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.ProviderManager;

/**
 * The expert's side of consultations: his identities, their login, the askers of his queue, his
 * welcome text and leave-words. Requests go to talvoriaAgentExpert.&lt;service name&gt;.
 */
public class ExpertManager {

	public String SERVICENAME = "talvoriaAgentExpert";
	private static ExpertManager instance;
	private XMPPConnection conn;

	/**
	 * Registers the providers that ExpertPlugin.shutdown removes, and those of the three pushes
	 * ExpertPlugin listens for.
	 */
	private ExpertManager(XMPPConnection conn) {
		this.conn = conn;
		ProviderManager pm = ProviderManager.getInstance();
		pm.addIQProvider("query", "ng:iq:specialistsearch", new ExpertProvider());
		pm.addIQProvider("query", "ng:iq:chattranscript", new TranscriptProvider());
		pm.addIQProvider("questionrecord", "ng:iq:questionrecordconfig", new FieldsProvider(QuestionRecordIQ.class));
		pm.addIQProvider("query", "ng:iq:expertvcard", new FieldsProvider(ExpertVCardIQ.class));
		pm.addIQProvider("query", "ng:iq:questionnairestatus", new FieldsProvider(QuestionnaireIQ.class));
		pm.addIQProvider("notifynextasker", "ng:iq:notifynextasker", new FieldsProvider(NotifyNextAskerIQ.class));
		pm.addIQProvider("query", "ng:iq:querycurrentasker", new FieldsProvider(CurrentAskerIQ.class));
		pm.addIQProvider("query", "ng:iq:notifysavetranscript", new FieldsProvider(NotifySaveTranscriptIQ.class));
		pm.addIQProvider("query", "ng:iq:leavewordinfo", new FieldsProvider(LeavewordInfoIQ.class));
		pm.addIQProvider("query", "ng:iq:leaveword", new LeaveWordProvider());
	}

	/**
	 * Returns null for a null connection; a new connection (after a new login) gets a new instance.
	 */
	public static synchronized ExpertManager getInstance(XMPPConnection connection) {
		if (connection == null) {
			return null;
		}
		if (instance == null || instance.conn != connection) {
			instance = new ExpertManager(connection);
		}
		return instance;
	}

	/**
	 * Sends the request and waits for its reply; null on timeout.
	 */
	private IQ request(IQ iq) {
		iq.setTo(SERVICENAME + "." + conn.getServiceName());
		PacketCollector collector = conn.createPacketCollector(new PacketIDFilter(iq.getPacketID()));
		conn.sendPacket(iq);
		IQ result = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
		collector.cancel();
		return result;
	}

	public boolean isExpert() {
		return getExperts() != null;
	}

	/**
	 * The user's expert identities; null when he has none or the server does not answer.
	 */
	public Collection<Expert> getExperts() {
		IQ result = request(new ExpertIQ());
		if (!(result instanceof ExpertIQ) || result.getError() != null
				|| ((ExpertIQ) result).getExperts().isEmpty()) {
			return null;
		}
		return ((ExpertIQ) result).getExperts();
	}

	/**
	 * The identities logged in now, by expert name; never null.
	 */
	public Map<String, Expert> getOnlineExperts() {
		Map<String, Expert> online = new HashMap<String, Expert>();
		Collection<Expert> experts = getExperts();
		if (experts != null) {
			for (Expert expert : experts) {
				if (expert.isOnline()) {
					online.put(expert.getExpertname(), expert);
				}
			}
		}
		return online;
	}

	public boolean isOnline(String expertname) {
		return getOnlineExperts().containsKey(expertname);
	}

	/**
	 * The identity's online time this month, "" if unknown.
	 */
	public String searchOnlineTime(String expertname) {
		Collection<Expert> experts = getExperts();
		if (experts != null) {
			for (Expert expert : experts) {
				if (expert.getExpertname().equals(expertname)) {
					return expert.getOnlineTime();
				}
			}
		}
		return "";
	}

	public boolean expertLogin(String expertname) {
		return setOnline("login", expertname);
	}

	public boolean expertExit(String expertname) {
		return setOnline("exit", expertname);
	}

	private boolean setOnline(String action, String expertname) {
		ExpertIQ iq = new ExpertIQ();
		iq.setType(IQ.Type.SET);
		iq.setAction(action);
		iq.setExpertname(expertname);
		IQ result = request(iq);
		return result != null && result.getError() == null;
	}

	public CurrentAskerIQ getCurrentAsker(String spid) {
		CurrentAskerIQ iq = new CurrentAskerIQ();
		iq.setSpid(spid);
		return (CurrentAskerIQ) request(iq);
	}

	/**
	 * Ends the consultation of askerJid and calls the next asker; null on timeout.
	 */
	public NotifyNextAskerIQ notifyNextAsker(String expertname, String askerJid) {
		NotifyNextAskerIQ iq = new NotifyNextAskerIQ();
		iq.setType(IQ.Type.SET);
		iq.setExpertname(expertname);
		iq.setAskerJid(askerJid);
		return (NotifyNextAskerIQ) request(iq);
	}

	public void setWelcomeInfo(String expertname, String welcome) {
		ExpertVCardIQ iq = new ExpertVCardIQ();
		iq.setType(IQ.Type.SET);
		iq.setExpertname(expertname);
		iq.setWelcome(welcome);
		send(iq);
	}

	/**
	 * Fire-and-forget: the count comes back as a LeavewordInfoIQ.
	 */
	public void loadLeavewordInfo() {
		send(new LeavewordInfoIQ());
	}

	/**
	 * Fire-and-forget: the server pushes the unread leave-words as LeaveWordIQs.
	 */
	public void loadLeaveword() {
		LeavewordInfoIQ iq = new LeavewordInfoIQ();
		iq.setType(IQ.Type.SET);
		send(iq);
	}

	/**
	 * Answers an asker's leave-word: a LeaveWordIQ with msgtype "reply", stored by the server.
	 */
	public void replyLeaveword(String askerJid, String spid, String body) {
		LeaveWordIQ iq = new LeaveWordIQ();
		iq.setType(IQ.Type.SET);
		iq.setToUser(askerJid);
		iq.setSpid(spid);
		iq.setMsgType("reply");
		iq.setBody(body);
		send(iq);
	}

	private void send(IQ iq) {
		iq.setTo(SERVICENAME + "." + conn.getServiceName());
		conn.sendPacket(iq);
	}
}
