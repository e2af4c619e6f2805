/*
 * Holds six private string settings, each exposed through a read-only getter. No constructor or
 * setter assigns them, so each stays null until it is filled in by reflection.
 */
package org.jivesoftware;

/**
 * UIA单点登录参数，由Gson按字段名从服务器的JSON填入。
 */
public class UiaInfo {
	private String STSWebSiteName;
	private String STSWebSitePort;
	private String WebSiteIdentity;
	private String SSOSiteIdentity;
	private String MD5key;
	private String ISVkey;

	public String getSTSWebSiteName() {
		return STSWebSiteName;
	}

	public String getSTSWebSitePort() {
		return STSWebSitePort;
	}

	public String getWebSiteIdentity() {
		return WebSiteIdentity;
	}

	public String getSSOSiteIdentity() {
		return SSOSiteIdentity;
	}

	public String getMD5key() {
		return MD5key;
	}

	public String getISVkey() {
		return ISVkey;
	}
}
