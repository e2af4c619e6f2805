package cn.talvoria.netcall.muc.groupfile.plugin;

/**
 * 群共享文件: 每个群聊天室都加上"共享群文件"按钮
 */
public class GroupFileSharePlugin {

	public GroupFileSharePlugin() {
	}
}
