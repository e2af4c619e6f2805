package cn.talvoria.smackx.consultant;

import cn.talvoria.smackx.consultant.packet.SpecialistHideGroup;
import cn.talvoria.smackx.consultant.packet.SpecialistNotifyPacket;
import cn.talvoria.smackx.consultant.packet.SpecialistPollPacket;
import cn.talvoria.smackx.consultant.packet.SpecialistQueueSize;
import cn.talvoria.smackx.consultant.packet.SpecialistVCard;
import cn.talvoria.smackx.consultant.provider.HideGroupProvider;
import cn.talvoria.smackx.consultant.provider.QueueSizeProvider;
import cn.talvoria.smackx.consultant.provider.SpecialistNotifyProvider;
import cn.talvoria.smackx.consultant.provider.SpecialistPollProvider;
import cn.talvoria.smackx.consultant.provider.SpecialistPresenceProvider;
import cn.talvoria.smackx.consultant.provider.SpecialistRosterProvider;
import cn.talvoria.smackx.consultant.provider.SpecialistSearchProvider;
import cn.talvoria.smackx.consultant.provider.SpecialistVCardProvider;
import cn.talvoria.smackx.specialist.packet.LeaveWordIQ;

import java.util.Map;
import java.util.Set;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.IQ.Type;
import org.jivesoftware.smack.provider.ProviderManager;

/**
 * Sends specialist IQ packets to the component address EXPERT_SERVICENAME + "." + the connection's
 * service name; a service name of host gives talvoriaAgentExpert.host.
 */
public class ConsultantManager {

	public String SERVICENAME = "serviceAgent";
	public String EXPERT_SERVICENAME ="talvoriaAgentExpert";
	private SpecialistRoster roster;
	private static ConsultantManager instance;
	private Connection conn;

	/**
	 * Providers are registered in the global ProviderManager, so they apply to every connection;
	 * this runs only once, when getInstance first creates the instance.
	 */
	private ConsultantManager(Connection conn) {
		// Register the IQ providers for the specialist packets.
		SpecialistRosterProvider srProvider = new SpecialistRosterProvider();
		SpecialistSearchProvider ssProvider = new SpecialistSearchProvider();
		SpecialistPresenceProvider spProvider = new SpecialistPresenceProvider();
		SpecialistVCardProvider svProvider = new SpecialistVCardProvider();
		SpecialistNotifyProvider snProvider = new SpecialistNotifyProvider();
		QueueSizeProvider qsProvider = new QueueSizeProvider();
		SpecialistPollProvider spollProvider = new SpecialistPollProvider();
		HideGroupProvider hideGroupProvider = new HideGroupProvider();
		// Each element name and namespace pair must match what the server sends; most share
		// "query" and are told apart only by namespace.
		ProviderManager.getInstance().addIQProvider("query",
				"ng:iq:specialistroster", srProvider);
		ProviderManager.getInstance().addIQProvider("query",
				"ng:iq:specialistsearchtype", ssProvider);
		ProviderManager.getInstance().addIQProvider("specialistpresence",
				"ng:iq:specialistpresence", spProvider);
		ProviderManager.getInstance().addIQProvider("query",
				"ng:iq:specialistvcard", svProvider);
		ProviderManager.getInstance().addIQProvider("query", "ng:iq:specready",
				snProvider);
		ProviderManager.getInstance().addIQProvider("query",
				"ng:iq:specqueuesize", qsProvider);
		ProviderManager.getInstance().addIQProvider("query", 
				"ng:iq:specialistpoll", spollProvider);
		ProviderManager.getInstance().addIQProvider("hidegroup",
				"ng:iq:hidegroup", hideGroupProvider);
		roster = new SpecialistRoster(conn);
		this.conn = conn;
	}

	public void initialize() {
		roster.reload();
	}

	/**
	 * Returns null for a null connection. After the first call, the same instance stays bound to
	 * the first connection, whatever connection is passed later.
	 */
	public static ConsultantManager getInstance(Connection connection){

		if(connection == null)
			return null;

		if(instance == null)
			instance = new ConsultantManager(connection);

		return instance;
	}

