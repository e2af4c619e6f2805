/*
 * Asks the server, through AuthAdminManager on the current Spark connection, whether the logged-in
 * user is an administrator. The work is done by one eagerly created shared instance.
 */
package cn.talvoria.common;

import cn.talvoria.smackx.AuthAdmin.AuthAdminManager;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.spark.SparkManager;
import org.jivesoftware.spark.util.log.Log;

/**
 * Whether the logged-in user is an administrator.
 */
public class AuthAdminUtil {

	private static AuthAdminUtil instance = new AuthAdminUtil();

	public static AuthAdminUtil getInstance() {
		return instance;
	}

	/**
	 * False also when the server cannot be asked.
	 */
	public boolean authAdmin() {
		// The node part of the session's bare address (the part before '@') is the name that the
		// server checks.
		String username = StringUtils.parseName(SparkManager.getSessionManager().getBareAddress());
		try {
			// An XMPPException is logged and answered as false, so a caller cannot tell "not an
			// administrator" from "could not ask".
			return AuthAdminManager.getInstance(SparkManager.getConnection()).authAdmin(username);
		} catch (XMPPException e) {
			Log.error("admin check failed", e);
			return false;
		}
	}
}
