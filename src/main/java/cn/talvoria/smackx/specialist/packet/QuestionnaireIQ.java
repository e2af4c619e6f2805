package cn.talvoria.smackx.specialist.packet;

/**
 * Asks the server to send the questionnaire to the asker. The reply's result is one of success,
 * repeat, nocurrent, empty, offline.
 */
public class QuestionnaireIQ extends FieldsIQ {

	public QuestionnaireIQ() {
		super("query", "ng:iq:questionnairestatus");
	}

	public String getAskerJid() {
		return getField("askerjid");
	}

	public void setAskerJid(String askerJid) {
		setField("askerjid", askerJid);
	}

	public String getSpJid() {
		return getField("spjid");
	}

	public void setSpJid(String spJid) {
		setField("spjid", spJid);
	}

	public String getResult() {
		return getField("result");
	}

	public void setResult(String result) {
		setField("result", result);
	}
}
