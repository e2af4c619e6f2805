package cn.talvoria.smackx.specialist.packet;

/**
 * The number of the expert's unread leave-words, "" for none. A get asks for it; a set asks the
 * server to push the unread leave-words, and its answer carries "".
 */
public class LeavewordInfoIQ extends FieldsIQ {

	public LeavewordInfoIQ() {
		super("query", "ng:iq:leavewordinfo");
	}

	public String getCount() {
		return getField("count");
	}

	public void setCount(String count) {
		setField("count", count);
	}
}
