/*
 * Checks that the file store queries the stub Mongo server without logging in when the user name
 * is empty, and turns a login with a name the store lacks into a MongoAuthException.
 */
package cn.talvoria.netcall.groupFile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import cn.talvoria.netcall.groupFile.impl.MongoAuthException;

import java.net.ServerSocket;

import org.jivesoftware.HostTests;
import org.junit.Test;

/** The store logs in only when a user name is given; a refused login is a MongoAuthException. */
public class RemoteFileHelperTest {
    @Test
    public void logsInOnlyWithAUserName() throws Exception {
        // Binding port 0 picks a free port, and closing it at once leaves that port for the stub.
        // The property is set before HostTests.startServer so the stub can use that port.
        ServerSocket free = new ServerSocket(0);
        int port = free.getLocalPort();
        free.close();
        System.setProperty("stubs.mongo.port", String.valueOf(port));
        HostTests.startServer();
        RemoteFileHelper store = RemoteFileHelper.getInstance();
        // An empty user name with an empty password means no login, so the query runs and finds no
        // files for team1.
        assertEquals(0, store.getFileInfos("127.0.0.1", port, "groupfile", "", new char[0], "team1@chinagroup.localhost").size());
        try {
            store.getFileInfos("127.0.0.1", port, "groupfile", "alice", "alice".toCharArray(), "team1@chinagroup.localhost");
            fail("the store has no users");
        } catch (MongoAuthException e) {
            // refused
        }
    }
}
