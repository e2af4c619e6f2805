package cn.talvoria.common;

import static org.jivesoftware.HostTests.startServer;
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.jivesoftware.Spark;
import org.junit.BeforeClass;
import org.junit.Test;

/** The getters on sample netcall.cc:// links, with alice logged in (bare names take the server's name). */
public class URLMappingUtilTest {
    @BeforeClass
    public static void startAlice() throws Exception {
        Spark.start("alice", "alice", "127.0.0.1", startServer());
    }

    @Test
    public void consultantAndOpenTree() {
        String url = "netcall.cc://consultant/?spid=sp01";
        assertTrue(URLMappingUtil.isToConsultant(url));
        assertEquals("sp01", URLMappingUtil.getConsultantSpid(url));
        url = "netcall.cc://open_tree/?open_treenode_name=产品";
        assertFalse(URLMappingUtil.isToConsultant(url));
        assertEquals("产品", URLMappingUtil.getParameter(url, "open_treenode_name"));
    }

    @Test
    public void message() {
        // The expected body drops the trailing "/x". The null check shows that a message_body on a
        // join link is not read as a message body.
        String url = "netcall.cc://message/?message_to_jid=bob@@**message_body=你好/x";
        // The bare name "bob" comes back as bob@localhost, taking the domain of the server alice
        // logged in to.
        assertEquals("bob@localhost", URLMappingUtil.getMessageToJID(url));
        assertEquals("你好", URLMappingUtil.getMessageBody(url));
        assertNull(URLMappingUtil.getMessageBody("netcall.cc://join/?message_body=x"));
    }

    @Test
    public void loginWithTheEncodedPasswordOfMain() {
        // main prints its encoded password to standard out, so its output is captured in a buffer.
        // The real System.out is restored in finally even if main throws.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            URLMappingUtil.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        String encoded = printed.toString().trim();
        // The printed form must not contain the plain password, yet getLoginPassword must decode
        // it back, with the other login parameters read around it.
        assertFalse(encoded.contains("123456"));
        String url = "netcall.cc://login/?login_username=alice@@**login_password=" + encoded + "@@**login_server=127.0.0.1";
        assertEquals("alice", URLMappingUtil.getLoginUsername(url));
        assertEquals("123456", URLMappingUtil.getLoginPassword(url));
        assertEquals("127.0.0.1", URLMappingUtil.getLoginServer(url));
        // any password survives the link
        String password = "p@@**w/\\d 密码";
        // The password contains the parameter separator, slashes, a backslash, a space and CJK
        // characters. After encoding, none of these may break the parsing of the link.
        url = "netcall.cc://login/?login_password=" + StringUtil.EncodeStringNG(password, 128);
        assertEquals(password, URLMappingUtil.getLoginPassword(url));
    }

    @Test
    public void join() {
        assertEquals("team1@chinagroup.localhost",
                URLMappingUtil.getJoinRoomJID("netcall.cc://join/?join_room_jid=team1@chinagroup.localhost"));
        // An empty join_room_jid gives null rather than an empty string.
        assertNull(URLMappingUtil.getJoinRoomJID("netcall.cc://join/?join_room_jid="));
    }
}
