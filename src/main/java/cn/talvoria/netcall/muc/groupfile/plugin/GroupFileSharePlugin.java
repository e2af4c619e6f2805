/*
 * On construction it registers a chat-room listener, so each room opened afterwards gets a
 * ShareGroupFileDecorator; rooms that are already open are not decorated.
 */
package cn.talvoria.netcall.muc.groupfile.plugin;

import cn.talvoria.netcall.muc.groupfile.ui.ShareGroupFileDecorator;

import org.jivesoftware.spark.SparkManager;
import org.jivesoftware.spark.ui.ChatRoom;
import org.jivesoftware.spark.ui.ChatRoomListenerAdapter;

/**
 * 群共享文件: 每个打开的群聊天室都加上"共享群文件"按钮
 */
public class GroupFileSharePlugin {

	public GroupFileSharePlugin() {
		SparkManager.getChatManager().addChatRoomListener(
				new ChatRoomListenerAdapter() {
					public void chatRoomOpened(ChatRoom room) {
						// The decorator is not stored here.
						new ShareGroupFileDecorator(room);
					}
				});
	}
}
