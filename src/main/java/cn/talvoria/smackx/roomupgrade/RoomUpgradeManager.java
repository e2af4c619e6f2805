/*
 * Client side of group size upgrades: members apply for a larger group, auditors fetch unaudited
 * applications and send back verdicts, and anyone can ask whether a group has an upgrade under
 * way. Every request is a RoomUpgradePacket holding one Item, whose handler type (APPLY, AUDIT,
 * ALL or SINGLE) selects the operation. The two SET methods send and return without waiting. The
 * two GET methods wait up to 5000 ms for the reply with the same packet ID, throw on timeout or an
 * error reply, and copy the returned items into RoomUpgrade objects.
 */
package cn.talvoria.smackx.roomupgrade;

import cn.talvoria.smackx.packet.RoomUpgradePacket;
import cn.talvoria.smackx.provider.RoomUpgradeProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.ProviderManager;

public class RoomUpgradeManager {

	private Connection connection;
	/**
	 * One shared manager per class load. The connection from the first getInstance call is used
	 * from then on.
	 */
	private static RoomUpgradeManager instance;
	private String chinaGroupServiceName;

	private RoomUpgradeManager(Connection conn) {
		this.connection = conn;
		// Built once here: with service name S, every request goes to chinagroup.S.
		this.chinaGroupServiceName = "chinagroup."
				+ this.connection.getServiceName();
	}

	public synchronized static RoomUpgradeManager getInstance(Connection conn) {
		if (instance == null) {
			instance = new RoomUpgradeManager(conn);
		}
		return instance;
	}

	/**
	 * 给群发送审核结果
	 */
	public void sendRoomUpdateAudit(RoomUpgrade roomUpgrade) {

		// No collector is created. The method returns once the packet is handed to the connection,
		// and any reply from the component is not examined.
		RoomUpgradePacket packet = new RoomUpgradePacket();
		packet.setTo(this.chinaGroupServiceName);
		packet.setType(IQ.Type.SET);

		RoomUpgradePacket.Item item = new RoomUpgradePacket.Item();
		item.setUpgradeId(roomUpgrade.getUpgradeId());
		item.setRoomName(roomUpgrade.getRoomName());
		item.setAuditor(roomUpgrade.getAuditor());
		item.setIsPass(roomUpgrade.getIsPass());
		item.setFinalCount(roomUpgrade.getFinalCount());
		item.setRejectReason(roomUpgrade.getRejectReason());
		// AUDIT marks the item as a verdict. Only the id, room, auditor, pass flag, final count
		// and reject reason of the RoomUpgrade are sent.
		item.setHandlerType("AUDIT");

		packet.addItem(item);

		connection.sendPacket(packet);

	}
	/**
	 * 申请群人数升级
	 * @param applicant
	 * @param roomName
	 * @param applyCount
	 * @param currentCount
	 * @param reason
	 */
	public void sendRoomUpgradeApply(String applicant, String roomName,
			int applyCount, int currentCount, String reason) {
		RoomUpgradePacket packet = new RoomUpgradePacket();
		packet.setTo(this.chinaGroupServiceName);
		packet.setType(IQ.Type.SET);

		RoomUpgradePacket.Item item = new RoomUpgradePacket.Item();
		item.setApplicant(applicant);
		item.setRoomName(roomName);
		item.setApplyCount(applyCount);
		item.setCurrentCount(currentCount);
		item.setApplyReason(reason);
		// APPLY items carry no upgradeId. As with audits, no reply is awaited, so the caller
		// learns nothing back from this call.
		item.setHandlerType("APPLY");

		packet.addItem(item);

		connection.sendPacket(packet);
	}
	/**
	 * 获取所有未审核升级
	 * 
	 * @return
	 * @throws XMPPException
	 */
	public Collection<RoomUpgrade> getRoomUpgradeNotAudit() throws XMPPException {
		List<RoomUpgrade> roomUpgrades = new ArrayList<RoomUpgrade>();

		RoomUpgradePacket packet = new RoomUpgradePacket();
		packet.setTo(this.chinaGroupServiceName);
		packet.setType(IQ.Type.GET);

		RoomUpgradePacket.Item item = new RoomUpgradePacket.Item();
		// ALL is sent with no other field set, so the request names no particular room.
		item.setHandlerType("ALL");

		packet.addItem(item);

		// Registered before sending, so a quick reply with this packet ID is not missed.
		PacketCollector collector = connection.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
		connection.sendPacket(packet);
		//等待响应
		RoomUpgradePacket response = (RoomUpgradePacket) collector.nextResult(5000);
		// Cancelled before the checks, so the collector is removed even when an exception is
		// thrown below.
		collector.cancel();
		if (response == null) {
			throw new XMPPException("No response from the server.");
		} else {
			if (response.getType() == IQ.Type.ERROR)
				throw new XMPPException(response.getError());

			// One RoomUpgrade is built per returned item, in reply order. For this query the
			// upgrade id, applicant, reason, room, both counts and apply time are copied.
			for (RoomUpgradePacket.Item applyItem : response.getItems()) {
				RoomUpgrade roomUpgrade = new RoomUpgrade();
				roomUpgrade.setUpgradeId(applyItem.getUpgradeId());
				roomUpgrade.setApplicant(applyItem.getApplicant());
				roomUpgrade.setApplyReason(applyItem.getApplyReason());
				roomUpgrade.setRoomName(applyItem.getRoomName());
				roomUpgrade.setApplyCount(applyItem.getApplyCount());
				roomUpgrade.setCurrentCount(applyItem.getCurrentCount());
				roomUpgrade.setApplyTime(applyItem.getApplyTime());
				
				roomUpgrades.add(roomUpgrade);
			}
		}

		return roomUpgrades;

	}

