package cn.talvoria.smackx.specialist.packet;

/**
 * Pushed to the expert when a consultation is over: upload the chat with the asker between the
 * start and over times (milliseconds).
 */
public class NotifySaveTranscriptIQ extends FieldsIQ {

	public NotifySaveTranscriptIQ() {
		super("query", "ng:iq:notifysavetranscript");
	}

	public String getAskerJid() {
		return getField("askerjid");
	}

	public void setAskerJid(String askerJid) {
		setField("askerjid", askerJid);
	}

	public long getStartTime() {
		return Long.parseLong(getField("starttime"));
	}

	public void setStartTime(long startTime) {
		setField("starttime", Long.toString(startTime));
	}

	public long getOverTime() {
		return Long.parseLong(getField("overtime"));
	}

	public void setOverTime(long overTime) {
		setField("overtime", Long.toString(overTime));
	}

	public String getSpid() {
		return getField("spid");
	}

	public void setSpid(String spid) {
		setField("spid", spid);
	}
}
