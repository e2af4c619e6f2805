/*
 * Drives the 群 panel end to end as alice. A stub XMPP server is loaded from data.xml, and its MUC
 * handler is wrapped so that se's first room query fails; the client then logs in with the panel
 * shown. Static helpers find groups, items, dialogs and option panes by polling. They click
 * through Runnables posted to the Swing event thread, so a modal dialog opened by a click never
 * stalls the test thread. The tests list, join, open, apply to, search, create, rename, destroy
 * and upgrade rooms. The static server field is shared state that login replaces and that rooms()
 * and the application check read.
 */
package cn.talvoria.netcall.muc;

import static org.jivesoftware.HostTests.*;
import static org.junit.Assert.*;

import cn.talvoria.common.AuthAdminUtil;
import cn.talvoria.netcall.component.BaseItem;
import cn.talvoria.netcall.component.ItemGroup;
import cn.talvoria.netcall.muc.searchgroup.ui.JoinGroupItem;
import cn.talvoria.smackx.roomupgrade.RoomUpgradeManager;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.dom4j.Element;
import org.jivesoftware.HostTests;
import org.jivesoftware.Spark;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smackx.muc.HostedRoom;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.resource.Res;
import org.jivesoftware.spark.SparkManager;
import org.jivesoftware.spark.ui.ChatInputEditor;
import org.jivesoftware.spark.ui.conferences.BookmarksUI;
import org.jivesoftware.spark.ui.rooms.GroupChatRoom;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.server.GroupSearch;
import stubs.server.Main;
import stubs.server.Muc;
import stubs.server.Session;

/** alice (owner of the sample rooms and admin) runs the program; the 群 tab is driven through its own classes. */
public class ChinaGroupUITest {
    /**
     * Room JID shared with ChinaGroupLeaveTest through its static import.
     */
    static final String TEAM1 = "team1@chinagroup.localhost";
    /**
     * Holds the stub server of the latest login; rooms() and the application lookup read its port
     * and handlers.
     */
    static Main server;

    /**
     * Runs once for the class, so all tests share one client session and one stub server and can
     * see rooms left by one another.
     */
    @BeforeClass
    public static void start() throws Exception {
        server = login("alice");
    }

