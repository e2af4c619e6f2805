/*
 * Builds a Swing panel that lists the user's rooms on the group service in two sections, with a
 * toolbar and a right-click menu for searching and creating groups. The constructor lays out the
 * widgets and wires listeners, then initialize adds both sections, starts a background lookup of
 * hosted rooms and, for admins, adds an audit entry to the actions menu. Each hosted room becomes
 * an item in the joined section and is joined in its own worker; when the room reports an offline
 * time, that time limits the replayed history. Rooms that join successfully go into
 * ChinaGroupManager's cache, and official groups not yet joined fill the second section. The
 * isChinaGroupExist flag, set by the lookup, gates group creation.
 */
package cn.talvoria.netcall.muc;

import cn.talvoria.common.AuthAdminUtil;
import cn.talvoria.common.NetcallUtil;
import cn.talvoria.netcall.component.BaseItem;
import cn.talvoria.netcall.groupFile.GroupFileTranferManager;
import cn.talvoria.netcall.muc.groupfile.plugin.GroupFileSharePlugin;
import cn.talvoria.netcall.muc.searchgroup.ui.SearchGroupDialog;
import cn.talvoria.smackx.searchchinagroup.ChinaGroupInfo;
import cn.talvoria.smackx.searchchinagroup.SearchChinaGroupManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.UIManager;

import org.jivesoftware.resource.Res;
import org.jivesoftware.resource.SparkRes;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.Form;
import org.jivesoftware.smackx.muc.DiscussionHistory;
import org.jivesoftware.smackx.muc.HostedRoom;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.RoomInfo;
import org.jivesoftware.spark.ChatManager;
import org.jivesoftware.spark.SparkManager;
import org.jivesoftware.spark.component.VerticalFlowLayout;
import org.jivesoftware.spark.plugin.ContextMenuListener;
import org.jivesoftware.spark.ui.rooms.GroupChatRoom;
import org.jivesoftware.spark.util.ModelUtil;
import org.jivesoftware.spark.util.SwingWorker;
import org.jivesoftware.spark.util.log.Log;
import org.jivesoftware.sparkimpl.settings.local.LocalPreferences;
import org.jivesoftware.sparkimpl.settings.local.SettingsManager;

public class ChinaGroupUI extends JPanel {
	private static final long serialVersionUID = 1L;

	private boolean partialDiscovery = false;
	private JPanel mainPanel = new JPanel();
	private JScrollPane itemScrollPane;
	private JPanel toolPanel = new JPanel();
	private JButton searchGroupButton;
	private JButton createGroupButton;
	/**
	 * Sections in sorted order; addGroupItem uses a section's index here as its position in
	 * mainPanel, so the two orders match only while every section enters through that method.
	 */
	private final java.util.List<ChinaGroupItemGroup> groupList = new ArrayList<ChinaGroupItemGroup>();
	private final Map<String, ChinaGroupItemGroup> groupMap = new HashMap<String, ChinaGroupItemGroup>();
	public static KeyEvent activeKeyEvent;
	private final List<ContextMenuListener> contextListeners = new ArrayList<ContextMenuListener>();

	private ChinaGroupItemGroup joinedGroup = new ChinaGroupItemGroup("我参加的群");
	private ChinaGroupItemGroup officialGroup = new ChinaGroupItemGroup("示例公司官方群");
	private ChatManager chatManager;
	private static Map<String, MultiUserChat> multiUserChatMap = new HashMap<String, MultiUserChat>();
	private ChinaGroupManager chinaGroupManager = ChinaGroupManager
			.getInstance();
	private Map<String, GroupChatRoom> chinaGroupMap = chinaGroupManager
			.getCachedChinaGroups();
	/**
	 * Grade values: a room whose info reports "official" is tagged official, and every other room,
	 * including one with no info, is tagged normal.
	 */
	public final static String OFFICIALGROUPFLAG = "official";
	public final static String NORMALGROUPFLAG = "normal";

	/**
	 * Turns true only after the hosted-room lookup in buildJoinedGroup succeeds, so create actions
	 * do nothing before that or after a failed lookup.
	 */
	private boolean isChinaGroupExist = false;
	private boolean createdGroup = false;

