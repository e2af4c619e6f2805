package cn.talvoria.netcall.remoteControl;

import static org.jivesoftware.HostTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.talvoria.netcall.remoteControl.smackx.RemoteControlIQ;
import cn.talvoria.netcall.remoteControl.ui.RemoteControlPanel;
import cn.talvoria.netcall.remoteControl.ui.SendConnectIDPanel;

import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.jivesoftware.Spark;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.spark.PresenceManager;
import org.jivesoftware.spark.SparkManager;
import org.jivesoftware.spark.ui.ChatRoom;
import org.jivesoftware.spark.ui.rooms.GroupChatRoom;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** alice runs the program with the plug-in; bob is a plain connection on the other side. */
public class RemoteControlPluginTest {
    private static final File TV = new File("target/tv").getAbsoluteFile();
    private static final File LOG = new File(TV, "appdata\\TeamViewer\\TeamViewer7_Logfile.log");
    private static String port;
    private XMPPConnection bob;
    private PacketCollector bobGets;

    @BeforeClass
    public static void startAlice() throws Exception {
        port = startServer();
        // the TeamViewer stand-ins where the code's Windows paths point (APPDATA is set by the pom)
        assertEquals(0, new ProcessBuilder("sh", "stubs/teamviewer/setup.sh", TV.getPath()).inheritIO().start().waitFor());
        // user.dir and the registry properties file are set inside TV before Spark.start, so the
        // program starts with them already in place.
        System.setProperty("user.dir", new File(TV, "run").getPath());
        System.setProperty("jniwrapper.registry", new File(TV, "registry.properties").getPath());
        Spark.start("alice", "alice", "127.0.0.1", port);
    }

    @Before
    public void startBob() throws Exception {
        bob = connect(Integer.parseInt(port));
        // Each test gets a new bob, and stopBob disconnects him afterwards. The collector exists
        // before login so that no RemoteControlIQ is lost.
        bobGets = bob.createPacketCollector(new PacketTypeFilter(RemoteControlIQ.class));
        bob.login("bob", "bob", "netcall");
    }

    @After
    public void stopBob() {
        bob.disconnect();
    }

    private static AbstractButton remoteButton(ChatRoom room) {
        for (AbstractButton b : findAll(room, AbstractButton.class)) {
            if ("远程桌面".equals(b.getToolTipText())) {
                return b;
            }
        }
        return null;
    }

    /**
     * Returns the count-th component of that type, counting from 1, once at least count exist.
     * Passing one more than the number already present therefore yields the newest; count must be
     * at least 1.
     */
    private static <T extends Container> T shown(final ChatRoom room, final Class<T> type, final int count) throws Exception {
        return waitFor(new Callable<T>() {
            public T call() {
                List<T> found = findAll(room, type);
                return found.size() < count ? null : found.get(count - 1);
            }
        });
    }

