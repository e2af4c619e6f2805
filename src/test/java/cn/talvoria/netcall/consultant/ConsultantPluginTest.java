/*
 * Drives the asker side of the client end to end. alice's client starts with a tree link, shows
 * specialists grouped under tabs, joins and leaves their queues, leaves words, searches
 * specialists and reconnects after dropped connections. bob and carol act through plain
 * connections, and the stub server plays the specialist service. The stub's state is read and
 * changed only while holding the server's monitor. Holding that monitor from a test also holds
 * back the stub's replies, and several tests use this to make the client's requests time out. The
 * tests depend on state from earlier ones, such as the queue entries and the hidden group, and the
 * last one breaks the connection twice.
 */
package cn.talvoria.netcall.consultant;

import static org.jivesoftware.HostTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.talvoria.netcall.consultant.ui.LeaveWordSendPanel;
import cn.talvoria.netcall.consultant.ui.MessageCenterPanel;
import cn.talvoria.netcall.consultant.ui.PollPanel;
import cn.talvoria.netcall.consultant.ui.RetryPanel;
import cn.talvoria.netcall.consultant.ui.SpecialistGroup;
import cn.talvoria.netcall.consultant.ui.SpecialistItem;
import cn.talvoria.netcall.consultant.ui.SpecialistList;
import cn.talvoria.smackx.consultant.packet.SpecialistHideGroup;
import cn.talvoria.smackx.consultant.packet.SpecialistNotifyPacket;
import cn.talvoria.smackx.consultant.packet.SpecialistPollPacket;
import cn.talvoria.smackx.specialist.packet.LeaveWordIQ;

import com.install4j.api.launcher.StartupNotification;

import java.awt.Component;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.dom4j.DocumentHelper;
import org.jivesoftware.Spark;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.spark.PluginManager;
import org.jivesoftware.spark.SparkManager;
import org.jivesoftware.sparkimpl.settings.local.SettingsManager;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import stubs.server.Main;
import stubs.server.Session;
import stubs.server.Specialists;

