/*
 * Mutable bean with one getter and setter per field and no validation or conversion. Text values,
 * including the time and the pass flag, stay strings; the three counts are ints that read 0 until
 * set.
 */
package cn.talvoria.smackx.roomupgrade;

/**
 * One application to raise a room's member limit, and its audit.
 */
public class RoomUpgrade {

	private String upgradeId;
	private String roomName;
	private String applicant;
	private String applyReason;
	/** Epoch milliseconds as text. */
	private String applyTime;
	private String auditor;
	/** "1" passed, "0" rejected. */
	private String isPass;
	private String rejectReason;
	/**
	 * No relation among applyCount, currentCount and finalCount is checked; each setter stores its
	 * value as given, negatives included.
	 */
	private int applyCount;
	private int currentCount;
	private int finalCount;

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
		// No parsing happens here; a caller that needs a number must parse the text itself, e.g.
		// Long.parseLong("12345").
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
		// Stored as given; a string other than "1" or "0" is kept too, since nothing here checks
		// it.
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
}
