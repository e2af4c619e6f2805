package cn.talvoria.smackx.specialist.packet;

/**
 * The asker an expert identity serves now: asked for with the spid, answered and pushed with the
 * asker's full JID ("" when nobody is served).
 */
public class CurrentAskerIQ extends FieldsIQ {

	public CurrentAskerIQ() {
		super("query", "ng:iq:querycurrentasker");
	}

	public String getSpid() {
		return getField("spid");
	}

	public void setSpid(String spid) {
		setField("spid", spid);
	}

	public String getAskerJid() {
		return getField("askerjid");
	}

	public void setAskerJid(String askerJid) {
		setField("askerjid", askerJid);
	}
}