	/**
	 * 获取某个群是否有人在升级
	 * 
	 * @return
	 * @throws XMPPException
	 */
	public Collection<RoomUpgrade> getIsRoomUpgradeing(String roomname) throws XMPPException {
		List<RoomUpgrade> roomUpgrades = new ArrayList<RoomUpgrade>();

		RoomUpgradePacket packet = new RoomUpgradePacket();
		packet.setTo(this.chinaGroupServiceName);
		packet.setType(IQ.Type.GET);

		RoomUpgradePacket.Item item = new RoomUpgradePacket.Item();
		// SINGLE limits the query to the named room. Per the method's doc, a non-empty result
		// means that room has an upgrade in progress.
		item.setHandlerType("SINGLE");
		item.setRoomName(roomname);

		packet.addItem(item);

		PacketCollector collector = connection
				.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
		connection.sendPacket(packet);

		// 等待5s,返回
		RoomUpgradePacket response = (RoomUpgradePacket) collector
				.nextResult(5000);
		collector.cancel();
		if (response == null) {
			throw new XMPPException("No response from the server.");
		} else {
			if (response.getType() == IQ.Type.ERROR)
				throw new XMPPException(response.getError());

			// Unlike the ALL query, only the applicant and apply time are copied, so the other
			// RoomUpgrade fields keep their defaults.
			for (RoomUpgradePacket.Item applyItem : response.getItems()) {
				RoomUpgrade roomUpgrade = new RoomUpgrade();
				roomUpgrade.setApplicant(applyItem.getApplicant());
				roomUpgrade.setApplyTime(applyItem.getApplyTime());

				roomUpgrades.add(roomUpgrade);
			}
		}

		return roomUpgrades;

	}

	static {
		// Registers the parser for query elements in ng:iq:roomupgrade when the class loads, so
		// replies arrive as RoomUpgradePacket and the casts above hold.
		ProviderManager.getInstance().addIQProvider("query", "ng:iq:roomupgrade", new RoomUpgradeProvider());
	}
}
