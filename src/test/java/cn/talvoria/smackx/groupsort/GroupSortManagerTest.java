/*
 * Starts a stub server and the full client logged in as alice, then checks what
 * GroupSortManager.getSortGroupInfos returns. When the server answers, the result is a map from
 * group name to order, with the two sample groups at 1 and 2. When the server handler swallows the
 * request unanswered, the result is null, and the test then checks that the request's packet
 * collector is released.
 */
package cn.talvoria.smackx.groupsort;

import static org.jivesoftware.HostTests.collectors;
import static org.jivesoftware.HostTests.waitFor;
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.dom4j.Element;
import org.jivesoftware.Spark;
import org.jivesoftware.spark.SparkManager;
import org.junit.Test;

import stubs.server.GroupSort;
import stubs.server.Main;
import stubs.server.Session;

public class GroupSortManagerTest {
    @Test
    public void groupOrderFromTheServerAndNullWithoutAnswer() throws Exception {
        Main server = Main.start(new File("stubs/server/data.xml"), 0);
        // A fresh temporary netcall.home keeps the client's per-user files apart from other runs.
        System.setProperty("netcall.home", Files.createTempDirectory("netcall").toString());
        Spark.start("alice", "alice", "127.0.0.1", Integer.toString(server.getXmppPort()));
        GroupSortManager manager = new GroupSortManager(SparkManager.getConnection());
        // The collector count is recorded before any request so that leaks can be compared against
        // it later.
        final int before = collectors(SparkManager.getConnection());

        Map<String, Integer> expected = new LinkedHashMap<String, Integer>();
        expected.put("同事", 1);
        expected.put("朋友", 2);
        assertEquals(expected, manager.getSortGroupInfos());

        // Returning true marks the stanza as handled without sending a reply, so the next request
        // times out.
        server.handlers.put(GroupSort.SERVICE, new Main.Handler() {
            public boolean handle(Session from, Element stanza) {
                return true;
            }
        });
        assertNull(manager.getSortGroupInfos());
        // The count may fall back only after the timeout, so waitFor polls for up to 10 s on the
        // EDT.
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return collectors(SparkManager.getConnection()) <= before;
            }
        });
    }
}
