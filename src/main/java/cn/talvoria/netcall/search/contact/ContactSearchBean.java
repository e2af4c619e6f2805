/*
 * Immutable holder pairing a contact with the pinyin forms of its name and nickname.
 */
package cn.talvoria.netcall.search.contact;

import cn.talvoria.netcall.base.ContactBean;

/**
 * 联系人及其名称、昵称的全拼和首字母，供拼音查找。
 */
public class ContactSearchBean {
	/**
	 * All fields are final and set once in the constructor; the contact reference is stored as
	 * given.
	 */
	private final ContactBean contact;
	private final String namePY;
	private final String namePYF;
	private final String nickNamePY;
	private final String nickNamePYF;

	public ContactSearchBean(ContactBean contact, String namePY, String namePYF, String nickNamePY, String nickNamePYF) {
		this.contact = contact;
		this.namePY = namePY;
		this.namePYF = namePYF;
		this.nickNamePY = nickNamePY;
		this.nickNamePYF = nickNamePYF;
	}

	public ContactBean getContact() {
		return contact;
	}

	public String getNamePY() {
		return namePY;
	}

	public String getNamePYF() {
		return namePYF;
	}

	public String getNickNamePY() {
		return nickNamePY;
	}

	public String getNickNamePYF() {
		return nickNamePYF;
	}
}