	public SpecialistRoster getRoster() {
		if (roster == null) {
			return null;
		}
		// Blocks until rosterInitialized is set or the reply timeout runs out. The wait ends early
		// only when something calls notify on the roster object.
		if (!roster.rosterInitialized) {
			try {
				synchronized (roster) {
					long waitTime = SmackConfiguration.getPacketReplyTimeout();
					long start = System.currentTimeMillis();
					while (!roster.rosterInitialized) {
						if (waitTime <= 0) {
							break;
						}
						 roster.wait(waitTime);
						long now = System.currentTimeMillis();
						// Deducts the time actually slept so early wakeups don't extend the total
						// wait. With a 5000 ms timeout and a wakeup after 1200 ms, 3800 ms remain.
						waitTime -= now - start;
						start = now;
					}
				}
			} catch (InterruptedException ie) {
				// Ignore.
			}
		}
		return roster;
	}

	/**
	 * 根据专家的Id获取相应的专但V卡
	 * @param spid
	 * @return
	 */
	public SpecialistVCard getSpecialistVCard(String spid){
		SpecialistVCard iq = new SpecialistVCard();
		iq.setTo(EXPERT_SERVICENAME + "." + conn.getServiceName());
		iq.setType(Type.GET);
		iq.setSpid(spid);

		// Wait up to a certain number of seconds for a reply.
		PacketFilter filter = new PacketIDFilter(iq.getPacketID());
		// The collector is created before sending so that a fast reply is not missed.
		PacketCollector collector = conn.createPacketCollector(filter);
		conn.sendPacket(iq);

		// nextResult returns null on timeout, so callers get null when no reply arrives.
		SpecialistVCard result = (SpecialistVCard) collector
				.nextResult(SmackConfiguration.getPacketReplyTimeout());
		collector.cancel();
		return result;
	}

	/**
	 * Returns true if the user is allowed access to the specified specialist.
	 *
	 * @param jid the user!expert@server to check access for.
	 * @param specialist the skill tree name to check access for.
	 * @return true if jid is allowed access to the specified specialist.
	 */
	public boolean canJoin(String jid, String specialist) {
		SpecialistQueueSize iq = new SpecialistQueueSize();
		// Asks for the queue size of this one specialist only.
		iq.addItem(specialist, "");
		iq.setTo(EXPERT_SERVICENAME + "." + conn.getServiceName());
		iq.setType(Type.GET);

		// Wait up to a certain number of seconds for a reply.
		PacketFilter filter = new PacketIDFilter(iq.getPacketID());
		PacketCollector collector = conn.createPacketCollector(filter);
		conn.sendPacket(iq);

		SpecialistQueueSize result = (SpecialistQueueSize) collector
				.nextResult(SmackConfiguration.getPacketReplyTimeout());
		collector.cancel();
		// No response from the server, or an error reply.
		if (result == null || result.getType().equals(Type.ERROR)) {
			return false;
		}
		else if (result.getMaxSize(specialist) > result.getCurrentSize(specialist)) {
			return true;
		}

		return false;
	}

	/**
	 * Returns the user choose join the specialist queue.
	 * @param spid the specialist join the queue
	 * @return the server's reply to the join request
	 */
	public SpecialistNotifyPacket joinSpecialistQueue(String spid) {
		SpecialistNotifyPacket iq = new SpecialistNotifyPacket();
		iq.setSpid(spid);
		iq.setSpjid(SpidJIDMap.getJID(spid));
		iq.setStatus("join");
		iq.setTo(EXPERT_SERVICENAME + "." + conn.getServiceName());
		iq.setType(Type.SET);

		// Wait up to a certain number of seconds for a reply.
		PacketFilter filter = new PacketIDFilter(iq.getPacketID());
		PacketCollector collector = conn.createPacketCollector(filter);
		conn.sendPacket(iq);

		SpecialistNotifyPacket result = (SpecialistNotifyPacket) collector
				.nextResult(SmackConfiguration.getPacketReplyTimeout());
		collector.cancel();
		return result;
	}