	public ChinaGroupUI() {
		setLayout(new BorderLayout());
		mainPanel.setLayout(new VerticalFlowLayout(VerticalFlowLayout.TOP, 0, 0,
				true, false));
		mainPanel.setBackground((Color) UIManager.get("ContactItem.background"));

		itemScrollPane = new JScrollPane(mainPanel);
		itemScrollPane.setAutoscrolls(true);
		itemScrollPane.setBorder(BorderFactory.createEmptyBorder());
		itemScrollPane.getVerticalScrollBar().setBlockIncrement(50);
		itemScrollPane.getVerticalScrollBar().setUnitIncrement(20);

		toolPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 10, 2));
		toolPanel.setBackground(new Color(230, 242, 247));
		searchGroupButton = new JButton("查找",
				SparkRes.getImageIcon("VIEW_IMAGE"));
		createGroupButton = new JButton("创建",
				SparkRes.getImageIcon("SMALL_ADD_IMAGE"));

		searchGroupButton.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		createGroupButton.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		toolPanel.add(searchGroupButton);
		toolPanel.add(createGroupButton);

		add(toolPanel, BorderLayout.SOUTH);
		add(itemScrollPane, BorderLayout.CENTER);

		// Right-clicking empty panel space offers the same two actions as the toolbar. The trigger
		// is checked on both press and release because platforms differ in which event reports
		// isPopupTrigger.
		mainPanel.addMouseListener(new MouseAdapter() {

			@Override
			public void mousePressed(MouseEvent e) {
				checkPopup(e);
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				checkPopup(e);
			}

			public void checkPopup(MouseEvent e) {
				if (e.isPopupTrigger()) {
					e.consume();
					JPopupMenu popup = new JPopupMenu();
					JMenuItem searchGroup = new JMenuItem("查找群");
					JMenuItem createGroup = new JMenuItem("创建群");

					searchGroup.addActionListener(new ActionListener() {

						@Override
						public void actionPerformed(ActionEvent e) {
							searchChinaGroup();

						}
					});

					createGroup.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							if (isChinaGroupExist) { // 群服务可用时才能创建
								createChinaGroup();
							}

						}
					});
					popup.add(searchGroup);
					popup.addSeparator();
					popup.add(createGroup);
					popup.show(mainPanel, e.getX(), e.getY());
				}
			}
		});

		searchGroupButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				searchChinaGroup();
			}
		});

		createGroupButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Clicks that come before the lookup finishes, or after it fails, are ignored
				// silently.
				if (isChinaGroupExist) {
					createChinaGroup();
				}

			}
		});

		initialize();
	}

	/**
	 * 初始化
	 */
	public void initialize() {
		// Must be set before createChinaGroup runs, because that method adds the new room to this
		// manager's chat container.
		chatManager = SparkManager.getChatManager();
		// The sections go into mainPanel first, so items added later by the worker land in
		// sections that are already shown.
		initGroupPanel();
		buildJoinedGroup();
		addRoomUpgradeAudit();
		GroupFileTranferManager.getInstance().init();
		new GroupFileSharePlugin();
	}

	/**
	 * 添加群升级申请审核模块
	 */
	private void addRoomUpgradeAudit() {
		// Only users who pass the admin check get the upgrade-application entry; for everyone else
		// nothing is added.
		if (!AuthAdminUtil.getInstance().authAdmin()) {
			return;
		}
		JMenuItem upgradeApplyMenuItem = new JMenuItem("群升级申请",
				SparkRes.getImageIcon("DOCUMENT_16x16"));
		upgradeApplyMenuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// A new audit window is built on every click.
				ChinaGroupAuditUI audit = new ChinaGroupAuditUI();
				audit.invoke();
			}
		});

		SparkManager
				.getMainWindow()
				.getMenuByName(Res.getString("menuitem.actions"))
				.add(upgradeApplyMenuItem);
	}

	/**
	 * 初始化Group列表面板
	 */
	private void initGroupPanel() {
		addGroupItem(joinedGroup);
		addGroupItem(officialGroup);

		joinedGroup.setVisible(true);
		// The joined section starts shown and the official section starts collapsed.
		officialGroup.setCollapsed(true);
	}

	/**
	 * 获取所有关注的群
	 */
	public void buildJoinedGroup() {
		// construct runs on the worker's thread and only fetches the hosted rooms and sets
		// isChinaGroupExist. finished runs afterward on the Swing event thread; it creates items,
		// asks each room for info, starts joins and lists unjoined official groups. rooms is a
		// field of the worker, so both halves see it.
		SwingWorker worker = new SwingWorker() {
			Collection rooms;

			@Override
			public Object construct() {
				try {
					rooms = MultiUserChat.getHostedRooms(
							SparkManager.getConnection(),
							MUCUtil.getChinaGroupServiceName());
					isChinaGroupExist = true;
				} catch (Exception e) {
					Log.error("Unable to retrieve list of rooms.", e);
				}
				return "OK";
			}

			public void finished() {
				// rooms is still null when the lookup threw: the user is shown the conference
				// error, and the official groups are listed against no joined rooms.
				if (rooms == null) {
					JOptionPane.showMessageDialog(itemScrollPane, Res
							.getString("message.conference.info.error"), Res
							.getString("title.error"),
							JOptionPane.ERROR_MESSAGE);
					rooms = Collections.EMPTY_LIST;
				}
				try {
					for (Object obj : rooms) {
						HostedRoom hostedRoom = (HostedRoom) obj;
						String roomName = hostedRoom.getName();
						String roomJID = hostedRoom.getJid();

						// Defaults that stand when room info is skipped or fails: unknown occupant
						// count, no offline date, no grade.
						int numberOfOccupants = -1;
						String userOfflineDate = "";
						String roomGrade = null;

						// Once partialDiscovery is true, the remaining rooms skip room info. The
						// flag is a field and is never reset, so it also holds for later calls.
						if (!partialDiscovery) {
							RoomInfo roomInfo = null;
							try {
								roomInfo = MultiUserChat.getRoomInfo(
										SparkManager.getConnection(), roomJID);
							} catch (Exception e) {
								// No room info possible.
							}
							if (roomInfo != null) {
								numberOfOccupants = roomInfo
										.getOccupantsCount();
								userOfflineDate = roomInfo.getUserOfflineDate();
								roomGrade = roomInfo.getRoomGrade();
							}
							if (roomInfo == null || numberOfOccupants == -1) {
								partialDiscovery = true;
							}
						}
						// Every room is listed; one without room info as a normal group.
						if (OFFICIALGROUPFLAG.equals(roomGrade)) {
							BaseItem item = new ChinaGroupItem(roomJID,
									roomName, null);
							item.setPosition(ChinaGroupPic
									.getGroupPosition(roomName));
							item.setGroupGrade(OFFICIALGROUPFLAG);
							joinedGroup
									.addItem(item);
						} else {
							BaseItem item = new ChinaGroupItem(roomJID,
									roomName, null);
							item.setPosition(ChinaGroupPic
									.getGroupPosition(roomName));
							item.setGroupGrade(NORMALGROUPFLAG);
							joinedGroup
									.addItem(item);
						}

						// A non-empty offline date makes the join ask for history since that time;
						// an empty one uses the plain join overload.
						if (!userOfflineDate.equals("")) {
							loadMultiUserChat(roomJID, userOfflineDate,
									roomName);
						} else {
							loadMultiUserChat(roomJID);
						}
					}
				} catch (Exception e) {
					Log.error("Error setting up GroupChatTable", e);
				}
				// Official groups come from a separate search. Each one whose JID exactly matches
				// no hosted room is added to the official section, marked as not joined and given
				// the not-joined icon; joined official rooms already appear above.
				try {
					List<ChinaGroupInfo> groupInfos = SearchChinaGroupManager
							.getInstance(SparkManager.getConnection())
							.getChinaGroupInfo("官方群...", OFFICIALGROUPFLAG);
					for (ChinaGroupInfo info : groupInfos) {
						boolean exist = false;
						for(Object obj : rooms) {
							HostedRoom hostedRoom = (HostedRoom) obj;
							String roomJID = hostedRoom.getJid();
							if (roomJID.equals(info.getJid())) {
								exist = true;
								break;
							}
						}
						if (!exist) {
							BaseItem item = new ChinaGroupItem(info.getJid(), info.getName(), null);
							item.getDescriptionLabel().setText("(未加入)");
							item.setGroupGrade(OFFICIALGROUPFLAG);
							item.setPosition(ChinaGroupPic.getGroupPosition(info.getName()));
							item.setIcon(ChinaGroupPic.getNoJoinRoomIcon(info.getName()));
							officialGroup.addItem(item);
						}
					}

				} catch (XMPPException e1) {
					e1.printStackTrace();
					JOptionPane.showMessageDialog(itemScrollPane, "获取官方群失败",
							Res.getString("title.error"), JOptionPane.ERROR_MESSAGE);
				}
			}
		};

		worker.start();
	}

	private void loadMultiUserChat() {
	}

	/**
	 * 加载群
	 */
	private void loadMultiUserChat(final String roomJID) {
		// construct fills this list and finished reads it; only the first message is ever shown.
		final List<String> errors = new ArrayList<String>();

		final MultiUserChat groupChat = new MultiUserChat(
				SparkManager.getConnection(), roomJID);
		// The room object is created up front so that finished can cache it after a successful
		// join.
		final GroupChatRoom room = new GroupChatRoom(groupChat);
		room.setTabTitle(NetcallUtil.getUserOrRoomName(roomJID));
		SwingWorker startChat = new SwingWorker() {
			public Object construct() {
				if (!groupChat.isJoined()) {
					/**
					 * 获取昵称
					 */
					String joinName = SparkManager.getUserManager()
							.getNickname();
					try {
						groupChat.join(joinName);
					} catch (XMPPException ex) {
						// The code stays 0 when the exception carries no XMPP error, and that case
						// is reported as no server response. A 403, for example, maps to the
						// banned message. A code outside the listed ones adds nothing, so finished
						// falls through to its not-joined branch.
						int code = 0;
						if (ex.getXMPPError() != null) {
							code = ex.getXMPPError().getCode();
						}
						if (code == 0) {
							errors.add("No response from server.");
						} else if (code == 401) {
							errors
									.add("The password did not match the rooms password.");
						} else if (code == 403) {
							errors.add("You have been banned from this room.");
						} else if (code == 404) {
							errors
									.add("The room you are trying to enter does not exist.");
						} else if (code == 407) {
							errors
									.add("You are not a member of this room.\nThis room requires you to be a member to join.");
						} else if (code == 409) {
							errors.add("昵称：" + joinName + "已经存在..");
						}
					}
				}
				return "ok";
			}

			public void finished() {
				// The dialog names the room by the part of the JID before '@'; for example,
				// "team@conference" gives "team".
				if (errors.size() > 0) {
					String error = errors.get(0);
					JOptionPane.showMessageDialog(SparkManager
							.getMainWindow(), "加载"
							+ roomJID.substring(0, roomJID.indexOf('@')) + "群时出错\n"
							+ error, Res.getString("title.error"),
							JOptionPane.ERROR_MESSAGE);
				} else if (groupChat.isJoined()) {// 加入群成功
					// Only a joined room is cached and gets its member list and edit control set
					// up.
					chinaGroupManager.cacheChinaGroup(room);
					room.getConferenceRoomInfo().initMemebersInfo1();
					room.getGroupInfoPanel().addEdit();
				} else {
					JOptionPane.showMessageDialog(SparkManager.getMainWindow(),
							"群" + roomJID.substring(0, roomJID.indexOf('@')) + "不存在", Res.getString("title.error"),
							JOptionPane.ERROR_MESSAGE);
				}
			}
		};
		startChat.start();
	}

	/**
	 * 加载群
	 */
	private void loadMultiUserChat(final String roomJID,
			String userOfflineTime, String roomName) {
		final List<String> errors = new ArrayList<String>();

		final MultiUserChat groupChat = new MultiUserChat(
				SparkManager.getConnection(), roomJID);
		final GroupChatRoom room = new GroupChatRoom(groupChat);
		room.setTabTitle(roomName);
		SwingWorker startChat = new SwingWorker() {
			public Object construct() {
				if (!groupChat.isJoined()) {
					/**
					 * 获取昵称
					 */
					String joinName = SparkManager.getUserManager()
							.getNickname();
					// A nickname the room has reserved for the user wins, and the user's own
					// nickname is the fallback when none comes back.
					String nickName = groupChat.getReservedNickname();
					if (!ModelUtil.hasLength(nickName)) {
						nickName = joinName;
					}
					try {
						// History starts at the offline time. If that time cannot be parsed,
						// getOfflineDate gives null and the join is sent without a history limit.
						// The wait uses Smack's global reply timeout.
						groupChat.join(nickName, null,
								getOfflineDate(userOfflineTime),
								SmackConfiguration.getPacketReplyTimeout());
					} catch (XMPPException ex) {
						int code = 0;
						if (ex.getXMPPError() != null) {
							code = ex.getXMPPError().getCode();
						}
						if (code == 0) {
							errors.add("No response from server.");
						} else if (code == 401) {
							errors
									.add("The password did not match the rooms password.");
						} else if (code == 403) {
							errors.add("You have been banned from this room.");
						} else if (code == 404) {
							errors
									.add("The room you are trying to enter does not exist.");
						} else if (code == 407) {
							errors
									.add("You are not a member of this room.\nThis room requires you to be a member to join.");
						} else if (code == 409) {
							errors.add("昵称：" + nickName + "已经存在..");
						}
					}
				}
				return "ok";
			}

			public void finished() {
				if (errors.size() > 0) {
					String error = errors.get(0);
					JOptionPane.showMessageDialog(SparkManager
							.getMainWindow(), "加载"
							+ roomJID.substring(0, roomJID.indexOf('@')) + "群时出错\n"
							+ error, Res.getString("title.error"),
							JOptionPane.ERROR_MESSAGE);
				} else if (groupChat.isJoined()) {// 加入群成功
					chinaGroupManager.cacheChinaGroup(room);
					room.getConferenceRoomInfo().initMemebersInfo1();
					room.getGroupInfoPanel().addEdit();
				} else {
					JOptionPane.showMessageDialog(SparkManager.getMainWindow(),
							"群" + roomJID.substring(0, roomJID.indexOf('@')) + "不存在", Res.getString("title.error"),
							JOptionPane.ERROR_MESSAGE);
				}
			}
		};
		startChat.start();

	}

	/**
	 * 根据用户离线时间生成历史消息的起始时间，解析失败时返回null
	 */
	private DiscussionHistory getOfflineDate(String time) {
		// Expects year, month and day run together, a literal T, then hours, minutes and seconds
		// separated by colons. SimpleDateFormat is lenient by default, so out-of-range fields roll
		// over instead of failing.
		DateFormat dateFormatter = new SimpleDateFormat(
				"yyyyMMdd'T'HH:mm:ss");
		DiscussionHistory history = new DiscussionHistory();
		try {
			// Parsed in the JVM's default time zone before the shift below.
			Date date = dateFormatter.parse(time);
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			calendar.add(Calendar.HOUR_OF_DAY, 8); // 时区加8小时
			history.setSince(calendar.getTime());
		} catch (ParseException ex) {
			history = null;
			Log.warning(
					"data format error ,history will be null and client will receive all message",
					ex);
		}
		return history;
	}

	/**
	 * Adds a group to the panel, keeping the groups sorted by name.
	 */
	private void addGroupItem(ChinaGroupItemGroup group) {
		// Each section is appended, the list is re-sorted, and the section is inserted into
		// mainPanel at its sorted index. The first section goes to index 0, and the second goes to
		// 0 or 1 depending on how its name compares. If the insert fails, the error is logged and
		// the section stays in groupList without appearing on screen.
		groupList.add(group);

		Collections.sort(groupList, GROUP_COMPARATOR);
		try {
			mainPanel.add(group, groupList.indexOf(group));
		} catch (Exception e) {
			Log.error(e);
		}
	}

	/**
	 * Public entry for rooms joined elsewhere; the item gets the given grade and a position
	 * derived from its name, like the items built in buildJoinedGroup.
	 */
	public void addChinaGroupItem(String name, String room, String url,
			String groupGrade) {
		BaseItem item = new ChinaGroupItem(room, name, url);
		item.setGroupGrade(groupGrade);
		item.setPosition(ChinaGroupPic.getGroupPosition(name));
		joinedGroup.addItem(item);
	}

	public void addChinaOfficialGroupItem(String name, String room, String url) {
		// Unlike addChinaGroupItem, this sets no grade and no position.
		officialGroup.addItem(new ChinaGroupItem(room, name, url));
	}

	public void removeChinaGroupItem(String id) {
		// Only the joined section is touched; the official section has its own remove method.
		joinedGroup.removeItem(id);
	}

	public void removeChinaOfficialGroupItem(String id) {
		officialGroup.removeItem(id);
	}

	/**
	 * Clears the joined section only; official items stay.
	 */
	public void removeAllChinaGroupItem() {
		// A copy is walked, since removing changes the group's list. Item ids are room JIDs.
		for (BaseItem bi : new ArrayList<BaseItem>(joinedGroup.getItems())) {
			removeChinaGroupItem(bi.getID());
		}
	}

	public static final Comparator<ChinaGroupItemGroup> GROUP_COMPARATOR = new Comparator<ChinaGroupItemGroup>() {
		public int compare(ChinaGroupItemGroup group1,
				ChinaGroupItemGroup group2) {
			// Case and surrounding spaces are ignored. For example, "  Zeta " and "alpha" compare
			// as "zeta" and "alpha", so alpha sorts first.
			return group1.getGroupName().trim().toLowerCase().compareTo(
					group2.getGroupName().trim().toLowerCase());
		}

	};

	public void createChinaGroup() {

		// Cancelling gives null and an empty entry gives ""; hasLength rejects both, so nothing is
		// created.
		String roomName = JOptionPane.showInputDialog(this, "群名称:", "创建一个群",
				JOptionPane.QUESTION_MESSAGE);
		if (ModelUtil.hasLength(roomName)) {
			// For example, "My Team" becomes "My_Team@" plus the service name, and the JID is
			// lowercased to "my_team@…" wherever it is used.
			String tempRoomID = roomName
					.replaceAll(" ", "_")
					+ "@" + MUCUtil.chinaGroupServiceName;
			MultiUserChat groupChat = new MultiUserChat(SparkManager
					.getConnection(), tempRoomID.toLowerCase());
			LocalPreferences pref = SettingsManager.getLocalPreferences();
			if (null != groupChat) {
				try {
					GroupChatRoom room = new GroupChatRoom(groupChat);
					// The room is created with the nickname from local preferences, then shown and
					// activated in the chat container before it is configured.
					groupChat.create(pref.getNickname());
					chatManager.getChatContainer().addChatRoom(room);
					chatManager.getChatContainer().activateChatRoom(room);

					// The answer form names the room as typed and makes it persistent and
					// members-only. It sets the current user's bare address as the only owner and
					// turns off invitations.
					Form form = groupChat.getConfigurationForm()
							.createAnswerForm();
					form.setAnswer("muc#roomconfig_roomname", roomName);
					form.setAnswer("muc#roomconfig_persistentroom", true);
					List<String> owners = new ArrayList<String>();
					owners.add(SparkManager.getSessionManager()
							.getBareAddress());
					form.setAnswer("muc#roomconfig_roomowners", owners);
					form.setAnswer("muc#roomconfig_membersonly", true);
					form.setAnswer("muc#roomconfig_allowinvites", false);
					groupChat.sendConfigurationForm(form);
					room.getConferenceRoomInfo().initMemebersInfo1();
					room.getGroupInfoPanel().addEdit();
					// The list item's id is the lowercased JID and its name is the underscored
					// one, while the room configuration keeps the name exactly as typed.
					joinedGroup.addItem(new ChinaGroupItem(tempRoomID.toLowerCase(), roomName.replaceAll(" ", "_"),null));
					ChinaGroupManager.getInstance().cacheChinaGroup(room);
				} catch (XMPPException e1) {
					// A 405 error gets the permissions message; any other failure, including one
					// with no XMPP error, is reported as the name already being taken.
					if(e1.getXMPPError() != null && e1.getXMPPError().getCode() == 405){
						JOptionPane.showMessageDialog(this, "权限不足无法创建,请通知管理员授权",
								Res.getString("title.error"), JOptionPane.ERROR_MESSAGE);
					}else{
					JOptionPane.showMessageDialog(this, "创建群失败,该群名已经被注册",
							Res.getString("title.error"), JOptionPane.ERROR_MESSAGE);
					}
				}

			}
		}
	}

	public void searchChinaGroup() {
		// Opens a new search dialog on each call.
		SearchGroupDialog dlg = new SearchGroupDialog();
		dlg.invoke();
	}
}
