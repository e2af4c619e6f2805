package cn.talvoria.smackx.packet;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

import cn.talvoria.smackx.roomupgrade.RoomUpgrade;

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

	/** An application as sent and received, with what the request means. */
	public static class Item extends RoomUpgrade {
		private String handlerType;

		public String getHandlerType() {
			return handlerType;
		}

		public void setHandlerType(String handlerType) {
			this.handlerType = handlerType;
		}

		public String toXML() {
			StringBuilder buf = new StringBuilder("<item");
			String[] names = { "handlerType", "upgradeId", "roomName", "applicant", "applyTime",
					"auditor", "isPass", "applyCount", "currentCount", "finalCount" };
			Object[] values = { handlerType, getUpgradeId(), getRoomName(), getApplicant(), getApplyTime(),
					getAuditor(), getIsPass(), getApplyCount(), getCurrentCount(), getFinalCount() };
			for (int i = 0; i < names.length; i++) {
				// null attributes and zero counts are left out
				if (values[i] != null && !Integer.valueOf(0).equals(values[i])) {
					buf.append(' ').append(names[i]).append("=\"")
							.append(StringUtils.escapeForXML(String.valueOf(values[i]))).append('"');
				}
			}
			buf.append('>');
			if (getApplyReason() != null) {
				buf.append("<applyReason>").append(StringUtils.escapeForXML(getApplyReason())).append("</applyReason>");
			}
			if (getRejectReason() != null) {
				buf.append("<rejectReason>").append(StringUtils.escapeForXML(getRejectReason())).append("</rejectReason>");
			}
			return buf.append("</item>").toString();
		}
	}
}
