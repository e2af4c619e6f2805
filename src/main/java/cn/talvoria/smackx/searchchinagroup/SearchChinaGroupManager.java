/*
 * Sends one search IQ to chinagroup.<service name> and blocks until the reply with the same packet
 * ID arrives. The static initializer registers SearchChinaGroupProvider for ng:iq:searchchinagroup
 * queries when the class is initialized, before getInstance can run, so replies arrive as
 * SearchChinaGroupPacket.
 */
package cn.talvoria.smackx.searchchinagroup;

import cn.talvoria.smackx.packet.SearchChinaGroupPacket;
import cn.talvoria.smackx.provider.SearchChinaGroupProvider;

import java.util.List;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.ProviderManager;

/**
 * Searches the chinagroup service for groups of one grade ("official" or "normal") by keyword.
 */
public class SearchChinaGroupManager {

	private Connection connection;
	private static SearchChinaGroupManager instance;

	private SearchChinaGroupManager(Connection conn) {
		this.connection = conn;
	}

	/**
	 * The connection matters only on the first call; later calls return the same instance, still
	 * bound to that first connection, whatever they pass.
	 */
	public synchronized static SearchChinaGroupManager getInstance(Connection conn) {
		if (instance == null) {
			instance = new SearchChinaGroupManager(conn);
		}
		return instance;
	}

	public List<ChinaGroupInfo> getChinaGroupInfo(String keyword, String grade) throws XMPPException {
		SearchChinaGroupPacket packet = new SearchChinaGroupPacket();
		packet.setTo("chinagroup." + connection.getServiceName());
		packet.setType(IQ.Type.GET);
		packet.setKeyword(keyword);
		packet.setGrade(grade);
		// The collector is created before sending, so a reply that arrives at once is not missed.
		PacketCollector collector = connection.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
		connection.sendPacket(packet);
		// Waits at most 5000 ms; null means no reply came in that time.
		IQ response = (IQ) collector.nextResult(5000);
		collector.cancel();
		if (response == null) {
			throw new XMPPException("No response from the server.");
		}
		if (response.getType() == IQ.Type.ERROR) {
			throw new XMPPException(response.getError());
		}
		return ((SearchChinaGroupPacket) response).getGroups();
	}

	static {
		ProviderManager.getInstance().addIQProvider("query", "ng:iq:searchchinagroup", new SearchChinaGroupProvider());
	}
}
