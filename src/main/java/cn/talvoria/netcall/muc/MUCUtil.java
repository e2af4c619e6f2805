/*
 * Builds the address of the group service from the current connection's service name.
 */
package cn.talvoria.netcall.muc;

import org.jivesoftware.spark.SparkManager;

public class MUCUtil {

	/** Filled by getChinaGroupServiceName(). */
	static String chinaGroupServiceName;

	/**
	 * 群服务地址: chinagroup.&lt;服务名&gt;
	 */
	public static String getChinaGroupServiceName() {
		// Rebuilt from the live connection on each call and written to the static field,
		// overwriting the earlier value.
		chinaGroupServiceName = "chinagroup." + SparkManager.getConnection().getServiceName();
		return chinaGroupServiceName;
	}
}
