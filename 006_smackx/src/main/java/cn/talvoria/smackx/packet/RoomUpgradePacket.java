package cn.talvoria.smackx.packet;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

/**
 * &lt;query xmlns="ng:iq:roomupgrade"&gt; with one item per application. The item's handlerType
 * (APPLY, AUDIT, ALL, SINGLE) says what the request means; the two reasons are child text, so that
 * line breaks survive, and everything else is an attribute. RoomUpgradeProvider reads it back.
 */
public class RoomUpgradePacket extends IQ {

	private List<Item> items = new ArrayList<Item>();

	public void addItem(Item item) {
		items.add(item);
	}

	public List<Item> getItems() {
		return items;
	}

	@Override
	public String getChildElementXML() {
		StringBuilder buf = new StringBuilder("<query xmlns=\"ng:iq:roomupgrade\">");
		for (Item item : items) {
			buf.append(item.toXML());
		}
		return buf.append("</query>").toString();
	}

	public static class Item {
		private String handlerType;
		private String upgradeId;
		private String roomName;
		private String applicant;
		private String applyReason;
		private String applyTime;
		private String auditor;
		private String isPass;
		private String rejectReason;
		private int applyCount;
		private int currentCount;
		private int finalCount;

		public String getHandlerType() {
			return handlerType;
		}

		public void setHandlerType(String handlerType) {
			this.handlerType = handlerType;
		}

		public String getUpgradeId() {
			return upgradeId;
		}

		public void setUpgradeId(String upgradeId) {
			this.upgradeId = upgradeId;
		}

		public String getRoomName() {
			return roomName;
		}

		public void setRoomName(String roomName) {
			this.roomName = roomName;
		}

		public String getApplicant() {
			return applicant;
		}

		public void setApplicant(String applicant) {
			this.applicant = applicant;
		}

		public String getApplyReason() {
			return applyReason;
		}

		public void setApplyReason(String applyReason) {
			this.applyReason = applyReason;
		}

		public String getApplyTime() {
			return applyTime;
		}

		public void setApplyTime(String applyTime) {
			this.applyTime = applyTime;
		}

		public String getAuditor() {
			return auditor;
		}

		public void setAuditor(String auditor) {
			this.auditor = auditor;
		}

		public String getIsPass() {
			return isPass;
		}

		public void setIsPass(String isPass) {
			this.isPass = isPass;
		}

		public String getRejectReason() {
			return rejectReason;
		}

		public void setRejectReason(String rejectReason) {
			this.rejectReason = rejectReason;
		}

		public int getApplyCount() {
			return applyCount;
		}

		public void setApplyCount(int applyCount) {
			this.applyCount = applyCount;
		}

		public int getCurrentCount() {
			return currentCount;
		}

		public void setCurrentCount(int currentCount) {
			this.currentCount = currentCount;
		}

		public int getFinalCount() {
			return finalCount;
		}

		public void setFinalCount(int finalCount) {
			this.finalCount = finalCount;
		}

		public String toXML() {
			StringBuilder buf = new StringBuilder("<item");
			String[] names = { "handlerType", "upgradeId", "roomName", "applicant", "applyTime",
					"auditor", "isPass", "applyCount", "currentCount", "finalCount" };
			Object[] values = { handlerType, upgradeId, roomName, applicant, applyTime, auditor,
					isPass, applyCount, currentCount, finalCount };
			for (int i = 0; i < names.length; i++) {
				// null attributes and zero counts are left out
				if (values[i] != null && !Integer.valueOf(0).equals(values[i])) {
					buf.append(' ').append(names[i]).append("=\"")
							.append(StringUtils.escapeForXML(String.valueOf(values[i]))).append('"');
				}
			}
			buf.append('>');
			if (applyReason != null) {
				buf.append("<applyReason>").append(StringUtils.escapeForXML(applyReason)).append("</applyReason>");
			}
			if (rejectReason != null) {
				buf.append("<rejectReason>").append(StringUtils.escapeForXML(rejectReason)).append("</rejectReason>");
			}
			return buf.append("</item>").toString();
		}
	}
}
