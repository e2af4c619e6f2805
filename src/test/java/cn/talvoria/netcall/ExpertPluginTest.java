/*
 * Drives the expert side of the client end to end against a stub XMPP server. bob's client runs in
 * its own class loader and is worked through its Swing windows, while alice and carol send
 * consultation and leave-word packets over plain connections. The tests share one server, one
 * client session and the experts window found in the first test. Each later test relies on what
 * the earlier ones left behind: the identity that is logged in, the queue, the stored transcript
 * and the open leave-word board. Results are checked both on screen and in the lists the stub
 * server records.
 */
package cn.talvoria.netcall;

import static org.jivesoftware.HostTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.talvoria.smackx.consultant.ConsultantManager;
import cn.talvoria.smackx.consultant.packet.SpecialistNotifyPacket;
import cn.talvoria.smackx.specialist.packet.LeaveWordIQ;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

import org.jivesoftware.Spark;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import stubs.server.Experts;
import stubs.server.Main;

/**
 * bob (identities 1001 and 1002) runs the program through the launcher, in a class loader of his own, and is
 * driven through its windows; alice and carol ask through plain connections. The jobs run in name order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ExpertPluginTest {
    private static Main server;
    private static XMPPConnection alice, carol;
    private static ConsultantManager asker;
    /**
     * The experts window, set by a_expertButtonShowsUnreadLeavewords and used by every later test,
     * so those tests cannot run on their own.
     */
    private static Window experts;

    @BeforeClass
    public static void start() throws Exception {
        // A fresh temporary home keeps settings and transcripts from earlier runs away from the
        // client; e_leavewordsAreShownAndAnswered later reads bob's settings file from it.
        System.setProperty("netcall.home", Files.createTempDirectory("netcall").toString());
        // Port 0 leaves the choice of port to the stub, and the tests read it back through
        // getXmppPort.
        server = Main.start(new File("stubs/server/data.xml"), 0);
        alice = login(server.getXmppPort(), "alice", "netcall");
        carol = login(server.getXmppPort(), "carol", "netcall");
        asker = ConsultantManager.getInstance(alice);
        asker.initialize();
        // Sent before bob's client starts, so the expert button must show one unread leave-word
        // right after login.
        asker.sendLeavewordPacket("bob@localhost", "1001", "留言一");
        startInOwnLoader("bob", Integer.toString(server.getXmppPort()));
    }

    private static AbstractButton tip(final Container root, final String tip) throws Exception {
        return waitFor(new Callable<AbstractButton>() {
            // Returns the first button whose tooltip equals tip exactly, or null while no such
            // button exists.
            public AbstractButton call() {
                for (AbstractButton b : findAll(root, AbstractButton.class)) {
                    if (tip.equals(b.getToolTipText())) {
                        return b;
                    }
                }
                return null;
            }
        });
    }

    private static void waitText(final Container root, final Class<? extends Component> type, final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                for (Component c : findAll(root, type)) {
                    // A JLabel is read through getText; any other component is cast to
                    // JTextComponent and read through its document. type must therefore be JLabel
                    // or a text component type, or the cast throws ClassCastException.
                    Document d = c instanceof JLabel ? null : ((JTextComponent) c).getDocument();
                    String t = d == null ? ((JLabel) c).getText() : d.getText(0, d.getLength());
                    if (t != null && t.contains(text)) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    private static void select(final JTable table, final int row) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // setRowSelectionInterval throws IllegalArgumentException while the table has no
                // row at that index, so the selection is wrapped in a callable for waitFor instead
                // of being made once.
                table.setRowSelectionInterval(row, row);
                return true;
            }
        });
    }

    /** The asker joins the queue of 1001, or starts the consultation when his turn has come. */
    private static void notify(XMPPConnection who, String status) {
        SpecialistNotifyPacket join = new SpecialistNotifyPacket();
        join.setTo("talvoriaAgentExpert.localhost");
        join.setType(IQ.Type.SET);
        join.setSpid("1001");
        join.setStatus(status);
        who.sendPacket(join);
    }

    private static Experts experts() {
        // The handler the stub registered under the chattranscript namespace is an Experts object.
        // The tests read back what the client sent through its transcripts, replies, records and
        // attachments.
        return (Experts) server.handlers.get("ng:iq:chattranscript");
    }

    @Test
    public void a_expertButtonShowsUnreadLeavewords() throws Exception {
        final AbstractButton button = tip(window("Netcall - bob@localhost"), "我是专家");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The button text is the unread count; "1" stands for the single leave-word sent
                // in start.
                return "1".equals(button.getText());
            }
        });
        press(button);
        experts = window("我是专家");
        waitText(experts, JLabel.class, "当前您有1条留言.");
    }

    @Test
    public void b_identityLogsInAndOut() throws Exception {
        final JTable table = findAll(experts, JTable.class).get(0);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return table.getRowCount() == 2 && "1002".equals(table.getValueAt(1, 1));
            }
        });
        // Column 1 of the second row holds the identity 1002, and column 4 holds a duration text
        // for it.
        assertEquals("1小时35分", table.getValueAt(1, 4));
        select(table, 1);
        // Logging in as 1002 must bring 1002 online and take 1001 offline in alice's roster, so
        // only one of bob's identities is online at a time.
        press(experts, "上线");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return asker.getRoster().getPresence("1002").isAvailable() && !asker.getRoster().getPresence("1001").isAvailable();
            }
        });
        press(experts, "注销");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !asker.getRoster().getPresence("1002").isAvailable() && button(experts, "上线").isEnabled();
            }
        });
        // Switching back leaves 1001 online, and c_queueAskersTakeTheirTurns needs that because
        // every notify packet targets 1001.
        select(table, 0);
        press(experts, "上线");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return asker.getRoster().getPresence("1001").isAvailable();
            }
        });
    }

    @Test
    public void c_queueAskersTakeTheirTurns() throws Exception {
        // The collector is made before carol joins so the "ready" notice sent at her turn cannot
        // arrive before anyone listens for it.
        PacketCollector carolGets = carol.createPacketCollector(new PacketTypeFilter(SpecialistNotifyPacket.class));
        notify(alice, "join");
        waitText(experts, JLabel.class, "当前咨询者是：alice");
        notify(carol, "join");
        press(experts, "开始");
        Window chat = window("Alice");
        // Pressing 下一位 before alice has started her session must be refused with this message, and
        // the queue stays as it was.
        press(experts, "下一位");
        answer("alice@localhost/netcall该咨询者还没开始会话,不能通知下一位");
        // The short pause lets the conversation start be handled before alice's chat message
        // follows it.
        asker.sendConversationStart("1001");
        Thread.sleep(100);
        Message m = new Message("bob@localhost", Message.Type.chat);
        m.setBody("发票打印不出来");
        alice.sendPacket(m);
        waitText(chat, JTextPane.class, "发票打印不出来");
        // Ending alice's consultation must hand the chat transcript to the stub. The first stored
        // transcript holds her message inside a body element.
        press(experts, "下一位");
        answer("已结束了alice的咨询,并通知了下一位咨询者,请等待.");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !experts().transcripts.isEmpty();
            }
        });
        assertTrue(experts().transcripts.get(0).getBody().contains("<body>发票打印不出来</body>"));
        waitText(experts, JLabel.class, "当前咨询者是：carol");
        // carol's turn comes
        while (!"ready".equals(((SpecialistNotifyPacket) carolGets.nextResult(5000)).getStatus())) {
        }
        // The empty loop above skips notify packets until carol's status is "ready". If nothing
        // arrives within five seconds, nextResult gives null and the test fails on that null.
        notify(carol, "start");
        press(experts, "下一位");
        answer("已结束了carol的咨询,暂无新的咨询者.");
        waitText(experts, JLabel.class, "等待咨询");
        // A press with no one left in the queue reports the empty queue instead of ending anyone's
        // consultation.
        press(experts, "下一位");
        answer("队列为空,等待咨询者加入队列.");
    }

    @Test
    public void d_welcomeTextIsStoredUnlessEmpty() throws Exception {
        // The welcome dialog acts on the selected identity, so row 0, the identity 1001, is
        // selected first.
        select(findAll(experts, JTable.class).get(0), 0);
        press(experts, "设置专家资料");
        Window dialog = window("设置欢迎辞");
        // Saving empty text must show the error and keep the dialog open; only a non-empty text
        // reaches the stub.
        press(dialog, "保存");
        answer("欢迎辞不能为空");
        assertTrue(showing(dialog));
        findAll(dialog, JTextArea.class).get(0).setText("您好,请讲");
        press(dialog, "保存");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The stub keeps the welcome text as the welcome attribute of specialist 1001.
                return "您好,请讲".equals(server.specialists.specialist("1001").attributeValue("welcome"));
            }
        });
    }

    @Test
    public void e_leavewordsAreShownAndAnswered() throws Exception {
        press(experts, "查看留言");
        Window board = window("留言板");
        waitText(board, JTextPane.class, "留言一");
        asker.sendLeavewordPacket("bob@localhost", "1001", "留言二");
        waitText(board, JTextPane.class, "留言二");
        // The board holds read-only panes for the history and an editable pane for input; the last
        // editable pane found is used as the input.
        JTextPane input = null;
        for (JTextPane p : findAll(board, JTextPane.class)) {
            if (p.isEditable()) {
                input = p;
            }
        }
        input.setText("已收到");
        PacketCollector aliceGets = alice.createPacketCollector(new PacketTypeFilter(Message.class));
        press(board, "回复留言");
        // The stub records replies in arrival order, so reply(1) is the first one. The reply must
        // name alice as its receiver and carry the typed text.
        LeaveWordIQ reply = reply(1);
        assertEquals("alice@localhost", reply.getToUser());
        assertEquals("已收到", reply.getBody());
        // the asker gets the reply as a chat message from the expert
        Message answer = (Message) aliceGets.nextResult(5000);
        // The same reply must also reach alice as a chat message from bob's bare address.
        assertEquals("bob@localhost", answer.getFrom());
        assertEquals("已收到", answer.getBody());
        aliceGets.cancel();

        // ▼ menu: Ctrl+Enter sends, saved in the preferences; Enter then does not send
        final JButton choose = findAll(button(board, "回复留言").getParent(), JButton.class).get(1);
        // The second button beside 回复留言 opens the send-key menu, and its second check item picks
        // Ctrl+Enter. That choice must be written to bob's settings.properties.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                choose.dispatchEvent(new MouseEvent(choose, MouseEvent.MOUSE_CLICKED, 0, 0, 2, 2, 1, false));
            }
        });
        final List<JCheckBoxMenuItem> items = new ArrayList<JCheckBoxMenuItem>();
        for (Window w : Window.getWindows()) {
            items.addAll(findAll(w, JCheckBoxMenuItem.class));
        }
        press(items.get(1));
        final File settings = userFile("bob", "settings.properties");
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // Properties files are written in ISO-8859-1, so the file is read as ISO-8859-1
                // before the key=value text is searched.
                return settings.exists() && new String(Files.readAllBytes(settings.toPath()), "ISO-8859-1").contains("hotKeySendMessage=Ctrl+Enter");
            }
        });
        final JTextPane in = input;
        // With Ctrl+Enter as the send key, a plain Enter must not send, so after half a second the
        // stub still holds one reply. The Ctrl+Enter that follows sends both typed parts as one
        // body, split by a newline.
        key(in, "不发", 0);
        Thread.sleep(500);
        assertEquals(1, experts().replies.size());
        key(in, "发送", InputEvent.CTRL_MASK);
        assertEquals("不发\n发送", reply(2).getBody());
    }

    /**
     * Returns the count-th recorded reply, counting from 1, or null until that many replies exist.
     */
    private static LeaveWordIQ reply(final int count) throws Exception {
        return waitFor(new Callable<LeaveWordIQ>() {
            public LeaveWordIQ call() {
                List<LeaveWordIQ> replies = experts().replies;
                return replies.size() < count ? null : replies.get(count - 1);
            }
        });
    }

    @Test
    public void f_chatRoomHistoryQuestionnaireAndQuestionRecord() throws Exception {
        Message m = new Message("bob@localhost", Message.Type.chat);
        m.setBody("还有一个问题");
        alice.sendPacket(m);
        Window chat = window("Alice");
        waitText(chat, JTextPane.class, "还有一个问题");
        press(tip(chat, "查看专家的聊天记录"));
        // The expert's history window for alice must show the message from the consultation that
        // c_queueAskersTakeTheirTurns ended.
        waitText(window("alice@localhost 的聊天记录"), JEditorPane.class, "发票打印不出来");

        press(tip(chat, "发送一份调查问卷"));
        // A questionnaire is refused while the queue is empty and accepted once alice has joined.
        // A second questionnaire to the same asker is refused.
        answer("您的专家队列为空,不能发送调查问卷");
        notify(alice, "join");
        waitText(experts, JLabel.class, "当前咨询者是：alice");
        press(tip(chat, "发送一份调查问卷"));
        answer("调查问卷发送成功");
        press(tip(chat, "发送一份调查问卷"));
        answer("不能重复给Alice发送调查问卷");

        // The record form checks its fields in a fixed order: the asker, then the email format,
        // then the product. Each press of 保存 therefore shows the next error, in turn.
        press(tip(chat, "未解决问题记录"));
        Window record = window("未解决问题记录");
        press(record, "保存");
        answer("咨询者不能为空");
        for (JTextField f : findAll(record, JTextField.class)) {
            f.setText("x");
        }
        for (JTextArea a : findAll(record, JTextArea.class)) {
            a.setText("x");
        }
        press(record, "保存");
        answer("邮箱格式不合法");
        // an address with a subdomain and a .net domain
        findAll(record, JTextField.class).get(7).setText("li@mail.example.net");
        // The eighth text field, set just above, is the email field. An address with a subdomain
        // and a .net ending must pass the format check.
        press(record, "保存");
        answer("产品不能为空");
        findAll(record, JComboBox.class).get(0).setSelectedItem("G6");
        // The attachment has a CJK file name and lives in the temporary home. Adding it a second
        // time is refused because the name repeats.
        File file = new File(System.getProperty("netcall.home"), "日志.txt");
        Files.write(file.toPath(), "log".getBytes("UTF-8"));
        attach(record, file);
        waitText(record, JLabel.class, "上传成功");
        attach(record, file);
        answer("不能上传名字相同的附件");
        press(record, "保存");
        answer("记录成功");
        // The stub keeps a single record under its id, and the attachments under that same id and
        // then the file name.
        assertEquals(1, experts().records.size());
        String id = experts().records.keySet().iterator().next();
        assertEquals("li@mail.example.net", experts().records.get(id).getField("email"));
        assertEquals("log", new String(experts().attachments.get(id).get("日志.txt"), "UTF-8"));
    }

    /** Presses 增加 and picks the file in the file dialog. */
    private static void attach(Window record, File file) throws Exception {
        press(record, "增加");
        pickFile(file);
    }

    @Test
    public void g_leavewordBoardClosesTabsAndAsksFirst() throws Exception {
        // The board is still open from e_leavewordsAreShownAndAnswered, and a leave-word from
        // carol adds a second chat tab to it.
        final Window board = window("留言板");
        LeaveWordIQ word = new LeaveWordIQ();
        word.setTo("talvoriaAgentExpert.localhost");
        word.setType(IQ.Type.SET);
        word.setToUser("bob@localhost");
        word.setSpid("1001");
        word.setMsgType("send");
        word.setBody("卡萝的留言");
        carol.sendPacket(word);
        waitText(board, JTextPane.class, "卡萝的留言");
        // Closing the board asks to confirm closing both open chats. Answering with button 1 must
        // leave the board showing.
        closeBoard(board, 1);
        assertTrue(showing(board));
        // the asker's next leave-word after his tab was closed opens a new tab
        press(board, "\u00d7");
        // Pressing "×" first closes alice's tab. Her next leave-word must then open a new tab, and
        // confirming with button 0 closes the board.
        asker.sendLeavewordPacket("bob@localhost", "1001", "留言三");
        waitText(board, JTextPane.class, "留言三");
        closeBoard(board, 0);
        assertFalse(showing(board));
    }

    @Test
    public void h_noExpertButtonForANonExpert() throws Exception {
        // dave starts a client in the same JVM. His main window must have no button with the
        // expert tooltip.
        Spark.start("dave", "dave", "127.0.0.1", Integer.toString(server.getXmppPort()));
        for (AbstractButton b : findAll(window("Netcall - dave@localhost"), AbstractButton.class)) {
            assertFalse("我是专家".equals(b.getToolTipText()));
        }
    }

    private static void closeBoard(final Window board, int button) throws Exception {
        // WINDOW_CLOSING is posted with invokeLater, not invokeAndWait. invokeAndWait would block
        // this thread until the modal confirmation closed, and this thread is the one that answers
        // it.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                board.dispatchEvent(new WindowEvent(board, WindowEvent.WINDOW_CLOSING));
            }
        });
        answer("是否确认关闭已打开的2个聊天窗口", button);
    }

    /** Whether the window shows once the events before have run. */
    private static boolean showing(final Window w) throws Exception {
        final boolean[] showing = new boolean[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                showing[0] = w.isShowing();
            }
        });
        return showing[0];
    }

    private static void key(final JTextPane in, final String text, final int modifiers) throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // Moving the caret to the end makes the text append. The KEY_PRESSED for Enter
                // carries the given modifiers, where 0 stands for a plain Enter.
                in.setCaretPosition(in.getDocument().getLength());
                in.replaceSelection(text);
                in.dispatchEvent(new KeyEvent(in, KeyEvent.KEY_PRESSED, 0, modifiers, KeyEvent.VK_ENTER, '\n'));
            }
        });
    }
}
