/*
 * Checks how the program handles file offers the proxy pushes to alice. offer waits for the
 * ReceiveMessage panel of a file in the chat with bob, press clicks that panel's buttons on the
 * Swing thread, and shows waits for a status label. Accepting must store the file under alice's
 * downloads with the text given in stubs/server/data.xml. Rejecting must send a cancel that
 * proxy.localhost answers, after which a second login gets no offers. A cancel sent by bob over a
 * plain connection must mark an offer the test built.
 */
package cn.talvoria.netcall.offlinefiletransfer;

import static org.jivesoftware.HostTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import cn.talvoria.netcall.offlinefiletransfer.ui.ReceiveMessage;
import cn.talvoria.smackx.packet.FileTransferCancel;
import cn.talvoria.smackx.packet.OfflineProxyPacket;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.dom4j.io.SAXReader;
import org.jivesoftware.Spark;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.spark.SparkManager;
import org.junit.BeforeClass;
import org.junit.Test;

/** bob has two files waiting at the proxy; alice starts through the launcher and gets them offered. */
public class OfflineTransferManagerTest {
    /**
     * Port of the local server, kept for the extra plain connections the tests open.
     */
    private static String port;

    @BeforeClass
    public static void startAlice() throws Exception {
        port = startServer();
        Spark.start("alice", "alice", "127.0.0.1", port);
    }

    /** A plain connection; the collector gets the packets of that class from the login on. */
    private static XMPPConnection login(String user, String resource, Class<?> collect, PacketCollector[] collector) throws Exception {
        XMPPConnection conn = connect(Integer.parseInt(port));
        // The collector is made before login so that packets pushed during login are caught. It is
        // handed back through the one-element array because the method already returns the
        // connection.
        collector[0] = conn.createPacketCollector(new PacketTypeFilter(collect));
        conn.login(user, user, resource);
        return conn;
    }

    /** The panel offering that file in the chat with bob. */
    private static ReceiveMessage offer(final String fileName) throws Exception {
        return waitFor(new Callable<ReceiveMessage>() {
            public ReceiveMessage call() throws Exception {
                // Null is returned while no panel is registered for bob and that file, or while
                // the first one is not yet inside bob's chat room, so waitFor keeps trying.
                List<JPanel> panels = InnerPanelManager.getInstance().getPanel("bob@localhost", fileName);
                return panels == null || !SwingUtilities.isDescendingFrom(panels.get(0),
                    SparkManager.getChatManager().getChatContainer().getChatRoom("bob@localhost")) ? null : (ReceiveMessage) panels.get(0);
            }
        });
    }

    private static void press(final ReceiveMessage panel, final String text) throws Exception {
        // invokeAndWait runs the click on the event thread and returns only after the button's
        // action has run.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                button(panel, text).doClick();
            }
        });
    }

    private static Callable<Boolean> shows(final ReceiveMessage panel, final String status) {
        return new Callable<Boolean>() {
            public Boolean call() {
                for (JLabel l : findAll(panel, JLabel.class)) {
                    // A label starting with the status means the offer is settled. Every button in
                    // the panel must then be disabled; otherwise the assertion error is thrown
                    // from the callable.
                    if (l.getText().startsWith(status)) {
                        for (AbstractButton b : findAll(panel, AbstractButton.class)) {
                            assertFalse(b.isEnabled());
                        }
                        return true;
                    }
                }
                return false;
            }
        };
    }

    @Test
    public void offersAtLoginAreDownloadedOrRejected() throws Exception {
        ReceiveMessage minutes = offer("minutes.txt");
        ReceiveMessage plan = offer("plan.txt");

        press(minutes, "接收");
        final File file = userFile("alice", "downloads/minutes.txt");
        waitFor(shows(minutes, "已接收"));
        // The expected text is read from the offlinefile entry named minutes.txt in the stub
        // server's data file, so the content check follows that data.
        String expected = new SAXReader().read(new File("stubs/server/data.xml")).getRootElement()
                .selectSingleNode("offlinefile[@name='minutes.txt']").getText();
        assertEquals(expected, new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));

        // The collector is opened before 拒绝 is pressed, so the proxy's FileTransferCancel reply
        // cannot arrive unseen.
        PacketCollector answers = SparkManager.getConnection().createPacketCollector(new PacketTypeFilter(FileTransferCancel.class));
        press(plan, "拒绝");
        IQ answer = (IQ) answers.nextResult(5000);
        assertEquals(IQ.Type.RESULT, answer.getType());
        assertEquals("proxy.localhost", answer.getFrom());
        waitFor(shows(plan, "已拒绝"));

        // at her next login nothing waits: one file was downloaded, the other rejected
        PacketCollector[] offers = new PacketCollector[1];
        XMPPConnection again = login("alice", "again", OfflineProxyPacket.class, offers);
        // A new resource named again logs in. No OfflineProxyPacket within 2 seconds means the
        // proxy kept neither file.
        assertNull(offers[0].nextResult(2000));
        again.disconnect();
    }

    @Test
    public void senderCancelMarksTheOfferCancelled() throws Exception {
        // Bob's login collector is not needed, so a throwaway array is passed.
        XMPPConnection bob = login("bob", "netcall", FileTransferCancel.class, new PacketCollector[1]);
        OfflineProxyPacket offer = new OfflineProxyPacket();
        offer.setType(IQ.Type.SET);
        offer.setTo("alice@localhost/netcall");
        offer.setHostInfo(new OfflineProxyPacket.HostInfo("proxy.localhost", "127.0.0.1", "1"));
        // The offer is built by hand and addressed to alice's full JID with the netcall resource.
        offer.addFileInfo(new OfflineProxyPacket.FileInfo("draft.txt", "3", "草稿", "bob@localhost", "x", "d1"));
        bob.sendPacket(offer);
        ReceiveMessage draft = offer("draft.txt");

        FileTransferCancel cancel = new FileTransferCancel();
        cancel.setType(IQ.Type.SET);
        cancel.setTo("alice@localhost/netcall");
        cancel.setCancel(true);
        cancel.setFileName("draft.txt");
        // The answer is matched by the cancel's packet ID. The collector exists before sending so
        // that the reply is not missed.
        PacketCollector answer = bob.createPacketCollector(new PacketIDFilter(cancel.getPacketID()));
        bob.sendPacket(cancel);
        waitFor(shows(draft, "对方已取消发送"));
        assertEquals(IQ.Type.RESULT, ((IQ) answer.nextResult(5000)).getType());
        bob.disconnect();
    }
}
