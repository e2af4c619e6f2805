/*
 * Checked exception for a rejected file-store login that keeps the underlying cause.
 */
package cn.talvoria.netcall.groupFile.impl;

/**
 * 文件库拒绝了登录的用户名或密码
 */
public class MongoAuthException extends Exception {

	private static final long serialVersionUID = 1L;

	public MongoAuthException(String message, Throwable cause) {
		super(message, cause);
	}
}
