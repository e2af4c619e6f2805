package cn.talvoria.smackx.specialist;

import static org.jivesoftware.HostTests.login;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.talvoria.smackx.attachmenttransfer.FileTransferManager;
import cn.talvoria.smackx.consultant.packet.SpecialistNotifyPacket;
import cn.talvoria.smackx.consultant.packet.SpecialistPollPacket;
import cn.talvoria.smackx.consultant.packet.SpecialistPresence;
import cn.talvoria.smackx.consultant.provider.SpecialistNotifyProvider;
import cn.talvoria.smackx.consultant.provider.SpecialistPollProvider;
import cn.talvoria.smackx.consultant.provider.SpecialistPresenceProvider;
import cn.talvoria.smackx.specialist.packet.CurrentAskerIQ;
import cn.talvoria.smackx.specialist.packet.LeaveWordIQ;
import cn.talvoria.smackx.specialist.packet.LeavewordInfoIQ;
import cn.talvoria.smackx.specialist.packet.NotifyNextAskerIQ;
import cn.talvoria.smackx.specialist.packet.NotifySaveTranscriptIQ;
import cn.talvoria.smackx.specialist.packet.QuestionRecordIQ;
import cn.talvoria.smackx.specialist.packet.QuestionnaireIQ;

import java.io.File;
import java.nio.file.Files;

import org.jivesoftware.Spark;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.spark.SparkManager;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.server.Experts;
import stubs.server.Main;

/** bob (identities 1001 logged in, 1002 not) runs the program; alice and carol ask over plain connections. */
public class ExpertManagerTest {
    private static final String SERVICE = "talvoriaAgentExpert.localhost";
    private static Main server;
    private static ExpertManager expert;
    private static XMPPConnection alice, carol;

    @BeforeClass
    public static void start() throws Exception {
        System.setProperty("netcall.home", Files.createTempDirectory("netcall").toString());
        server = Main.start(new File("stubs/server/data.xml"), 0);
        ProviderManager pm = ProviderManager.getInstance();
        pm.addIQProvider("query", "ng:iq:specready", new SpecialistNotifyProvider());
        pm.addIQProvider("specialistpresence", "ng:iq:specialistpresence", new SpecialistPresenceProvider());
        pm.addIQProvider("query", "ng:iq:specialistpoll", new SpecialistPollProvider());
        Spark.start("bob", "bob", "127.0.0.1", String.valueOf(server.getXmppPort()));
        expert = ExpertManager.getInstance(SparkManager.getConnection());
        alice = login(server.getXmppPort(), "alice", "netcall");
        carol = login(server.getXmppPort(), "carol", "netcall");
    }

    /** The next push (an IQ set) of that type. */
    private static <T extends IQ> T next(PacketCollector pushes, Class<T> type) {
        Packet p;
        do {
            p = pushes.nextResult(5000);
        } while (p != null && (!type.isInstance(p) || ((IQ) p).getType() != IQ.Type.SET));
        return type.cast(p);
    }

    private static PacketCollector pushes(XMPPConnection c, Class<? extends Packet> type) {
        return c.createPacketCollector(new PacketTypeFilter(type));
    }

    /** An asker's join, start or over of bob's 1001 queue, as the consultant side sends it. */
    private static void ask(XMPPConnection asker, String status) {
        SpecialistNotifyPacket iq = new SpecialistNotifyPacket();
        iq.setSpid("1001");
        iq.setStatus(status);
        iq.setType(IQ.Type.SET);
        iq.setTo(SERVICE);
        PacketCollector reply = asker.createPacketCollector(new PacketIDFilter(iq.getPacketID()));
        asker.sendPacket(iq);
        assertEquals(status, "yes", ((SpecialistNotifyPacket) reply.nextResult(5000)).getStatus());
        reply.cancel();
    }

    private static String nextAsker(String expertname, XMPPConnection asker) {
        NotifyNextAskerIQ reply = expert.notifyNextAsker(expertname, asker.getUser());
        return reply.getResult();
    }

    /** The questionnaire request as the expert's chat room sends it. */
    private static String questionnaire(XMPPConnection asker) {
        QuestionnaireIQ iq = new QuestionnaireIQ();
        iq.setAskerJid(asker.getUser());
        iq.setSpJid(SparkManager.getSessionManager().getJID());
        iq.setTo(SERVICE);
        PacketCollector collector = SparkManager.getConnection().createPacketCollector(new PacketIDFilter(iq.getPacketID()));
        SparkManager.getConnection().sendPacket(iq);
        return ((QuestionnaireIQ) collector.nextResult(5000)).getResult();
    }

    @Test
    public void loginAndLogoutOfAnIdentityChangeWhatAskersSee() throws Exception {
        assertTrue(expert.isExpert());
        assertEquals(2, expert.getExperts().size());
        assertEquals("[1001]", expert.getOnlineExperts().keySet().toString());
        assertEquals("12小时34分", expert.searchOnlineTime("1001"));
        assertFalse(expert.expertLogin("1003"));

        PacketCollector presences = pushes(alice, SpecialistPresence.class);
        assertTrue(expert.expertLogin("1002"));
        SpecialistPresence p = next(presences, SpecialistPresence.class);
        assertEquals("1002", p.getSpID());
        assertTrue(p.isAvailable());
        assertTrue(expert.isOnline("1002"));
        assertTrue(expert.expertExit("1002"));
        assertFalse(next(presences, SpecialistPresence.class).isAvailable());
        assertFalse(expert.isOnline("1002"));
    }

