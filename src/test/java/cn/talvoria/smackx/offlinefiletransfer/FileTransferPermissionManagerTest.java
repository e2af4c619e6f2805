/*
 * Logs alice in and checks that the permission query allows the group "team1" and refuses "se"
 * according to the server's sample data.
 */
package cn.talvoria.smackx.offlinefiletransfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.jivesoftware.HostTests;
import org.jivesoftware.smack.XMPPConnection;
import org.junit.Test;

public class FileTransferPermissionManagerTest {

    @Test
    public void theProxyAllowsTheGroupsOfItsData() throws Exception {
        XMPPConnection conn = HostTests.login(Integer.parseInt(HostTests.startServer()), "alice", "netcall");
        // Neither query may leave a packet collector on the connection.
        int collectors = HostTests.collectors(conn);
        assertTrue(FileTransferPermissionManager.getPermission(conn, "team1"));
        assertFalse(FileTransferPermissionManager.getPermission(conn, "se"));
        assertEquals(collectors, HostTests.collectors(conn));
        conn.disconnect();
    }
}