	/**
	 * Returns the user has exit specialist queue.
	 * @param spid the specialist exit queue
	 * @return the server's reply to the exit request
	 */
	public SpecialistNotifyPacket exitSpecialistQueue(String spid, String reason) {
		SpecialistNotifyPacket iq = new SpecialistNotifyPacket();
		iq.setSpid(spid);
		iq.setSpjid(SpidJIDMap.getJID(spid));
		iq.setStatus("exit");
		iq.setResult(reason);
		iq.setTo(EXPERT_SERVICENAME + "." + conn.getServiceName());
		iq.setType(Type.SET);

		// Wait up to a certain number of seconds for a reply.
		PacketFilter filter = new PacketIDFilter(iq.getPacketID());
		PacketCollector collector = conn.createPacketCollector(filter);
		conn.sendPacket(iq);

		SpecialistNotifyPacket result = (SpecialistNotifyPacket) collector
				.nextResult(SmackConfiguration.getPacketReplyTimeout());
		collector.cancel();
		return result;
	}

	/**
	 * 开始与专家对话
	 * @return 服务器的回应
	 */
	public SpecialistNotifyPacket startSpecialistConversation(String spid){
		SpecialistNotifyPacket iq = new SpecialistNotifyPacket();
		iq.setSpid(spid);
		iq.setSpjid(SpidJIDMap.getJID(spid));
		iq.setStatus("start");
		iq.setTo(EXPERT_SERVICENAME + "." + conn.getServiceName());
		iq.setType(Type.SET);

		// Wait up to a certain number of seconds for a reply.
		PacketFilter filter = new PacketIDFilter(iq.getPacketID());
		PacketCollector collector = conn.createPacketCollector(filter);
		conn.sendPacket(iq);

		SpecialistNotifyPacket result = (SpecialistNotifyPacket) collector
				.nextResult(SmackConfiguration.getPacketReplyTimeout());
		collector.cancel();
		return result;
	}
	/**
	 * 结束与专家的对话，只有响应了startSpecialistConversation方法才可以结束对话
	 * @param spid,专家id
	 * @return
	 */
	public SpecialistNotifyPacket overSpecialistConversation(String spid, String reason){
		SpecialistNotifyPacket iq = new SpecialistNotifyPacket();
		iq.setSpid(spid);
		iq.setSpjid(SpidJIDMap.getJID(spid));
		iq.setStatus("exit");
		iq.setResult(reason);
		iq.setTo(EXPERT_SERVICENAME + "." + conn.getServiceName());
		iq.setType(Type.SET);

		// Wait up to a certain number of seconds for a reply.
		PacketFilter filter = new PacketIDFilter(iq.getPacketID());
		PacketCollector collector = conn.createPacketCollector(filter);
		conn.sendPacket(iq);

		SpecialistNotifyPacket result = (SpecialistNotifyPacket) collector
				.nextResult(SmackConfiguration.getPacketReplyTimeout());
		collector.cancel();
		return result;
	}

	/**
	 * 通知服务器去结束与专家的对话
	 * @param spid
	 */
	public void sendConversationOver(String spid){
		SpecialistNotifyPacket iq = new SpecialistNotifyPacket();
		iq.setSpid(spid);
		iq.setSpjid(SpidJIDMap.getJID(spid));
		iq.setStatus("over");
		iq.setTo(EXPERT_SERVICENAME + "." + conn.getServiceName());
		iq.setType(Type.SET);

		conn.sendPacket(iq);
	}
	/**
	 * Fire-and-forget: no reply is awaited.
	 */
	public void sendConversationStart(String spid){
		SpecialistNotifyPacket iq = new SpecialistNotifyPacket();
		iq.setSpid(spid);
		iq.setSpjid(SpidJIDMap.getJID(spid));
		iq.setStatus("start");
		iq.setTo(EXPERT_SERVICENAME + "." + conn.getServiceName());
		iq.setType(Type.SET);

		conn.sendPacket(iq);
	}

