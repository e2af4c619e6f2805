/*
 * Checks the consultant side of the queue protocol: alice's ConsultantManager joins, starts and
 * ends talks with specialists served by a stub server loaded from sample data, while bob and carol
 * act as plain connections. The server, the three connections and the manager are static and are
 * set up once in start(). All tests share that state, so the server-side queues and roster changes
 * made by one test remain for the rest. Server pushes are read through packet collectors, and the
 * helper next skips the replies to alice's own requests.
 */
package cn.talvoria.smackx.consultant;

import static org.jivesoftware.HostTests.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.talvoria.smackx.consultant.packet.SpecialistNotifyPacket;
import cn.talvoria.smackx.consultant.packet.SpecialistPollPacket;
import cn.talvoria.smackx.consultant.packet.SpecialistPresence;
import cn.talvoria.smackx.specialist.packet.LeaveWordIQ;
import cn.talvoria.smackx.specialist.provider.LeaveWordProvider;

import java.io.File;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.ProviderManager;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.server.Main;

/** alice asks through the manager; bob (1001 logged in, 1002 not) and carol (1003, queue limit 1) are plain connections. */
public class ConsultantManagerTest {
    private static Main server;
    private static int port;
    private static XMPPConnection alice, bob, carol;
    private static ConsultantManager manager;

    @BeforeClass
    public static void start() throws Exception {
        // Port 0 is passed in, and the port actually used is read back with getXmppPort, so every
        // login goes through that value.
        server = Main.start(new File("stubs/server/data.xml"), 0);
        port = server.getXmppPort();
        alice = login(port, "alice", "netcall");
        manager = ConsultantManager.getInstance(alice);
        bob = login(port, "bob", "netcall");
        carol = login(port, "carol", "netcall");
        // The manager is initialized only after bob and carol are logged in, so their specialist
        // identities can already be online when the roster is loaded.
        manager.initialize();
        // Presence arrives asynchronously. This polls up to 50 times at 100 ms (about 5 s) for
        // carol's 1003 and does not fail on timeout, leaving that to the assertions that follow.
        for (int i = 0; i < 50 && !manager.getRoster().getPresence("1003").isAvailable(); i++) {
            Thread.sleep(100);
        }
    }

    @Test
    public void joinAnswersEachCaseAndOverAsksForRating() throws Exception {
        SpecialistRoster roster = manager.getRoster();
        // The spid-to-JID map also covers bob's offline identity 1002.
        assertEquals("bob@localhost", SpidJIDMap.getJID("1002"));
        assertTrue(roster.getPresence("1001").isAvailable());
        assertFalse(roster.getPresence("1002").isAvailable());
        // An unknown spid yields an unavailable presence rather than null, although it has no
        // roster entry.
        assertFalse(roster.getPresence("9999").isAvailable());
        assertNull(roster.getEntry("9999"));

        // The collector is created before the first join so that the ready push cannot arrive
        // unobserved. Its IQ filter also lets replies through, which next skips.
        PacketCollector pushes = alice.createPacketCollector(new PacketTypeFilter(IQ.class));
        assertJoin("yes", "", "1001");
        SpecialistNotifyPacket ready = next(pushes, SpecialistNotifyPacket.class);
        assertEquals("ready", ready.getStatus());
        assertEquals("bob@localhost", ready.getSpjid());
        // Queue sizes are kept as strings keyed by spid.
        assertEquals("1", manager.getSpecialistQueueSizes().get("1001"));
        // Each refused join comes back as status "no" with its own result code, checked as one
        // "status/result" string.
        assertJoin("no", "repeat", "1001");
        assertJoin("no", "sameone", "1004");
        assertJoin("no", "offline", "1002");
        assertJoin("no", "noexist", "9999");

        // bob takes carol's only place, so alice finds it full
        SpecialistNotifyPacket join = new SpecialistNotifyPacket();
        join.setTo("talvoriaAgentExpert.localhost");
        join.setType(IQ.Type.SET);
        join.setSpid("1003");
        join.setStatus("join");
        PacketCollector bobReply = bob.createPacketCollector(new PacketTypeFilter(SpecialistNotifyPacket.class));
        bob.sendPacket(join);
        // Bob's direct join fills carol's queue, whose limit is 1, so alice's join right after
        // gets "busy".
        assertEquals("yes", ((SpecialistNotifyPacket) bobReply.nextResult(5000)).getStatus());
        assertJoin("no", "busy", "1003");

        assertEquals("yes", manager.startSpecialistConversation("1001").getStatus());
        // While the talk on 1001 is running, alice still counts as queued there.
        assertJoin("no", "repeat", "1001"); // the talk goes on
        manager.sendConversationOver("1001");
        // Ending the talk makes the server push a poll (rating) request that carries the spid and
        // a non-empty session id.
        SpecialistPollPacket poll = next(pushes, SpecialistPollPacket.class);
        assertEquals("1001", poll.getSpid());
        assertTrue(poll.getSessionId().length() > 0);
        // After the talk ends the queue drops back to "0", and a new join is accepted.
        assertEquals("0", manager.getSpecialistQueueSizes().get("1001"));
        assertJoin("yes", "", "1001");
    }

