package cn.talvoria.smackx.attachmenttransfer;

import cn.talvoria.smackx.specialist.packet.FieldsIQ;

/**
 * A question record's attachment: the record id, the file name, a description and the file's
 * bytes in base64.
 */
public class AttachmentIQ extends FieldsIQ {

	public AttachmentIQ() {
		super("query", "ng:iq:attachment");
	}

	public String getQuestionrecordid() {
		return getField("questionrecordid");
	}

	public void setQuestionrecordid(String questionrecordid) {
		setField("questionrecordid", questionrecordid);
	}

	public String getFileName() {
		return getField("filename");
	}

	public void setFileName(String fileName) {
		setField("filename", fileName);
	}

	public String getDescription() {
		return getField("description");
	}

	public void setDescription(String description) {
		setField("description", description);
	}

	public String getData() {
		return getField("data");
	}

	public void setData(String data) {
		setField("data", data);
	}
}