    /** Presses OK on the message dialog showing that text. */
    private static void closeDialog(final String message) throws Exception {
        // Any showing dialog whose option pane carries exactly that message counts, and its first
        // button is clicked to close it.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (Window w : Window.getWindows()) {
                    if (w instanceof JDialog && w.isShowing()) {
                        for (JOptionPane pane : findAll(w, JOptionPane.class)) {
                            if (message.equals(pane.getMessage())) {
                                findAll(pane, JButton.class).get(0).doClick();
                                return true;
                            }
                        }
                    }
                }
                return false;
            }
        });
    }

    /**
     * Waits up to 5 seconds and yields null if nothing arrives.
     */
    private RemoteControlIQ nextAnswer() {
        return (RemoteControlIQ) bobGets.nextResult(5000);
    }

    @Test
    public void requesterSendsTheQuickSupportIdAndEndsItOnRefusal() throws Exception {
        // The old log is deleted so that the id read below comes from this run.
        LOG.delete();
        final ChatRoom group = waitFor(new Callable<ChatRoom>() {
            public ChatRoom call() {
                GroupChatRoom room = new GroupChatRoom(new MultiUserChat(SparkManager.getConnection(), "team1@chinagroup.localhost"));
                SparkManager.getChatManager().getChatContainer().addChatRoom(room);
                return room;
            }
        });
        // A group room built directly for team1 must have no 远程桌面 button.
        assertNull(remoteButton(group));
        final ChatRoom room = waitFor(new Callable<ChatRoom>() {
            public ChatRoom call() {
                ChatRoom room = SparkManager.getChatManager().createChatRoom("bob@localhost", "Bob", "Bob");
                SparkManager.getChatManager().getChatContainer().activateChatRoom(room);
                return room;
            }
        });
        press(waitFor(new Callable<AbstractButton>() {
            public AbstractButton call() {
                return remoteButton(room);
            }
        }));
        String id = waitFor(new Callable<String>() {
            public String call() throws Exception {
                // The greedy (?s).* makes the last "QSC - 0#<digits>:" in the log win. For
                // example, a line "QSC - 0#4242: up" yields 4242. Null is returned until the log
                // exists.
                return LOG.exists() ? new String(Files.readAllBytes(LOG.toPath()), StandardCharsets.UTF_8).replaceAll("(?s).*QSC - 0#(\\d+):.*", "$1") : null;
            }
        });
        press(button(shown(room, SendConnectIDPanel.class, 1), "请求远程服务"));
        RemoteControlIQ request = nextAnswer();
        assertEquals(IQ.Type.SET, request.getType());
        // Bob must get a SET whose connect id is exactly the id taken from the log.
        assertEquals(id, request.getRemoteConnectID());
        // closing another room leaves QuickSupport running
        final File process = new File("/proc/" + Long.parseLong(id));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                SparkManager.getChatManager().getChatContainer().closeChatRoom(group);
                return true;
            }
        });
        // The pause gives the plug-in time to act on the closed room before the test checks that
        // the process survived.
        Thread.sleep(1000);
        assertTrue(process.exists());

        RemoteControlIQ no = new RemoteControlIQ();
        no.setStartSuccess("no");
        no.setType(IQ.Type.RESULT);
        // The refusal is a RESULT with start success "no", sent back to the full address the
        // request came from.
        no.setTo(request.getFrom());
        bob.sendPacket(no);
        // QuickSupport (the process that wrote the id) is ended
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !process.exists();
            }
        });
    }

    private RemoteControlPanel invite(String id, int count) throws Exception {
        RemoteControlIQ iq = new RemoteControlIQ();
        iq.setRemoteConnectID(id);
        iq.setType(IQ.Type.SET);
        iq.setTo("alice@localhost/netcall");
        bob.sendPacket(iq);
        final ChatRoom room = waitFor(new Callable<ChatRoom>() {
            public ChatRoom call() throws Exception {
                return SparkManager.getChatManager().getChatContainer().getChatRoom("bob@localhost");
            }
        });
        return shown(room, RemoteControlPanel.class, count);
    }

    @Test
    public void inviteeAcceptsRefusesOrFindsTheInviterGone() throws Exception {
        // Waits until alice sees bob's netcall resource online, since the last case depends on the
        // plug-in telling online from offline.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return PresenceManager.isOnline("bob@localhost/netcall");
            }
        });
        // The count of panels already present is raised once per invitation, so shown picks the
        // panel of each new invitation.
        int panels = findAll(SparkManager.getChatManager().getChatContainer(), RemoteControlPanel.class).size();
        System.setProperty("remotecontrol.password", "k7Pq2");
        press(button(invite("123456789", ++panels), "接受"));
        assertEquals("yes", nextAnswer().getStartSuccess());
        final File args = new File(TV, "install\\TeamViewer.exe.args");
        assertEquals(Arrays.asList("-i", "123456789", "--Password", "k7Pq2"), waitFor(new Callable<List<String>>() {
            public List<String> call() throws Exception {
                return args.length() > 0 ? Files.readAllLines(args.toPath()) : null; // once the stand-in has written them
            }
        }));

        // Pointing to a registry file without the entry makes the next accept report the component
        // as not installed and answer no.
        System.setProperty("jniwrapper.registry", new File(TV, "none.properties").getPath());
        press(button(invite("2", ++panels), "接受"));
        closeDialog("远程控制组件未安装，请检查");
        assertEquals("no", nextAnswer().getStartSuccess());

        press(button(invite("3", ++panels), "取消"));
        assertEquals("no", nextAnswer().getStartSuccess());

        // The last invitation stays open while bob goes offline, so accepting it must report the
        // inviter as offline.
        RemoteControlPanel last = invite("4", ++panels);
        bob.disconnect();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !PresenceManager.isOnline("bob@localhost/netcall");
            }
        });
        press(button(last, "接受"));
        closeDialog("对方已经离线");
    }
}