    /** The server with the sample data, then the user through the launcher, the 群 tab shown; se's first room info fails. */
    static Main login(String user) throws Exception {
        // Pointing netcall.home at a new temporary directory gives each login an empty one.
        System.setProperty("netcall.home", Files.createTempDirectory("netcall").toString());
        Main main = Main.start(new File("stubs/server/data.xml"), 0);
        // The original MUC handler is kept so that the wrapper can pass every stanza it does not
        // fail on to it.
        final Main.Handler muc = main.handlers.get(Muc.SERVICE);
        main.handlers.put(Muc.SERVICE, new Main.Handler() {
            // Set after the first failure, so only se's first query gets the error and later
            // queries reach the real handler.
            boolean failed;

            public boolean handle(Session from, Element st) {
                // Only a query addressed to se is failed: a 503 error goes back, and returning
                // true marks the stanza as handled so the real handler never sees it.
                if (!failed && "se@chinagroup.localhost".equals(st.attributeValue("to")) && Main.isQuery(st)) {
                    failed = true;
                    from.send(Main.error(st, 503));
                    return true;
                }
                return muc.handle(from, st);
            }
        });
        Spark.start(user, user, "127.0.0.1", "" + main.getXmppPort());
        // The selection is repeated on each poll until MUCUI is actually showing.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                SparkManager.getWorkspace().getWorkspacePane().setSelectedIndex(
                        SparkManager.getWorkspace().getWorkspacePane().indexOfComponent(MUCUI.getInstance()));
                return MUCUI.getInstance().isShowing();
            }
        });
        return main;
    }

    /**
     * Returns the first ItemGroup under MUCUI with exactly that name; the callable yields null
     * until one exists.
     */
    static ItemGroup group(final String name) throws Exception {
        return waitFor(new Callable<ItemGroup>() {
            public ItemGroup call() {
                for (ItemGroup g : findAll(MUCUI.getInstance(), ItemGroup.class)) {
                    if (g.getGroupName().equals(name)) {
                        return g;
                    }
                }
                return null;
            }
        });
    }

    /**
     * Polls the group until it holds an item with that ID and returns that item.
     */
    static BaseItem item(final ItemGroup group, final String id) throws Exception {
        return waitFor(new Callable<BaseItem>() {
            public BaseItem call() {
                return group.getItemByID(id);
            }
        });
    }

    /**
     * Posting to the event thread lets a click that opens a modal dialog block there, not on the
     * test thread, which keeps polling and answers the dialog.
     */
    static void later(final Runnable r) {
        SwingUtilities.invokeLater(r);
    }

    static void press(final AbstractButton button) {
        later(new Runnable() {
            public void run() {
                button.doClick();
            }
        });
    }

    /** Opens the item's popup menu and presses the menu item with that text. */
    static void popup(final ItemGroup group, final BaseItem item, final String text) throws Exception {
        // A release at (5,5) with the popup-trigger flag set, passed with the item, so that the
        // group builds that item's context menu.
        later(new Runnable() {
            public void run() {
                group.firePopupEvent(new MouseEvent(group, MouseEvent.MOUSE_RELEASED, 0, 0, 5, 5, 1, true), item);
            }
        });
        // Every window is searched, because a popup menu can sit in a window of its own; only a
        // showing menu item whose text matches exactly is pressed.
        press(waitFor(new Callable<JMenuItem>() {
            public JMenuItem call() {
                for (Window w : Window.getWindows()) {
                    for (JMenuItem m : findAll(w, JMenuItem.class)) {
                        if (m.isShowing() && text.equals(m.getText())) {
                            return m;
                        }
                    }
                }
                return null;
            }
        }));
    }

    /** Answers the showing option pane whose message is that text: input (or null), then the value. */
    static void answer(final String message, final Object input, final int value) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (Window w : Window.getWindows()) {
                    // Panes in windows that are not showing are ignored, so only a visible prompt
                    // is answered.
                    for (JOptionPane pane : w.isShowing() ? findAll(w, JOptionPane.class) : new ArrayList<JOptionPane>()) {
                        if (message.equals(pane.getMessage())) {
                            if (input != null) {
                                // The input is set before the value, because setting the value
                                // closes the dialog, and an input dialog returns the input value
                                // it holds at that point.
                                pane.setInputValue(input);
                            }
                            pane.setValue(value);
                            return true;
                        }
                    }
                }
                return false;
            }
        });
    }

    /** The showing dialog with that title holding a component of that type. */
    static JDialog dialog(final String title, final Class<? extends Component> type) throws Exception {
        return waitFor(new Callable<JDialog>() {
            public JDialog call() {
                for (Window w : Window.getWindows()) {
                    // Requiring a component of the given type tells apart dialogs that share a
                    // title; the audit list and the audit panel are both titled 群升级审批.
                    if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle())
                            && !findAll(w, type).isEmpty()) {
                        return (JDialog) w;
                    }
                }
                return null;
            }
        });
    }

    /** Waits up to 10 s off the event thread. */
    static void within(Callable<Boolean> condition) throws Exception {
        // One hundred sleeps of 100 ms make up the 10 s limit: the assert first fails when the
        // 101st call is still false. The condition runs on the calling thread, which suits
        // conditions that query the server, such as rooms().
        for (int i = 0; !condition.call(); i++) {
            assertTrue("timed out", i < 100);
            Thread.sleep(100);
        }
    }

    /**
     * Looks up the Actions menu by its resource-bundle name and matches the item by text; null
     * means the menu lacks it, as for bob.
     */
    static JMenuItem auditMenuItem() {
        JMenu actions = SparkManager.getMainWindow().getMenuByName(Res.getString("menuitem.actions"));
        for (int i = 0; i < actions.getItemCount(); i++) {
            if ("群升级申请".equals(actions.getItem(i).getText())) {
                return actions.getItem(i);
            }
        }
        return null;
    }

    /**
     * Reads the server's room directory over a second connection, so the result reflects the
     * server and not the client's cache. Each entry is the JID and the name joined by a space, and
     * the connection is closed before returning.
     */
    static List<String> rooms(String user) throws Exception {
        XMPPConnection c = HostTests.login(server.getXmppPort(), user, "check");
        List<String> found = new ArrayList<String>();
        for (HostedRoom r : MultiUserChat.getHostedRooms(c, "chinagroup.localhost")) {
            found.add(r.getJid() + " " + r.getName());
        }
        c.disconnect();
        return found;
    }

    @Test
    public void listsJoinsTheRoomsAndSwitchesToConferences() throws Exception {
        final ItemGroup joined = group("我参加的群");
        // Each cached room is asserted to be joined on every poll, and the wait ends once at least
        // three rooms are cached.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Collection<GroupChatRoom> rooms = ChinaGroupManager.getInstance().getCachedChinaGroups().values();
                for (GroupChatRoom r : rooms) {
                    assertTrue(r.getMultiUserChat().isJoined());
                }
                return rooms.size() >= 3;
            }
        });
        List<String> ids = new ArrayList<String>();
        for (BaseItem i : joined.getItems()) {
            ids.add(i.getID());
        }
        // the order comes from the room names; se, though it gave no room info, is listed too
        assertEquals("[se@chinagroup.localhost, gseries@chinagroup.localhost, " + TEAM1 + "]", ids.subList(0, 3).toString());
        assertEquals("official", joined.getItemByID("gseries@chinagroup.localhost").getGroupGrade());
        ItemGroup official = group("示例公司官方群");
        // ag, the official group's only room, is one alice has not joined.
        assertTrue(official.isCollapsed());
        assertEquals("(未加入)", item(official, "ag@chinagroup.localhost").getDescriptionLabel().getText());
        assertEquals(1, official.getItems().size());
        // admin: Actions → 群升级申请
        assertNotNull(auditMenuItem());
        // answered requests leave no collector on the connection
        final int before = collectors(SparkManager.getConnection());
        // authAdmin has to succeed before the two upgrade queries are sent; the poll then waits
        // until the collector count has dropped back to its level before them.
        assertTrue(AuthAdminUtil.getInstance().authAdmin());
        RoomUpgradeManager.getInstance(null).getIsRoomUpgradeing(TEAM1);
        RoomUpgradeManager.getInstance(null).getRoomUpgradeNotAudit();
        within(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return collectors(SparkManager.getConnection()) <= before;
            }
        });

        // Switches to the conferences view, waits for its BookmarksUI to show, then switches back
        // and waits until the 群 panel shows and the bookmarks do not.
        press(button(MUCUI.getInstance(), "会议"));
        final BookmarksUI bookmarks = waitFor(new Callable<BookmarksUI>() {
            public BookmarksUI call() {
                List<BookmarksUI> b = findAll(MUCUI.getInstance(), BookmarksUI.class);
                // A null result while the bookmarks panel is missing or hidden keeps the wait
                // going.
                return b.isEmpty() || !b.get(0).isShowing() ? null : b.get(0);
            }
        });
        assertFalse(MUCUI.getInstance().getChinagGroupUI().isShowing());
        press(button(MUCUI.getInstance(), "群"));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return MUCUI.getInstance().getChinagGroupUI().isShowing() && !bookmarks.isShowing();
            }
        });
    }

    @Test
    public void opensARoomAppliesToAnOfficialOneAndSearches() throws Exception {
        final ChinaGroupItemGroup joined = (ChinaGroupItemGroup) group("我参加的群");
        final BaseItem team1 = item(joined, TEAM1);
        // The double click is done only once team1 is cached, and again on each poll until its
        // chat tab shows.
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                if (ChinaGroupManager.getInstance().getCachedChinaGroup(TEAM1) == null) {
                    return false;
                }
                joined.doDoubleClick(team1);
                return SparkManager.getChatManager().getChatContainer().getChatRoom(TEAM1).isShowing();
            }
        });

        final ChinaGroupItemGroup official = (ChinaGroupItemGroup) group("示例公司官方群");
        final BaseItem ag = item(official, "ag@chinagroup.localhost");
        // Double-clicking a room alice has not joined opens modal prompts, so the click goes
        // through the event queue. The test gives 想学习 as the reason and then dismisses the
        // confirmation.
        later(new Runnable() {
            public void run() {
                official.doDoubleClick(ag);
            }
        });
        answer("申请加入AG技术交流群,申请理由:", "想学习", JOptionPane.OK_OPTION);
        answer("申请已发送,请等待群主审核", null, JOptionPane.OK_OPTION);
        // The stub's group-apply handler records each application as room, applicant JID and
        // reason, compared here joined by spaces.
        String[] application = ((GroupSearch) server.handlers.get("ng:iq:groupapply")).applications.get(0);
        assertEquals("ag@chinagroup.localhost alice@localhost 想学习", String.join(" ", application));

        press(button(MUCUI.getInstance().getChinagGroupUI(), "查找"));
        final JDialog search = dialog("查找群", JoinGroupItem.class);
        // Three results are listed before any search; searching TEAM appends a fourth, team1, at
        // index 3.
        assertEquals(3, waitFor(new Callable<Integer>() {
            public Integer call() {
                return findAll(search, JoinGroupItem.class).size();
            }
        }).intValue());
        findAll(search, JTextField.class).get(0).setText("TEAM");
        press(button(search, "查找"));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                List<JoinGroupItem> found = findAll(search, JoinGroupItem.class);
                return found.size() == 4 && found.get(3).getGroupNameLabel().getText().equals("team1");
            }
        });
        // Disposed so that later title lookups do not find this dialog.
        search.dispose();
    }

    @Test
    public void createsRenamesAndDestroysAGroup() throws Exception {
        final ItemGroup joined = group("我参加的群");
        press(button(MUCUI.getInstance().getChinagGroupUI(), "创建"));
        answer("群名称:", "Dev Team", JOptionPane.OK_OPTION);
        final String dev = "dev_team@chinagroup.localhost";
        BaseItem item = item(joined, dev);
        assertEquals("Dev_Team", item.getName());
        assertTrue(rooms("alice").contains(dev + " Dev Team"));

        popup(joined, item, "修改群名");
        answer("新群名", "开发组", JOptionPane.OK_OPTION);
        // The server is polled until its directory shows the new name; the item's label is checked
        // only after that.
        within(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return rooms("alice").contains(dev + " 开发组");
            }
        });
        assertEquals("开发组", item.getName());

        popup(joined, item, "销毁");
        // Confirming removes the room from the server directory, from the manager's cache and from
        // the list.
        answer("是否确定要删除？", null, JOptionPane.YES_OPTION);
        within(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return !rooms("alice").contains(dev + " 开发组");
            }
        });
        assertNull(ChinaGroupManager.getInstance().getCachedChinaGroup(dev));
        assertNull(joined.getItemByID(dev));
    }

    /**
     * Waits until the room is cached before opening its popup, then returns the 群升级申请 dialog
     * holding a ChinaGroupUpgradeUI.
     */
    static JDialog upgrade(String room) throws Exception {
        ItemGroup joined = group("我参加的群");
        final BaseItem item = item(joined, room);
        waitFor(new Callable<GroupChatRoom>() {
            public GroupChatRoom call() {
                return ChinaGroupManager.getInstance().getCachedChinaGroup(item.getID());
            }
        });
        popup(joined, item, "升级该群");
        return dialog("群升级申请", ChinaGroupUpgradeUI.class);
    }

    @Test
    public void upgradeNeedsAReasonAndACountAboveTheCurrentOne() throws Exception {
        JDialog dlg = upgrade("gseries@chinagroup.localhost");
        press(button(dlg, "确定"));
        // With the count left unchanged, the first check fails and names gseries' current 200
        // members. Choosing 300 passes that check, and the empty reason is refused next.
        answer("申请人数必须大于群当前人数200(人)", null, JOptionPane.OK_OPTION);
        findAll(dlg, JComboBox.class).get(0).setSelectedItem("300");
        press(button(dlg, "确定"));
        answer("申请原因不能为空.", null, JOptionPane.OK_OPTION);
        press(button(dlg, "取消"));
    }

    @Test
    public void upgradeIsAppliedOnceAndAuditedByTheAdmin() throws Exception {
        JDialog dlg = upgrade(TEAM1);
        // Only the reason is filled in. The audit row later shows team1's 100 current members and
        // 200 requested, which is the count the combo box already held.
        findAll(dlg, ChatInputEditor.class).get(0).setText("x");
        press(button(dlg, "确定"));
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        String nick = SparkManager.getUserManager().getNickname();
        // The message a second request by the same user on the same day is expected to show: the
        // nickname, 在, today's date and the fixed text.
        String pending = nick + "在" + today + "申请升级过该群,正在审批中,请等待";
        // the application went first on the same connection, so it is pending now
        assertTrue(upgradePending(pending));

        press(auditMenuItem());
        final JDialog audit = dialog("群升级审批", ChinaGroupAuditUI.class);
        final JTable table = findAll(audit, JTable.class).get(0);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return table.getRowCount() == 1;
            }
        });
        // Columns 0 to 3 hold the room name, the applicant's nickname, the current member count
        // and the requested count.
        assertEquals("team1 " + nick + " 100 200", table.getValueAt(0, 0) + " " + table.getValueAt(0, 1) + " "
                + table.getValueAt(0, 2) + " " + table.getValueAt(0, 3));
        table.setRowSelectionInterval(0, 0);
        press(button(audit, "审核"));
        JDialog panel = dialog("群升级审批", ChinaGroupAuditPanel.class);
        // Rejecting without a reason is refused first. Approving with 300 then empties the table,
        // and the room's maximum number of users on the server becomes 300.
        findAll(panel, JComboBox.class).get(0).setSelectedItem("拒绝");
        press(button(panel, "确定"));
        answer("拒绝原因必须填写", null, JOptionPane.OK_OPTION);
        findAll(panel, JComboBox.class).get(0).setSelectedItem("通过");
        findAll(panel, JComboBox.class).get(1).setSelectedItem("300");
        press(button(panel, "确定"));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return table.getRowCount() == 0;
            }
        });
        press(button(audit, "关闭"));
        within(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return MultiUserChat.getRoomInfo(SparkManager.getConnection(), TEAM1).getMaxUsers() == 300;
            }
        });
    }

    /** Asks to upgrade team1 again: true if the pending message shows (and is closed). */
    private static boolean upgradePending(final String message) throws Exception {
        // A one-element array lets the anonymous Callable record the pane, since it can only use
        // final locals.
        final Object[] shown = new Object[1];
        popup(group("我参加的群"), item(group("我参加的群"), TEAM1), "升级该群");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (Window w : Window.getWindows()) {
                    // Skips windows that are not showing and windows that are not dialogs.
                    if (!w.isShowing() || !(w instanceof JDialog)) {
                        continue;
                    }
                    for (JOptionPane pane : findAll(w, JOptionPane.class)) {
                        if (message.equals(pane.getMessage())) {
                            shown[0] = pane;
                            pane.setValue(JOptionPane.OK_OPTION);
                            return true;
                        }
                    }
                    // If the upgrade form opened instead of the pending message, the form is
                    // closed and shown stays null, so the method returns false.
                    if (!findAll(w, ChinaGroupUpgradeUI.class).isEmpty()) {
                        w.dispose();
                        return true;
                    }
                }
                return false;
            }
        });
        return shown[0] != null;
    }
}
