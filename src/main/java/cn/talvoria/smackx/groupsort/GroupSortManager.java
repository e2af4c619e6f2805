/*
 * Fetches the user's contact group data from a server component as a String-to-Integer map,
 * through one IQ get and result exchange. The constructor registers the parser for
 * ng:iq:contactgroupsort replies, so each new manager registers it again. sendGroupSortPacket does
 * the exchange and throws on failure. getSortGroupInfos wraps it and turns any failure into null.
 */
package cn.talvoria.smackx.groupsort;

import cn.talvoria.smackx.packet.GroupSortIQ;
import cn.talvoria.smackx.provider.GroupSortProvider;

import java.util.Map;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.ProviderManager;

public class GroupSortManager {

	private Connection connection;
	
	/**
	 * Prefix for the component address. With service name S, requests go to contactgroupsort.S.
	 */
	private static final String SERVICE = "contactgroupsort.";
	
	public GroupSortManager(Connection connection){
		this.connection = connection;
		this.registerProvider();
	}
	
	private void registerProvider() {
		ProviderManager manager = ProviderManager.getInstance();
		manager.addIQProvider("query", "ng:iq:contactgroupsort", new GroupSortProvider());
	}
	
	/**
	 * 获取分组信息
	 * @return
	 */
	public Map<String,Integer> getSortGroupInfos(){
		try {
			GroupSortIQ groupSortIQ = this.sendGroupSortPacket();
			return groupSortIQ.getGroups();
		} catch (XMPPException e) {
			e.printStackTrace();
		}
		
		// Reached only after an XMPPException, either no reply within 2000 ms or an error reply.
		// Callers must therefore treat null as failure, not as an empty set of groups.
		return null;
	}
	
	public GroupSortIQ sendGroupSortPacket() throws XMPPException{
		GroupSortIQ groupSortIQ = new GroupSortIQ();
		groupSortIQ.setTo(SERVICE + connection.getServiceName());
		groupSortIQ.setType(IQ.Type.GET);
		groupSortIQ.setFrom(this.connection.getUser());
		
		// Registered before sending and keyed on this request's packet ID, so a fast reply is not
		// lost.
		PacketCollector collector = connection.createPacketCollector(new PacketIDFilter(groupSortIQ.getPacketID()));	
		
		connection.sendPacket(groupSortIQ);
		
		// Waits at most 2000 ms, shorter than the 5000 ms used by the other managers here. The
		// collector is cancelled straight after, so it stops buffering packets.
		GroupSortIQ response = (GroupSortIQ)collector.nextResult(2000);
		collector.cancel();
		if (response == null) {
			throw new XMPPException("No response from the server.");
		}
		else {
			// A reply of type ERROR is raised as an exception carrying the server's error, so
			// callers only ever get a usable result.
			if(response.getType() == IQ.Type.ERROR)
				throw new XMPPException(response.getError());
		}
		return response;
	}
}