	/**
	 * 提交专家结果
	 * @param spid
	 * @param solve
	 * @param satisfy
	 * @param sessionId
	 */
	public void sendPollPacket(String spid, String solve, String satisfy, String sessionId){
		// A null or empty spid sends nothing.
		if(spid == null || spid.isEmpty())
			return;

		SpecialistPollPacket iq = new SpecialistPollPacket();
		iq.setSpid(spid);
		iq.setSessionId(sessionId);
		// && binds tighter than ||. Solve and satisfy are both set if either is non-empty;
		// otherwise the poll carries only spid and session id.
		if(solve != null && !solve.isEmpty() || satisfy != null && !satisfy.isEmpty()){
			iq.setSatisfy(satisfy);
			iq.setSolve(solve);

		}
		iq.setTo(EXPERT_SERVICENAME + "." + conn.getServiceName());
		iq.setType(Type.SET);
		conn.sendPacket(iq);
	}

	/**
	 * Returns the map of specialist's queue size level.
	 *<br/>Key:String specialist的ID；号码<br/>
	 *Value:String size排队级别 
	 * @return a collection of skill tree queue sizes, which may be an empty list.
	 * @throws XMPPException if an error occured while sending the request to the server.
	 */
	public Map<String,String> getSpecialistQueueSizes() throws XMPPException {
		SpecialistQueueSize queueSizeIQ = new SpecialistQueueSize();
		queueSizeIQ.setTo(EXPERT_SERVICENAME + "." + conn.getServiceName());
		queueSizeIQ.setType(Type.GET);

		// Wait up to a certain number of seconds for a reply.
		PacketFilter filter = new PacketIDFilter(queueSizeIQ.getPacketID());
		PacketCollector collector = conn.createPacketCollector(filter);
		conn.sendPacket(queueSizeIQ);

		SpecialistQueueSize result = (SpecialistQueueSize) collector
				.nextResult(SmackConfiguration.getPacketReplyTimeout());
		collector.cancel();
		if (result == null) {
			throw new XMPPException("No response from server.");
		}
		else if (result.getError() != null) {
			throw new XMPPException(result.getError());
		}
		return result.getQueueSizes();
	}

	/**
	 *  留言消息发送
	 * @param toUser
	 * @param spid
	 * @param body
	 */
	public void sendLeavewordPacket(String toUser,String spid,String body){
		LeaveWordIQ leaveWordIQ = new LeaveWordIQ();
		leaveWordIQ.setTo(EXPERT_SERVICENAME+ "." + conn.getServiceName());
		leaveWordIQ.setType(IQ.Type.SET);
		leaveWordIQ.setToUser(toUser);
		leaveWordIQ.setSpid(spid);
		leaveWordIQ.setMsgType("send");
		leaveWordIQ.setBody(body);

		conn.sendPacket(leaveWordIQ);
	}
	/**
	 * @param username  用户的username
	 * @param hideGroups  要隐藏的组名
	 */
	public void saveHindGroupPacket(String username,String groupType,Set<String> hideGroups){
		SpecialistHideGroup hideGroup = new SpecialistHideGroup();
		hideGroup.setTo(EXPERT_SERVICENAME+ "." + conn.getServiceName());
		hideGroup.setType(Type.SET);
		hideGroup.setGroupType(groupType);
		hideGroup.setHideGroups(hideGroups);
		hideGroup.setUsername(username);
		conn.sendPacket(hideGroup);
	}
	/**
	 * 获得要隐藏的分组
	 * @return
	 * @throws XMPPException
	 */
	public Set<String> getHideGroupsPacket() throws XMPPException{
		SpecialistHideGroup hideGroup = new SpecialistHideGroup();
		hideGroup.setTo(EXPERT_SERVICENAME+ "." + conn.getServiceName());
		hideGroup.setType(Type.GET);
		// conn.getUser() is the full JID of the logged-in user, and it is sent as-is.
		hideGroup.setUsername(conn.getUser());  //根据当然用户的jid来分析用户名

		// Wait up to a certain number of seconds for a reply.
		PacketFilter filter = new PacketIDFilter(hideGroup.getPacketID());
		PacketCollector collector = conn.createPacketCollector(filter);
		conn.sendPacket(hideGroup);

		SpecialistHideGroup result = (SpecialistHideGroup) collector
				.nextResult(SmackConfiguration.getPacketReplyTimeout());
		collector.cancel();
		if (result == null) {
			throw new XMPPException("No response from server.");
		}
		else if (result.getError() != null) {
			throw new XMPPException(result.getError());
		}
		return result.getHideGroups();
	}
}