    @Test
    public void nextAskerAndQuestionnaireAnswerByTheQueue() throws Exception {
        PacketCollector current = pushes(SparkManager.getConnection(), CurrentAskerIQ.class);
        PacketCollector saves = pushes(SparkManager.getConnection(), NotifySaveTranscriptIQ.class);
        PacketCollector alicePolls = pushes(alice, SpecialistPollPacket.class);
        assertEquals("expertoffline", nextAsker("1002", alice));
        assertEquals("askerempty", nextAsker("1001", alice));
        assertEquals("", next(current, CurrentAskerIQ.class).getAskerJid());
        assertEquals("empty", questionnaire(alice));

        expert.setWelcomeInfo("1001", "欢迎咨询");
        expert.getCurrentAsker("1001"); // bob's next round trip: the text is stored before alice joins
        PacketCollector aliceTurns = pushes(alice, SpecialistNotifyPacket.class);
        ask(alice, "join");
        assertEquals("欢迎咨询", next(aliceTurns, SpecialistNotifyPacket.class).getResult());
        assertEquals(alice.getUser(), next(current, CurrentAskerIQ.class).getAskerJid());
        assertEquals(alice.getUser(), expert.getCurrentAsker("1001").getAskerJid());
        ask(carol, "join");
        PacketCollector carolTurns = pushes(carol, SpecialistNotifyPacket.class);
        assertEquals("noasking", nextAsker("1001", alice));
        assertEquals("nocurrent", questionnaire(carol));
        assertEquals("success", questionnaire(alice));
        assertEquals("1001", next(alicePolls, SpecialistPollPacket.class).getSpid());
        assertEquals("repeat", questionnaire(alice));

        ask(alice, "start");
        assertEquals("success", nextAsker("1001", alice));
        NotifySaveTranscriptIQ save = next(saves, NotifySaveTranscriptIQ.class);
        assertEquals(alice.getUser() + " 1001", save.getAskerJid() + " " + save.getSpid());
        assertTrue(save.getStartTime() <= save.getOverTime());
        assertEquals("ready", next(carolTurns, SpecialistNotifyPacket.class).getStatus());
        assertEquals(carol.getUser(), next(current, CurrentAskerIQ.class).getAskerJid());

        ask(carol, "start");
        assertEquals("nextempty", nextAsker("1001", carol));
        assertEquals("", next(current, CurrentAskerIQ.class).getAskerJid());

        ask(alice, "join");
        ask(alice, "over");
        assertEquals("alreadyover", nextAsker("1001", alice));

        assertTrue(expert.expertExit("1001"));
        assertEquals("offline", questionnaire(alice));
        assertTrue(expert.expertLogin("1001"));
    }

    @Test
    public void leaveWordsAreCountedLoadedAndAnswered() throws Exception {
        PacketCollector infos = pushes(SparkManager.getConnection(), LeavewordInfoIQ.class);
        PacketCollector words = pushes(SparkManager.getConnection(), LeaveWordIQ.class);
        LeaveWordIQ word = new LeaveWordIQ();
        word.setType(IQ.Type.SET);
        word.setTo(SERVICE);
        word.setSpid("1002");
        word.setMsgType("send");
        word.setBody("请回电");
        PacketCollector sent = alice.createPacketCollector(new PacketIDFilter(word.getPacketID()));
        alice.sendPacket(word);
        sent.nextResult(5000);
        expert.loadLeavewordInfo();
        assertEquals("1", ((LeavewordInfoIQ) infos.nextResult(5000)).getCount());
        next(words, LeaveWordIQ.class); // handed over at once
        expert.loadLeaveword();
        LeaveWordIQ stored = next(words, LeaveWordIQ.class);
        assertEquals("请回电 alice@localhost", stored.getBody() + " " + stored.getFromUser());
        assertEquals("", ((LeavewordInfoIQ) infos.nextResult(5000)).getCount());
        expert.loadLeavewordInfo();
        assertEquals("", ((LeavewordInfoIQ) infos.nextResult(5000)).getCount());

        expert.replyLeaveword("alice@localhost/netcall", "1002", "稍后回电");
        expert.isExpert();
        Experts experts = (Experts) server.handlers.get("ng:iq:leaveword");
        assertEquals("稍后回电", experts.replies.get(0).getBody());
    }

    @Test
    public void questionRecordAndItsAttachmentAreStored() throws Exception {
        QuestionRecordIQ record = new QuestionRecordIQ();
        record.setType(IQ.Type.SET);
        record.setTo(SERVICE);
        record.setQuestionrecordid("r1");
        record.setCompany("总部 & <分部>");
        PacketCollector collector = SparkManager.getConnection().createPacketCollector(new PacketIDFilter(record.getPacketID()));
        SparkManager.getConnection().sendPacket(record);
        assertTrue(collector.nextResult(5000) instanceof QuestionRecordIQ);
        Experts experts = (Experts) server.handlers.get("ng:iq:attachment");
        assertEquals("总部 & <分部>", experts.records.get("r1").getField("company"));

        File file = File.createTempFile("问题日志", ".txt");
        byte[] bytes = "第一行\n\u0000\u00ff".getBytes("UTF-8");
        Files.write(file.toPath(), bytes);
        new FileTransferManager(SparkManager.getConnection()).createOutgoingFileTransfer("r1").sendFile(file, "r1");
        assertArrayEquals(bytes, experts.attachments.get("r1").get(file.getName()));
    }
}
