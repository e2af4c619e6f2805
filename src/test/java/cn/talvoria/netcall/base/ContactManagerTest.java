/*
 * Starts bob's client with a fresh home, against a stub whose roster for bob gains zhangsan named
 * 张三. It then checks ContactManager's local-contact test, its pinyin map and its list of recent
 * contacts built from transcript files.
 */
package cn.talvoria.netcall.base;

import static org.jivesoftware.HostTests.*;
import static org.junit.Assert.*;

import cn.talvoria.netcall.search.contact.ContactSearchBean;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.jivesoftware.Spark;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.server.Main;

/** bob logs in with 张三 added to his roster. */
public class ContactManagerTest {
    @BeforeClass
    public static void startBob() throws Exception {
        System.setProperty("netcall.home", Files.createTempDirectory("netcall").toString());
        Main server = Main.start(new File("stubs/server/data.xml"), 0);
        // The item is added before login, so the roster the client receives already contains it.
        server.users.get("bob").addElement("item").addAttribute("jid", "zhangsan@localhost").addAttribute("name", "张三");
        Spark.start("bob", "bob", "127.0.0.1", Integer.toString(server.getXmppPort()));
    }

    @Test
    public void localContactsAndTheirPinyin() throws Exception {
        final ContactManager manager = ContactManager.getInstance();
        // The roster reaches the client asynchronously, so the check waits until zhangsan counts
        // as a local contact.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return manager.isLocalContact("zhangsan@localhost");
            }
        });
        assertTrue(manager.isLocalContact("alice@localhost"));
        assertFalse(manager.isLocalContact("nobody@localhost"));
        ContactSearchBean zs = manager.getAllContactsPY().get("zhangsan@localhost");
        // A CJK name maps to its full pinyin in lower case and to its initials, "zs". A Latin name
        // such as Alice stays as it is.
        assertEquals("zhangsan", zs.getNamePY());
        assertEquals("zs", zs.getNamePYF());
        assertEquals("Alice", manager.getAllContactsPY().get("alice@localhost").getNamePY());
    }

    @Test
    public void recentContactsNewestFirst() throws Exception {
        File dir = userFile("bob", "transcripts");
        dir.mkdirs();
        String[] names = {"alice@localhost.xml", "zhangsan@localhost.xml", "alice@localhost_current.xml", "conversations.xml"};
        for (int i = 0; i < names.length; i++) {
            File f = new File(dir, names[i]);
            f.createNewFile();
            // Each file is 1,000,000 ms newer than the one before it in the array. The expected
            // list holds only zhangsan and then alice, so the _current file and conversations.xml
            // count as no contact, and alice ranks by her plain file.
            f.setLastModified(1000000000000L + i * 1000000L);
        }
        assertEquals(Arrays.asList("zhangsan@localhost", "alice@localhost"), ContactManager.getInstance().getRecentContacts());
    }
}
