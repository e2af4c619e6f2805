/*
 * Collects the question record's fields through setters into FieldsIQ's ordered map, each under
 * its setter's element name. When written, the IQ is a questionrecord element with one child per
 * set field, in first-set order. Only the id has a getter here; on the reply, which FieldsProvider
 * parses into this class, the other fields are read through getField.
 */
package cn.talvoria.smackx.specialist.packet;

/**
 * An unresolved question's record, stored under its id with a set; the reply carries the record.
 */
public class QuestionRecordIQ extends FieldsIQ {

	public QuestionRecordIQ() {
		// The element name is questionrecord rather than query, matching the provider registration
		// for ng:iq:questionrecordconfig.
		super("questionrecord", "ng:iq:questionrecordconfig");
	}

	public String getQuestionrecordid() {
		return getField("questionrecordid");
	}

	/**
	 * Passing null removes the id, so the record is sent without one.
	 */
	public void setQuestionrecordid(String questionrecordid) {
		setField("questionrecordid", questionrecordid);
	}

	public void setAskername(String askername) {
		setField("askername", askername);
	}

	public void setAskertruename(String askertruename) {
		setField("askertruename", askertruename);
	}

	public void setCompany(String company) {
		setField("company", company);
	}

	public void setDepartment(String department) {
		setField("department", department);
	}

	public void setProductsuit(String productsuit) {
		setField("productsuit", productsuit);
	}

	public void setPersontelephone(String persontelephone) {
		setField("persontelephone", persontelephone);
	}

	public void setFacsimile(String facsimile) {
		setField("facsimile", facsimile);
	}

	public void setEmail(String email) {
		setField("email", email);
	}

	public void setRemark(String remark) {
		setField("remark", remark);
	}

	public void setProduct(String product) {
		setField("product", product);
	}

	public void setVersion(String version) {
		setField("version", version);
	}

	public void setApplyserver(String applyserver) {
		setField("applyserver", applyserver);
	}

	public void setDatabaseserver(String databaseserver) {
		setField("databaseserver", databaseserver);
	}

	public void setDatabaseversion(String databaseversion) {
		setField("databaseversion", databaseversion);
	}

	public void setDatabasetype(String databasetype) {
		setField("databasetype", databasetype);
	}

	/**
	 * As with every setter here, calling it twice keeps the field's first position and replaces
	 * only its text.
	 */
	public void setQuestiondescription(String questiondescription) {
		setField("questiondescription", questiondescription);
	}

	public void setPrimeopinion(String primeopinion) {
		setField("primeopinion", primeopinion);
	}
}
