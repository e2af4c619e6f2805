package cn.talvoria.netcall.muc;

import org.jivesoftware.resource.SparkRes;
import org.jivesoftware.spark.SparkManager;
import org.jivesoftware.spark.plugin.Plugin;

/**
 * Puts the group panel in the workspace as the "群" tab.
 */
public class ChinaGroupPlugin implements Plugin {

	public void initialize() {
		SparkManager.getWorkspace().getWorkspacePane().addTab("群",
				SparkRes.getImageIcon("SMALL_ALL_CHATS_IMAGE"), MUCUI.getInstance());
	}

	public void shutdown() {
	}

	public boolean canShutDown() {
		return true;
	}

	public void uninstall() {
	}
}