/**
 * alice runs the program, started with a netcall.cc:// tree link; bob (specialists 1001, 1002) and carol (1003,
 * queue limit 1) are plain connections. The tests run in name order on one session; the last one drops it.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ConsultantPluginTest {
    private static Main server;
    private static XMPPConnection bob, carol;

    @BeforeClass
    public static void start() throws Exception {
        System.setProperty("netcall.home", Files.createTempDirectory("netcall").toString());
        server = Main.start(new File("stubs/server/data.xml"), 0);
        bob = login(server.getXmppPort(), "bob", "netcall");
        carol = login(server.getXmppPort(), "carol", "netcall");
        Spark.start("alice", "alice", "127.0.0.1", String.valueOf(server.getXmppPort()),
            "netcall.cc://open_tree/?open_treenode_name=制造业");
    }

    private static SpecialistList list() {
        // The specialist list belongs to the ConsultantPlugin that the plugin manager loaded.
        return ((ConsultantPlugin) PluginManager.getInstance().getPlugin(ConsultantPlugin.class)).getSpecialistList();
    }

    /** The one row of that spid in the group, online or offline, shown with its tab and group opened. */
    private static SpecialistItem item(final String group, final String spid, final boolean online) throws Exception {
        return waitFor(new Callable<SpecialistItem>() {
            public SpecialistItem call() {
                // Returns null while the group is missing, while it holds zero or several rows of
                // the spid, or while the row's presence differs from online.
                SpecialistGroup g = list().getContactGroup(group);
                SpecialistItem item = null;
                int rows = 0;
                for (Object row : g == null ? new Object[0] : ((DefaultListModel) g.getList().getModel()).toArray()) {
                    if (row instanceof SpecialistItem && spid.equals(((SpecialistItem) row).getAlias())) {
                        item = (SpecialistItem) row;
                        rows++;
                    }
                }
                if (rows != 1 || item.isAvailable() != online) {
                    return null;
                }
                // The tab is chosen by the first segment of the group path: 产品 gives 0, 领域 gives
                // 1, 行业 gives 2, and anything else gives 3. For example, 售后服务 opens tab 3.
                list().getTabbedPane().setSelectedIndex(group.startsWith("产品") ? 0 : group.startsWith("领域") ? 1 : group.startsWith("行业") ? 2 : 3);
                // Expands the group and each of its ancestors up the path, so the row can be laid
                // out and clicked.
                for (SpecialistGroup parent = g; parent != null; parent = list().getParentGroup(parent.getGroupName())) {
                    parent.setCollapsed(false);
                }
                return item;
            }
        });
    }

    private static void mouse(final JComponent on, final Point at, final int clicks, final boolean popup) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // For a plain click on a list, the row under the point is selected before the
                // event is sent. A popup sends MOUSE_PRESSED with button 3 down and the
                // popup-trigger flag set.
                if (on instanceof JList && !popup) {
                    ((JList) on).setSelectedIndex(((JList) on).locationToIndex(at));
                }
                on.dispatchEvent(new MouseEvent(on, popup ? MouseEvent.MOUSE_PRESSED : MouseEvent.MOUSE_CLICKED, 0,
                    popup ? InputEvent.BUTTON3_DOWN_MASK : 0, at.x, at.y, clicks, popup));
            }
        });
    }

    /** Clicks (or right-clicks) the item in its group's list; a click selects it first. */
    private static void click(final SpecialistItem item, int clicks, boolean popup) throws Exception {
        final JList list = list().getContactGroup(item.getGroupName()).getList();
        Point p = waitFor(new Callable<Point>() {
            public Point call() {
                // validate lays the list out first. A hidden list, or one with zero height, gives
                // null, so no point is taken from a list that has not been laid out.
                list.validate();
                int index = ((DefaultListModel) list.getModel()).indexOf(item);
                return list.isShowing() && list.getHeight() > 0 ? list.indexToLocation(index) : null;
            }
        });
        // The point sits 5 pixels inside the cell's top-left corner, so it falls within the row
        // rather than on its border.
        mouse(list, new Point(p.x + 5, p.y + 5), clicks, popup);
    }

    /** Presses the first button of the showing message dialog with that text. */
    private static void closeDialog(final String message) throws Exception {
        press(waitFor(new Callable<AbstractButton>() {
            public AbstractButton call() {
                for (Window w : Window.getWindows()) {
                    // Only showing windows are searched, so option panes left in closed windows
                    // cannot match.
                    for (JOptionPane pane : w.isShowing() ? findAll(w, JOptionPane.class) : new ArrayList<JOptionPane>()) {
                        if (message.equals(pane.getMessage())) {
                            return findAll(pane, JButton.class).get(0);
                        }
                    }
                }
                return null;
            }
        }));
    }

    /** The showing window holding a component of that type. */
    private static <T extends Component> T shown(final Class<T> type) throws Exception {
        return waitFor(new Callable<T>() {
            public T call() {
                for (Window w : Window.getWindows()) {
                    List<T> found = findAll(w, type);
                    if (w.isShowing() && !found.isEmpty()) {
                        return found.get(0);
                    }
                }
                return null;
            }
        });
    }

    private static void menu(String text) throws Exception {
        // Searches the first showing popup's items by exact text. A missing item fails the test
        // with AssertionError.
        for (JMenuItem item : findAll(shown(javax.swing.JPopupMenu.class), JMenuItem.class)) {
            if (text.equals(item.getText())) {
                press(item);
                return;
            }
        }
        throw new AssertionError("no menu item " + text);
    }

    /**
     * Each read holds the server's monitor, the same lock the test takes for its own changes to
     * the stub, and is repeated through waitFor.
     */
    private static <T> T state(final Callable<T> read) throws Exception {
        return waitFor(new Callable<T>() {
            public T call() throws Exception {
                synchronized (server) {
                    return read.call();
                }
            }
        });
    }

    private static void setLoggedIn(String spid, boolean in) {
        synchronized (server) {
            server.specialists.setLoggedIn(spid, in);
        }
    }

    private static Specialists.Consultation consultation(final String spid) throws Exception {
        return state(new Callable<Specialists.Consultation>() {
            public Specialists.Consultation call() {
                return server.specialists.current.get(spid);
            }
        });
    }

    private static void join(XMPPConnection c, final String spid) throws Exception {
        SpecialistNotifyPacket join = new SpecialistNotifyPacket();
        join.setSpid(spid);
        join.setStatus("join");
        join.setType(IQ.Type.SET);
        join.setTo(Specialists.SERVICE);
        // The collector matches the reply by packet id and is made before the packet is sent, so
        // the reply cannot slip past it. The service must answer "yes".
        PacketCollector reply = c.createPacketCollector(new PacketIDFilter(join.getPacketID()));
        c.sendPacket(join);
        assertEquals("yes", ((SpecialistNotifyPacket) reply.nextResult(5000)).getStatus());
    }

    @Test
    public void a_listShowsGroupsPresenceAndQueuesAndFollowsPresence() throws Exception {
        // the tree link of the start opened 行业 at 制造业
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                SpecialistGroup industry = list().getContactGroup("行业::制造业");
                return list().getTabbedPane().getSelectedIndex() == 2 && industry != null && !industry.isCollapsed()
                    && list().getContactGroup("行业::政府").isCollapsed();
            }
        });
        assertEquals(4, list().getTabbedPane().getTabCount());
        // The fourth tab's title is HTML that stacks its two characters on two lines.
        assertEquals("<html>其<br>它</html>", list().getTabbedPane().getTitleAt(3));
        assertEquals("王博", item("产品::企业软件(i6)", "1001", true).getNicknameLabel().getText());
        // 1002 starts offline. Its name is checked through getNickname, while the online 1001 is
        // checked through its nickname label.
        assertEquals("王博(制造)", item("产品::企业软件(i6)::总账", "1002", false).getNickname());

        // Logging 1002 in and out must update its rows in every group it belongs to, here an
        // industry group and a product subgroup alike.
        setLoggedIn("1002", true);
        item("行业::制造业", "1002", true);
        item("产品::企业软件(i6)::总账", "1002", true);
        setLoggedIn("1002", false);
        item("行业::制造业", "1002", false);
        item("产品::企业软件(i6)::总账", "1002", false);

        // a roster push moving two specialists into one more group
        synchronized (server) {
            // Both specialists gain 行业::政府 in the stub and are pushed together. Each must then
            // appear there exactly once, with its own presence.
            for (String spid : new String[] {"1001", "1002"}) {
                server.specialists.specialist(spid).addElement("group").setText("行业::政府");
            }
            server.specialists.pushRoster("1001", "1002");
        }
        item("行业::政府", "1001", true);
        assertEquals("王博(制造)", item("行业::政府", "1002", false).getNickname());

        // offline users not shown: a specialist going offline hides the offline rows, not an online one's
        SettingsManager.getLocalPreferences().setOfflineUsersShown(false);
        setLoggedIn("1002", true);
        item("行业::制造业", "1002", true);
        setLoggedIn("1002", false);
        // With offline users hidden, 1002 going offline must empty 制造业. 1003, still online, must
        // stay listed under 人力资源.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list().getContactGroup("行业::制造业").getList().getModel().getSize() == 0;
            }
        });
        item("领域::人力资源", "1003", true);
        // After offline users are shown again, a logout must leave 1002's row visible as offline
        // instead of hiding it.
        SettingsManager.getLocalPreferences().setOfflineUsersShown(true);
        setLoggedIn("1002", true);
        item("行业::制造业", "1002", true);
        setLoggedIn("1002", false);
        item("行业::制造业", "1002", false);
    }

    @Test
    public void b_joinGivesTheTurnRowThenTheRating() throws Exception {
        // A double click joins 1001's queue. After the 加入成功 dialog, the message center must hold
        // and show a row for 1001.
        SpecialistItem bob1001 = item("领域::财务", "1001", true);
        click(bob1001, 2, false);
        closeDialog("加入成功");
        final MessageCenterPanel center = MessageCenterPanel.getInstance();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return center.isHasSpecialistMessage("1001") && center.isShowing();
            }
        });
        // the queue count follows the server's push
        final JLabel queue = findAll(bob1001, JLabel.class).get(3);
        // The fourth label inside the item shows the queue count, and it changes only when the
        // server pushes a new one.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "排队:1".equals(queue.getText());
            }
        });
        // A second join of the same queue must be refused, with no second entry.
        click(bob1001, 2, false);
        closeDialog("重复加入队列");

        // The button texts include their surrounding spaces and must match exactly.
        press(button(center, " 开始 "));
        waitFor(new Callable<Object>() {
            public Object call() throws Exception {
                return SparkManager.getChatManager().getChatContainer().getChatRoom("bob@localhost");
            }
        });
        // A nonzero start time in the stub's consultation shows the start reached the server after
        // the chat room opened.
        final Specialists.Consultation c = consultation("1001");
        state(new Callable<Boolean>() {
            public Boolean call() {
                return c.start != 0;
            }
        });
        press(button(center, " 结束 "));
        closeDialog("确定要退出吗？");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !center.isHasSpecialistMessage("1001") && center.getComponentCount() == 0;
            }
        });
        // Ending the consultation brings up the rating panel. The two choices are sent together
        // with the consultation's session id.
        PollPanel poll = shown(PollPanel.class);
        press(button(poll, "未解决"));
        press(button(poll, "一般"));
        press(button(poll, "提交"));
        SpecialistPollPacket rating = state(new Callable<SpecialistPollPacket>() {
            public SpecialistPollPacket call() {
                return server.specialists.polls.isEmpty() ? null : server.specialists.polls.get(0);
            }
        });
        // The rating must carry the spid, the session id the stub gave the consultation, and the
        // choices in the server's words, unsolve and general.
        assertEquals("1001 " + c.sessionId + " unsolve general",
            rating.getSpid() + " " + rating.getSessionId() + " " + rating.getSolve() + " " + rating.getSatisfy());

        // carol's identity has a queue of one, taken by bob
        join(bob, "1003");
        // bob takes 1003's only queue place just before this, so alice's join must be refused as
        // full.
        click(item("领域::人力资源", "1003", true), 2, false);
        closeDialog("专家正忙，队列已满");
        // 1004 is refused while online, and refused with a different message once logged out.
        click(item("售后服务", "1004", true), 2, false);
        closeDialog("不能加入自己队列");
        setLoggedIn("1004", false);
        click(item("售后服务", "1004", false), 2, false);
        closeDialog("无法加入自己的队列");
    }

    @Test
    public void c_offlineSpecialistGetsALeaveWord() throws Exception {
        // A double click on an offline specialist opens the leave-word dialog instead of joining.
        click(item("行业::制造业", "1002", false), 2, false);
        JDialog dialog = (JDialog) window("留言");
        button(dialog, res("close"));
        final LeaveWordSendPanel panel = findAll(dialog, LeaveWordSendPanel.class).get(0);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                panel.getChatInputEditor().setText("请回电");
            }
        });
        press(button(dialog, "发送留言"));
        LeaveWordIQ word = state(new Callable<LeaveWordIQ>() {
            public LeaveWordIQ call() {
                List<LeaveWordIQ> words = server.specialists.leaveWords.get("1002");
                return words.isEmpty() ? null : words.get(0);
            }
        });
        // The stub files leave-words under the spid. This one goes from alice to bob, who owns
        // 1002, with the typed text.
        assertEquals("alice@localhost bob@localhost 请回电", word.getFromUser() + " " + word.getToUser() + " " + word.getBody());
        // Sending must close the dialog.
        assertFalse(dialog.isVisible());
    }

    private static String res(String key) {
        return org.jivesoftware.resource.Res.getString(key);
    }

    @Test
    public void d_cardAndChatFromTheItemMenu() throws Exception {
        SpecialistItem bob1001 = item("产品::企业软件(i6)", "1001", true);
        click(bob1001, 1, true);
        menu("专家资料");
        // The card's title is the resource text with {0} replaced by the spid.
        final Window card = window(res("title.view.profile.for").replace("{0}", "1001"));
        String texts = waitFor(new Callable<String>() {
            public String call() {
                StringBuilder all = new StringBuilder();
                for (JLabel label : findAll(card, JLabel.class)) {
                    all.append(label.getText()).append('|');
                }
                // The labels are joined with '|', so "|王博|" matches only a label whose whole text
                // is that name. The wait lasts until the department text has loaded.
                return all.indexOf("总部技术支持中心") < 0 ? null : all.toString();
            }
        });
        for (String field : new String[] {"|王博|", "bob@localhost", "010-62430001", "13900000001"}) {
            assertTrue(texts, texts.contains(field));
        }
        // a refresh that gets no card in time (the server held past the reply timeout) leaves the update link
        // working: the next one shows the new number
        JLabel link = null;
        // Takes the last label whose text contains the update resource text with any '&' removed.
        for (JLabel label : findAll(card, JLabel.class)) {
            link = label.getText().contains(res("button.update.vcard").replace("&", "")) ? label : link;
        }
        final JLabel update = link;
        // The click is posted while the test holds the server's monitor for nine seconds, so the
        // refresh gets no reply in time. The phone number changes before the monitor is released.
        synchronized (server) {
            mouse(update, new Point(1, 1), 1, false);
            Thread.sleep(9000);
            server.specialists.specialist("1001").addAttribute("voice", "010-62430009");
        }
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (JLabel label : findAll(card, JLabel.class)) {
                    if (label.getText().contains("010-62430009")) {
                        return true;
                    }
                }
                // Each check that fails clicks the update link again, until the card shows the new
                // number.
                update.dispatchEvent(new MouseEvent(update, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false));
                return false;
            }
        });
        press(button(card, "确定"));

        // The chat frame is hidden, so the menu's start-chat item has to show the room again.
        SparkManager.getChatManager().getChatContainer().getChatFrame().setVisible(false);
        click(bob1001, 1, true);
        menu(res("menuitem.start.a.chat"));
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return SparkManager.getChatManager().getChatContainer().getChatRoom("bob@localhost").isShowing();
            }
        });
    }

    @Test
    public void e_searchBySpidNameAndPathWithJoinAndExit() throws Exception {
        press(button(list(), "搜索专家"));
        Window dialog = window("搜索专家");
        final List<JComboBox> boxes = findAll(dialog, JComboBox.class);
        final JTextField word = findAll(dialog, JTextField.class).get(0);
        final AbstractButton search = button(dialog, "搜索");
        final JTable table = waitFor(new Callable<JTable>() {
            public JTable call() {
                // Each try sets search type 0 and the word 1001, then searches again until a
                // results table appears.
                boxes.get(0).setSelectedIndex(0);
                word.setText("1001");
                search.doClick();
                List<JTable> tables = findAll(search.getTopLevelAncestor(), JTable.class);
                return tables.isEmpty() ? null : tables.get(0);
            }
        });
        // Column 1 holds the spid, column 2 the name, and column 4 the queue count, which is 0
        // here.
        assertEquals("1001 王博 0", table.getValueAt(0, 1) + " " + table.getValueAt(0, 2) + " " + table.getValueAt(0, 4));
        // type, words, the level box and its choice, the spid found
        String[][] searches = {{"1", "王博", "1", "", "1001"}, {"0", "9999", "1", "", ""}, {"2", "", "2", "总账", "1002"},
            {"4", "", "1", "政府", "1001,1002,1003"}};
        // Each row lists the search type index, the word, the index of the level box, that box's
        // choice (empty skips it) and the spids expected, comma-joined. For example, 9999 finds
        // none and 政府 finds three.
        for (final String[] s : searches) {
            String found = waitFor(new Callable<String>() {
                public String call() {
                    boxes.get(0).setSelectedIndex(Integer.parseInt(s[0]));
                    word.setText(s[1]);
                    if (s[3].length() > 0) {
                        boxes.get(Integer.parseInt(s[2])).setSelectedItem(s[3]);
                    }
                    search.doClick();
                    StringBuilder spids = new StringBuilder();
                    for (int row = 0; row < table.getRowCount(); row++) {
                        spids.append(row == 0 ? "" : ",").append(table.getValueAt(row, 1));
                    }
                    return spids.toString();
                }
            });
            assertEquals(s[4], found);
        }

        // carol has 1001's turn, so alice waits in the queue; 退出 before her turn leaves it
        join(carol, "1001");
        // carol holds 1001's turn, so alice's join puts her in the queue to wait.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                boxes.get(0).setSelectedIndex(0);
                word.setText("1001");
                search.doClick();
                // editCellAt opens the button editor of column 5 in row 0; it returns true once
                // the cell can be edited.
                return table.editCellAt(0, 5);
            }
        });
        // The join button is the cell editor. Its text changes between 加入 and 退出 as the queue
        // state changes.
        final JButton joinExit = (JButton) table.getEditorComponent();
        press(joinExit);
        closeDialog("加入成功");
        assertTrue(state(new Callable<Boolean>() {
            public Boolean call() {
                // The stub's queue holds alice's full address including its resource.
                return server.specialists.queues.get("1001").contains("alice@localhost/netcall");
            }
        }));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "退出".equals(joinExit.getText());
            }
        });
        press(joinExit);
        state(new Callable<Boolean>() {
            public Boolean call() {
                return server.specialists.queues.get("1001").isEmpty();
            }
        });
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "加入".equals(joinExit.getText()) && !SpecialistQueueManager.getInstance().isJoinQueue("1001");
            }
        });

        // no search leaves its collector on the connection; the server held past the reply timeout gives the
        // failure dialog and the rows without their queue counts, and no search fields
        int before = collectors(SparkManager.getConnection());
        // Two searches run back to back on the event thread. Together with the timed-out one
        // below, they must not change the connection's collector count.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                word.setText("9999");
                search.doClick();
                word.setText("1001");
                search.doClick();
            }
        });
        SearchManager manager = new SearchManager();
        // While the server answers, the default labels hold a single key.
        assertEquals("[产品+模块+套件]", manager.getDefaultLabel().keySet().toString());
        // The search is pressed while the test holds the server's monitor. The queue request times
        // out, the failure dialog appears, and the default labels are empty.
        synchronized (server) {
            press(search);
            closeDialog("获取专家队列状态失败");
            assertTrue(manager.getDefaultLabel().isEmpty());
        }
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The row still appears once the server answers, but with an empty queue count.
                return table.getRowCount() == 1 && "".equals(table.getValueAt(0, 4));
            }
        });
        // The collector count taken before the searches must be back, so no search leaves a
        // collector behind.
        assertEquals(before, collectors(SparkManager.getConnection()));
        dialog.dispose();
    }

    @Test
    public void f_consultantLinkJoinsOrTellsTheSpecialistIsOffline() throws Exception {
        // The link is passed to the running client as a startup notification. The online 1001 is
        // joined, and 9999 gets the offline message.
        StartupNotification.fireStartup("netcall.cc://consultant/?spid=1001");
        closeDialog("加入成功");
        assertTrue(SpecialistQueueManager.getInstance().isJoinQueue("1001"));
        StartupNotification.fireStartup("netcall.cc://consultant/?spid=9999");
        closeDialog("专家不在线");
    }

    @Test
    public void g_hiddenGroupKeptAndListRebuiltAfterADrop() throws Exception {
        item("领域::财务", "1001", true);
        // The view of tab 1's scroll pane is the panel that is right-clicked for the group menu.
        final JPanel domains = (JPanel) ((JScrollPane) list().getTabbedPane().getComponentAt(1)).getViewport().getView();
        mouse(domains, new Point(5, 5), 1, true);
        menu("显示/隐藏组");
        Window dialog = window("显示隐藏组");
        final List<JCheckBox> boxes = findAll(dialog, JCheckBox.class);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (JCheckBox box : boxes) {
                    // Unchecks only 财务 among 领域's two groups, then waits until both boxes are
                    // present.
                    box.setSelected(!"财务".equals(box.getText()));
                }
                return boxes.size() == 2;
            }
        });
        press(button(dialog, "确定"));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !list().getContactGroup("领域::财务").isVisible();
            }
        });
        // what the next login reads
        XMPPConnection again = login(server.getXmppPort(), "alice", "other");
        // A second alice session asks the service for her hidden groups. These are the groups the
        // next login would read.
        SpecialistHideGroup get = new SpecialistHideGroup();
        get.setTo(Specialists.SERVICE);
        get.setUsername(again.getUser());
        PacketCollector reply = again.createPacketCollector(new PacketIDFilter(get.getPacketID()));
        again.sendPacket(get);
        assertEquals("[领域::财务]", ((SpecialistHideGroup) reply.nextResult(5000)).getHideGroups().toString());
        again.disconnect();

        // Closing the client's socket through reflection drops the connection without a logout.
        // The retry panel must then show with the disconnect message.
        Field socket = XMPPConnection.class.getDeclaredField("socket");
        socket.setAccessible(true);
        ((Socket) socket.get(SparkManager.getConnection())).close();
        final RetryPanel retry = findAll(SparkManager.getWorkspace().getCardPanel(), RetryPanel.class).get(0);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return retry.isShowing() && findAll(retry, JLabel.class).get(0).getText().contains(res("message.disconnected.error"));
            }
        });
        // Reconnecting must rebuild the list with both presences and keep 财务 hidden.
        press(findAll(retry, JButton.class).get(0));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list().isShowing();
            }
        });
        item("产品::企业软件(i6)", "1001", true);
        item("产品::企业软件(i6)::总账", "1002", false);
        assertFalse(list().getContactGroup("领域::财务").isVisible());

        // a stream error without a code: the retry panel again
        Field sessions = Main.class.getDeclaredField("sessions");
        sessions.setAccessible(true);
        // A stream:error with no code is sent straight to alice's session while the monitor is
        // held. It must bring the retry panel back, and reconnecting must restore the list.
        synchronized (server) {
            ((Session) ((Map<?, ?>) sessions.get(server)).get("alice@localhost/netcall")).send(DocumentHelper.createElement("stream:error"));
        }
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return retry.isShowing();
            }
        });
        press(findAll(retry, JButton.class).get(0));
        item("产品::企业软件(i6)", "1001", true);
    }
}