    /**
     * The spid is the failure message, and status and result are compared joined by "/", for
     * example "no/busy", so a mismatch shows both parts at once.
     */
    private static void assertJoin(String status, String result, String spid) {
        SpecialistNotifyPacket reply = manager.joinSpecialistQueue(spid);
        assertEquals(spid, status + "/" + result, reply.getStatus() + "/" + reply.getResult());
    }

    /**
     * Drains the collector, waiting up to 5 s for each packet, and returns the first IQ set of the
     * requested type. It throws once a wait returns null.
     */
    private static <T> T next(PacketCollector c, Class<T> type) {
        for (Object p = c.nextResult(5000); p != null; p = c.nextResult(5000)) {
            if (type.isInstance(p) && ((IQ) p).getType() == IQ.Type.SET) {
                return type.cast(p);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    @Test
    public void hiddenGroupsAreKeptPerTabAndReturnedTogether() throws Exception {
        // Hidden groups are saved per tab name, the empty tab name included. getHideGroupsPacket
        // returns the union over all tabs.
        manager.saveHindGroupPacket(alice.getUser(), "产品", new HashSet<String>(Arrays.asList("产品::企业软件(i6)")));
        manager.saveHindGroupPacket(alice.getUser(), "领域", new HashSet<String>(Arrays.asList("领域::财务")));
        manager.saveHindGroupPacket(alice.getUser(), "", new HashSet<String>(Arrays.asList("售后服务")));
        assertEquals(new HashSet<String>(Arrays.asList("产品::企业软件(i6)", "领域::财务", "售后服务")),
                manager.getHideGroupsPacket());
        // Saving an empty set for one tab removes only that tab's groups.
        manager.saveHindGroupPacket(alice.getUser(), "产品", new HashSet<String>());
        assertEquals(new HashSet<String>(Arrays.asList("领域::财务", "售后服务")), manager.getHideGroupsPacket());
    }

    @Test
    public void leaveWordReachesTheSpecialistsUser() throws Exception {
        // Registered so that bob's connection parses the leave-word IQ into a LeaveWordIQ.
        // ProviderManager is a singleton, so this affects every connection.
        ProviderManager.getInstance().addIQProvider("query", "ng:iq:leaveword", new LeaveWordProvider());
        PacketCollector words = bob.createPacketCollector(new PacketTypeFilter(LeaveWordIQ.class));
        // The word is addressed to the JID of 1002, which is offline, and still reaches bob's
        // connection.
        manager.sendLeavewordPacket(SpidJIDMap.getJID("1002"), "1002", "请回电 <急>");
        LeaveWordIQ word = (LeaveWordIQ) words.nextResult(5000);
        assertEquals("send", word.getMsgType());
        assertEquals("alice@localhost", word.getFromUser());
        assertEquals("李爱丽", word.getFromTrueName());
        assertEquals("1002", word.getSpid());
        // Angle brackets in the body must survive XML escaping on the way.
        assertEquals("请回电 <急>", word.getBody());
        // The create date is in milliseconds and must lie within 60 s of now.
        assertTrue(Math.abs(System.currentTimeMillis() - word.getCreateDate()) < 60000);
    }

    @Test
    public void rosterPushesReachTheListenerAsSpids() throws Exception {
        // A copy-on-write list, because the listener runs on the connection's thread while the
        // test thread reads the list.
        final List<String> seen = new CopyOnWriteArrayList<String>();
        manager.getRoster().addRosterListener(new SpecialistRosterListener() {
            public void entriesAdded(Collection<String> spids) {
                seen.add("added " + spids);
            }

            public void entriesUpdated(Collection<String> spids) {
                seen.add("updated " + spids);
            }

            public void entriesDeleted(Collection<String> spids) {
                seen.add("deleted " + spids);
            }

            public void presenceChanged(SpecialistPresence presence) {
            }
        });
        // Gives 1002 an extra group in the server data and then pushes the roster for 1002 and
        // 1003.
        server.specialists.specialist("1002").addElement("group").setText("行业::政府");
        server.specialists.pushRoster("1002", "1003");
        // Waits up to about 5 s for the first callback. The assertion then requires exactly one
        // "updated" call listing both spids in push order.
        for (int i = 0; i < 50 && seen.isEmpty(); i++) {
            Thread.sleep(100);
        }
        assertEquals("[updated [1002, 1003]]", seen.toString());
        for (SpecialistRosterGroup group : manager.getRoster().getGroups()) {
            if (group.getName().equals("行业::政府")) {
                // The new group must hold two entries, and 1002 must now belong to three groups.
                assertEquals(2, group.getEntries().size());
                assertEquals(3, manager.getRoster().getEntry("1002").getGroups().size());
                return;
            }
        }
        throw new AssertionError("no group 行业::政府");
    }
}
