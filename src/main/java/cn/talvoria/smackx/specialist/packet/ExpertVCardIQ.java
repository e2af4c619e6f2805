/*
 * Both values live in FieldsIQ's ordered field map, so a set is written as <expertname> and
 * <welcome> children in first-set order, and a null value drops its child.
 */
package cn.talvoria.smackx.specialist.packet;

/**
 * An expert identity's welcome text, stored with a set.
 */
public class ExpertVCardIQ extends FieldsIQ {

	public ExpertVCardIQ() {
		super("query", "ng:iq:expertvcard");
	}

	public String getExpertname() {
		return getField("expertname");
	}

	public void setExpertname(String expertname) {
		setField("expertname", expertname);
	}

	public String getWelcome() {
		return getField("welcome");
	}

	public void setWelcome(String welcome) {
		setField("welcome", welcome);
	}
}
