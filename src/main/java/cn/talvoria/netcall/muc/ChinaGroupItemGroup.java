/*
 * Shows the user's group chat rooms as a sidebar item group, and handles opening, joining,
 * renaming, upgrading, destroying and leaving them. Whether a room counts as joined is decided by
 * ChinaGroupManager's room cache, looked up by the item's ID. Double-click and the "打开" / "申请加入"
 * menu entries all go through enterRoom. The right-click menu depends on whether the user's bare
 * address is listed as a room owner or admin. Destroy and leave both clear the room from the
 * manager cache and from this group.
 */
package cn.talvoria.netcall.muc;

import cn.talvoria.netcall.component.BaseItem;
import cn.talvoria.netcall.component.ItemGroup;
import cn.talvoria.netcall.muc.searchgroup.ui.SendGroupApplyDialog;
import cn.talvoria.smackx.roomupgrade.RoomUpgrade;
import cn.talvoria.smackx.roomupgrade.RoomUpgradeManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

import org.jivesoftware.resource.Res;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.Form;
import org.jivesoftware.smackx.FormField;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.RoomInfo;
import org.jivesoftware.spark.ChatManager;
import org.jivesoftware.spark.SparkManager;
import org.jivesoftware.spark.ui.ChatRoomNotFoundException;
import org.jivesoftware.spark.ui.rooms.GroupChatRoom;
import org.jivesoftware.spark.util.ModelUtil;
import org.jivesoftware.spark.util.log.Log;

public class ChinaGroupItemGroup extends ItemGroup {

	private ChatManager chatManager;
	
	/**
	 * Shared room cache: an item whose ID is found here is treated as a joined room, and any other
	 * item as not joined.
	 */
	private ChinaGroupManager chinaGroupManager = ChinaGroupManager.getInstance();

	/**
	 * Read once at construction, so a session must already exist; it is compared with the owner
	 * and admin lists and used when revoking membership.
	 */
	private String userJID = SparkManager.getSessionManager().getBareAddress();

	// 占位项，加入真实群后移除
	private ChinaGroupItem noItem = new ChinaGroupItem("nogroup","没有参与群聊", null);

	public ChinaGroupItemGroup(String groupName) {
		super(groupName);

		chatManager = SparkManager.getChatManager();

		// Goes through the overridden addItem, but the list then holds only one item, so the
		// placeholder stays.
		addItem(noItem);
	}

	public void doDoubleClick(BaseItem item) {
		enterRoom(item);
	}

	public void addItem(BaseItem item){
		super.addItem(item);
		// The placeholder goes away only once a second item is present; for example, adding the
		// first real room makes the size 2, the placeholder is removed, and 1 item remains.
		if(getItems().size() > 1 && getItems().contains(noItem)){
			removeItem(noItem);
		}
	}
	
