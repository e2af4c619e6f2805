/*
 * Mutable record of one shared group file: its names, group, checksum, sender, update time and
 * size, each with a plain getter and setter and no checks. ShareGroupFileItem reads it to build a
 * list row and to fetch the file's content.
 */
package cn.talvoria.netcall.groupFile.entity;

import java.util.Date;

/**
 * 群共享文件的记录
 */
public class FileInfo {

	private String filename;
	private String groupid;
	private String md5;
	/**
	 * Shown in the list row and proposed as the save name when downloading.
	 */
	private String realfilename;
	/**
	 * Shown in parentheses after senderTruename in the list row.
	 */
	private String sender;
	private String senderTruename;
	/**
	 * May be null; the list row then shows no time.
	 */
	private Date updatetime;
	/**
	 * In bytes, shown through ByteFormat; 0 until set.
	 */
	private long fileSize;

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public String getGroupid() {
		return groupid;
	}

	public void setGroupid(String groupid) {
		this.groupid = groupid;
	}

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public String getRealfilename() {
		return realfilename;
	}

	public void setRealfilename(String realfilename) {
		this.realfilename = realfilename;
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public String getSenderTruename() {
		return senderTruename;
	}

	public void setSenderTruename(String senderTruename) {
		this.senderTruename = senderTruename;
	}

	public Date getUpdatetime() {
		return updatetime;
	}

	public void setUpdatetime(Date updatetime) {
		this.updatetime = updatetime;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}
}
