package stubs.server;

import static org.junit.Assert.*;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.Form;
import org.jivesoftware.smackx.FormField;
import org.jivesoftware.smackx.ServiceDiscoveryManager;
import org.jivesoftware.smackx.muc.DiscussionHistory;
import org.jivesoftware.smackx.muc.HostedRoom;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.packet.Version;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The server stand-in with the sample data file, through Smack's XMPPConnection. */
public class ServerTest {
    private static final String TEAM1 = "team1@chinagroup.localhost";
    private Main server;
    private final List<XMPPConnection> connections = new ArrayList<XMPPConnection>();

    @Before
    public void start() throws Exception {
        server = Main.start(new File("stubs/server/data.xml"), 0);
    }

    @After
    public void stop() {
        for (XMPPConnection c : connections) {
            c.disconnect();
        }
        server.stop();
    }

    private XMPPConnection login(String user, String password) throws XMPPException {
        ConnectionConfiguration cfg = new ConnectionConfiguration("127.0.0.1", server.getXmppPort(), "localhost");
        cfg.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        cfg.setSASLAuthenticationEnabled(true);
        XMPPConnection c = new XMPPConnection(cfg);
        connections.add(c);
        c.connect();
        c.login(user, password, "netcall");
        return c;
    }

    private static List<String> rooms(XMPPConnection c) throws XMPPException {
        List<String> names = new ArrayList<String>();
        for (HostedRoom r : MultiUserChat.getHostedRooms(c, "chinagroup.localhost")) {
            names.add(r.getJid() + " " + r.getName());
        }
        return names;
    }

    @Test
    public void loginMessageAndIq() throws Exception {
        XMPPConnection alice = login("alice", "alice");
        XMPPConnection bob = login("bob", "bob");
        assertEquals("Alice", bob.getRoster().getEntry("alice@localhost").getName());
        PacketCollector messages = bob.createPacketCollector(new PacketTypeFilter(Message.class));
        PacketCollector iqs = bob.createPacketCollector(new PacketTypeFilter(Version.class));
        Message hello = new Message("bob@localhost", Message.Type.chat);
        hello.setBody("你好");
        alice.sendPacket(hello);
        assertEquals("你好", ((Message) messages.nextResult(2000)).getBody());
        Version v = new Version();
        v.setType(IQ.Type.SET);
        v.setTo("bob@localhost/netcall");
        alice.sendPacket(v);
        IQ got = (IQ) iqs.nextResult(2000);
        assertEquals("alice@localhost/netcall", got.getFrom());
        assertEquals(IQ.Type.SET, got.getType());
        try {
            login("alice", "wrong");
            fail("wrong password accepted");
        } catch (XMPPException expected) {
            // SASL failure
        }
    }

    @Test
    public void roomsInfoJoinAndMessage() throws Exception {
        XMPPConnection alice = login("alice", "alice");
        XMPPConnection bob = login("bob", "bob");
        assertTrue(rooms(alice).contains("gseries@chinagroup.localhost G系列技术交流群"));
        assertEquals(3, rooms(alice).size());
        Form info = Form.getFormFrom(ServiceDiscoveryManager.getInstanceFor(alice).discoverInfo(TEAM1));
        assertEquals("normal", info.getField("muc#roominfo_roomgrade").getValues().next());
        assertEquals("100", info.getField("muc#roominfo_maxusers").getValues().next());
        assertEquals(0, MultiUserChat.getRoomInfo(alice, TEAM1).getOccupantsCount());
        MultiUserChat bobRoom = new MultiUserChat(bob, TEAM1);
        bobRoom.join("Bob");
        bobRoom.sendMessage("早");
        MultiUserChat aliceRoom = new MultiUserChat(alice, TEAM1);
        assertEquals("Alice", aliceRoom.getReservedNickname());
        DiscussionHistory history = new DiscussionHistory();
        history.setSince(new Date(System.currentTimeMillis() - 60000));
        aliceRoom.join("Alice", null, history, 2000);
        assertEquals("早", aliceRoom.nextMessage(2000).getBody());
        assertEquals(2, aliceRoom.getOccupantsCount());
        assertEquals("早", bobRoom.nextMessage(2000).getBody());
        Message m = aliceRoom.createMessage();
        DefaultPacketExtension ext = new DefaultPacketExtension("picture", "ng:test");
        ext.setValue("name", "a.png");
        m.addExtension(ext);
        aliceRoom.sendMessage(m);
        for (MultiUserChat room : new MultiUserChat[] {aliceRoom, bobRoom}) {
            Message got = room.nextMessage(2000);
            assertEquals(TEAM1 + "/Alice", got.getFrom());
            assertEquals("a.png", ((DefaultPacketExtension) got.getExtension("picture", "ng:test")).getValue("name"));
        }
    }

    @Test
    public void createConfigureRenameDestroyAndLeave() throws Exception {
        XMPPConnection alice = login("alice", "alice");
        XMPPConnection bob = login("bob", "bob");
        MultiUserChat room = new MultiUserChat(alice, "dev_team@chinagroup.localhost");
        room.create("Alice");
        Form form = room.getConfigurationForm().createAnswerForm();
        form.setAnswer("muc#roomconfig_roomname", "Dev Team");
        form.setAnswer("muc#roomconfig_persistentroom", true);
        List<String> owners = new ArrayList<String>();
        owners.add("alice@localhost");
        form.setAnswer("muc#roomconfig_roomowners", owners);
        form.setAnswer("muc#roomconfig_membersonly", true);
        form.setAnswer("muc#roomconfig_allowinvites", false);
        room.sendConfigurationForm(form);
        assertTrue(rooms(alice).contains("dev_team@chinagroup.localhost Dev Team"));
        Form rename = new Form("submit");
        FormField name = new FormField("muc#roomconfig_roomname");
        name.setType("text-single");
        name.addValue("开发组");
        rename.addField(name);
        room.sendConfigurationForm(rename);
        assertTrue(rooms(alice).contains("dev_team@chinagroup.localhost 开发组"));
        room.destroy("管理员销毁", "");
        assertEquals(3, rooms(alice).size());

        MultiUserChat bobRoom = new MultiUserChat(bob, TEAM1);
        bobRoom.join("Bob");
        try {
            new MultiUserChat(alice, TEAM1).join("Bob");
            fail("nickname taken twice");
        } catch (XMPPException e) {
            assertEquals(409, e.getXMPPError().getCode());
        }
        bobRoom.revokeMembership("bob@localhost");
        bobRoom.leave();
        Collection<String> left = rooms(bob);
        assertFalse(left.contains(TEAM1 + " team1"));
        assertEquals(1, left.size());
    }
}