	/**
	 * For a cached room, the window already in the chat container is activated, or the cached room
	 * is added to the container first and then activated.
	 */
	public void enterRoom(BaseItem item){
		GroupChatRoom gcr = chinaGroupManager
				.getCachedChinaGroups().get(item.getID());
		if (null != gcr) {
			try {
				try {
					// If the container holds a non-group room under this ID, the cast throws, and
					// the outer catch logs the error.
					GroupChatRoom chatRoom = (GroupChatRoom) chatManager
							.getChatContainer().getChatRoom(item.getID());
					chatRoom.getMultiUserChat();
					chatManager.getChatContainer().activateChatRoom(chatRoom);
					return;
				} catch (ChatRoomNotFoundException e) {
					ChatManager chatManager = SparkManager.getChatManager();
					chatManager.getChatContainer().addChatRoom(gcr);
					chatManager.getChatContainer().activateChatRoom(gcr);
					return;
				}
			} catch (Exception e) {
				Log.error("打开的时候错误", e);
				return;
			}
		} else {
			// An uncached item gets the join dialog only when its description reads "(未加入)" and
			// its grade is "official"; any other uncached item is ignored.
			if (!"(未加入)".equals(item.getDescriptionLabel().getText())||!"official".equals(item.getGroupGrade()))
				return;

			// 请求加入群
			new SendGroupApplyDialog(item.getID(), item.getName()).invoke();

		}

	}
	@Override
	public void firePopupEvent(MouseEvent e, BaseItem item) {

		JPopupMenu popup = new JPopupMenu();
		JMenuItem openGroup = new JMenuItem("打开");
		JMenuItem destoryGroupItem = new JMenuItem("销毁");
		JMenuItem exitGroupItem = new JMenuItem("退出");
		JMenuItem modGroupName = new JMenuItem("修改群名");
		JMenuItem upgradeGroupItem = new JMenuItem("升级该群");
		
		// A room found in the cache gets the member menu; otherwise the only entry is a join
		// request.
		GroupChatRoom gcr = chinaGroupManager.getCachedChinaGroup(item.getID());
		if (null != gcr) {

			popup.add(openGroup);
			openGroup.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					enterRoom(item);
				}
			});
			// The listener is attached even when the entry is not added to the menu, so it only
			// matters for owners and admins.
			upgradeGroupItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					upgradeGroup(item);
				}
			});
			// Owners can destroy, rename and upgrade but never see "退出"; everyone else can leave,
			// and admins can also upgrade.
			if (gcr.getConferenceRoomInfo().getOwners().contains(userJID)) {
				popup.add(destoryGroupItem);
				popup.addSeparator();
				popup.add(modGroupName);
				popup.add(upgradeGroupItem);

				destoryGroupItem.addActionListener(new DestoryAction(gcr));
				modGroupName.addActionListener(new ModGroupNameAction(item, gcr));
				
			} else {
				popup.add(exitGroupItem);
				popup.addSeparator();
				exitGroupItem.addActionListener(new ExitAction(gcr));
				if(gcr.getConferenceRoomInfo().getAdmins().contains(userJID)){
					popup.add(upgradeGroupItem);
				}
				
			}
			// Shows the menu 22 pixels below the click point.
			popup.show(this, e.getX(), e.getY() + 22);
		} else {
			JMenuItem applyJoinGroup = new JMenuItem("申请加入");

			popup.add(applyJoinGroup);
			applyJoinGroup.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					enterRoom(item);
				}
			});
			popup.show(this, e.getX(), e.getY() + 22);
		}

	}
	
	/**
	 * Upgrading stops if an upgrade request is already pending or the pending lookup fails, or if
	 * the room's max user count is 300 or more. If the room info lookup throws, 100 is passed to
	 * the upgrade dialog.
	 */
	private void upgradeGroup(BaseItem item){
		
		RoomInfo roomInfo = null;
		int maxUsers = 100;
		try {
			// parseName keeps the part of the room address before '@', which is the name the
			// upgrade services use.
			String roomname = StringUtils.parseName(item.getID());
			Collection<RoomUpgrade> roomUpgrades = RoomUpgradeManager.getInstance(SparkManager.getConnection()).getIsRoomUpgradeing(roomname);
			if(roomUpgrades.size()>0){
				RoomUpgrade roomUpgrade = roomUpgrades.iterator().next();
				// The apply time is parsed as epoch milliseconds and shown as a date only.
				long applyTime=Long.parseLong(roomUpgrade.getApplyTime());
				SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
	   			String _applyTime=sdf.format(new Date(applyTime));
	   			StringBuilder builder = new StringBuilder();
	   			builder.append(roomUpgrade.getApplicant()).append("在").append(_applyTime).append("申请升级过该群,正在审批中,请等待");
				JOptionPane.showMessageDialog(SparkManager.getMainWindow(), builder.toString(),"提示",JOptionPane.INFORMATION_MESSAGE);
				return;
			}
		} catch (XMPPException e2) {
			e2.printStackTrace();
			JOptionPane.showMessageDialog(SparkManager.getMainWindow(), "查询群升级申请失败,请稍后再试","提示",JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		try {
			roomInfo = MultiUserChat.getRoomInfo(SparkManager.getConnection(), item.getID());
			maxUsers = roomInfo.getMaxUsers();
			if(maxUsers >= 300){
				JOptionPane.showMessageDialog(SparkManager.getMainWindow(), "群当前人数已超过300人，再次升级需要\r\n联系示例公司客服人员，通过纸质流程来升级。", "提示", JOptionPane.INFORMATION_MESSAGE);
				return;
			}
		} catch (Exception e2) {
		}
		String applicant = SparkManager.getUserManager().getNickname();
		// maxUsers is the room's reported limit, or 100 if the room info lookup failed.
		new ChinaGroupUpgradeUI(StringUtils.parseName(item.getID()),maxUsers,applicant).invoke();
	}
	
	class ModGroupNameAction implements ActionListener{
        final BaseItem item;
        private GroupChatRoom gcr;
		public ModGroupNameAction(BaseItem item,GroupChatRoom gcr) {
			this.item = item;
			this.gcr = gcr;
		}
		public void actionPerformed(ActionEvent e) {
			String oldName = item.getName();
			String newName = JOptionPane.showInputDialog(SparkManager
					.getMainWindow(), "新群名", oldName);
			// Nothing is sent when the input is empty or the name is unchanged.
			if (ModelUtil.hasLength(newName) && !oldName.equals(newName)) {
				try {
					// The submitted configuration form carries only the standard MUC room-name
					// field, so the form changes no other setting.
					Form form = new Form("submit"); //$NON-NLS-1$
					FormField roomnameField = new FormField("muc#roomconfig_roomname"); //$NON-NLS-1$
					roomnameField.setType("text-single");
					roomnameField.addValue(newName);
					form.addField(roomnameField);
					gcr.getMultiUserChat().sendConfigurationForm(form);
					// The local item and tab title change only after the server accepts the form;
					// on XMPPException both keep the old name.
					item.setName(newName);
					gcr.setTabTitle(newName);

				} catch (XMPPException e1) {
					JOptionPane.showMessageDialog(SparkManager.getMainWindow(),
							"修改群名失败", Res.getString("title.error"),
							JOptionPane.ERROR_MESSAGE);
				}
			}
		}
		
	}
	class DestoryAction implements ActionListener{
		private GroupChatRoom gcr;
		public DestoryAction(GroupChatRoom gcr){
			this.gcr = gcr;
		}
		public void actionPerformed(ActionEvent e) {
			int choice = JOptionPane.showConfirmDialog(SparkManager
					.getMainWindow(), "是否确定要删除？", "销毁群",
					JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
			if(choice == JOptionPane.YES_OPTION) {
				try {
					// Local cleanup runs only after the server-side destroy returns, so a failed
					// destroy leaves the room listed.
					gcr.getMultiUserChat().destroy("管理员销毁", "");

					gcr.getConferenceRoomInfo().chatRoomClosed(gcr);

					chinaGroupManager.removeCachedChinaGroup(gcr.getRoomname());
					
					removeItem(getItemByID(gcr.getRoomname()));

				} catch (XMPPException e1) {
					JOptionPane.showMessageDialog(SparkManager.getMainWindow(),
							"群销毁失败", Res.getString("title.error"),
							JOptionPane.ERROR_MESSAGE);
				}
			}
		}
	}
	
	class ExitAction implements ActionListener{
		private GroupChatRoom gcr;
		public ExitAction(GroupChatRoom gcr){
			this.gcr = gcr;
		}
		public void actionPerformed(ActionEvent e) {
			
			int choice = JOptionPane.showConfirmDialog(SparkManager
					.getMainWindow(), "是否确定要离开这个群？", "离开群",
					JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
			if(choice == JOptionPane.YES_OPTION) {
				// 退出群: own membership is taken out at the server first, so the room does not come back
				try {
					gcr.getMultiUserChat().revokeMembership(userJID);
				} catch (XMPPException e1) {
					// A failed revoke is only logged: the user still leaves the room and it is
					// still removed locally.
					Log.error("退出群失败", e1);
				}
				gcr.getMultiUserChat().leave();
	
				chinaGroupManager.removeCachedChinaGroup(gcr.getRoomname());
				
				// Closes the room's tab so that the room does not linger in the chat container
				// after leaving.
				chatManager.getChatContainer().removeChinaGroupRoom(gcr);
	
				removeItem(getItemByID(gcr.getRoomname()));
	
			}
		}
		
	}

}
