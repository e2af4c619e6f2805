package cn.talvoria.smackx.specialist.packet;

/**
 * Ends the current asker's consultation and calls the next one. The reply's result is one of
 * success, nextempty, alreadyover, noasking, askerempty, expertoffline.
 */
public class NotifyNextAskerIQ extends FieldsIQ {

	public NotifyNextAskerIQ() {
		super("notifynextasker", "ng:iq:notifynextasker");
	}

	public String getExpertname() {
		return getField("expertname");
	}

	public void setExpertname(String expertname) {
		setField("expertname", expertname);
	}

	public String getAskerJid() {
		return getField("askerjid");
	}

	public void setAskerJid(String askerJid) {
		setField("askerjid", askerJid);
	}

	public String getResult() {
		return getField("result");
	}

	public void setResult(String result) {
		setField("result", result);
	}
}
