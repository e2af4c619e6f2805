package cn.talvoria.smackx.offlinefiletransfer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.jivesoftware.HostTests;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.junit.Test;

public class FileTransferPermissionManagerTest {

    @Test
    public void theProxyAllowsTheGroupsOfItsData() throws Exception {
        String port = HostTests.startServer();
        ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1", Integer.parseInt(port), "localhost");
        config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        XMPPConnection conn = new XMPPConnection(config);
        conn.connect();
        conn.login("alice", "alice", "netcall");
        assertTrue(FileTransferPermissionManager.getPermission(conn, "team1"));
        assertFalse(FileTransferPermissionManager.getPermission(conn, "se"));
        conn.disconnect();
    }
}
