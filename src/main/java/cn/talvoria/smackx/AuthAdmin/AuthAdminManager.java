/*
 * Asks the XMPP server whether a given user is an administrator by sending an IQ get and waiting
 * for the reply with the same packet ID. One shared manager holds the connection. A static block
 * registers the parser that turns replies into AuthAdminPacket objects.
 */
package cn.talvoria.smackx.AuthAdmin;

import cn.talvoria.smackx.packet.AuthAdminPacket;
import cn.talvoria.smackx.provider.AuthAdminProvider;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.ProviderManager;

public class AuthAdminManager {

    private Connection connection;

    private static AuthAdminManager instance;

    private AuthAdminManager(Connection conn) {
    	this.connection = conn;
    }

    /**
     * Lazily creates the one shared manager. The connection given on the first call is kept, and
     * later calls return that same instance whatever connection they pass.
     */
    public synchronized static AuthAdminManager getInstance(Connection conn) {
	    if (instance == null) {
	        instance = new AuthAdminManager(conn);
	    }
    	return instance;
    }
    public boolean authAdmin(String username) throws XMPPException {
        boolean isAdmin = false;
        AuthAdminPacket authPacket = new AuthAdminPacket();
        authPacket.setTo(connection.getServiceName());
        authPacket.setType(IQ.Type.GET);
        authPacket.setUsername(username);
        // The collector is filtered on this request's packet ID and created before sending. A
        // reply that comes back at once is still caught, and unrelated packets are ignored.
        PacketCollector collector = connection.createPacketCollector(new PacketIDFilter(authPacket.getPacketID()));
        connection.sendPacket(authPacket);
        // Waits up to 5000 ms, and null means the wait ran out. The collector is cancelled right
        // after, so it stops queuing packets whether or not a reply came.
        AuthAdminPacket response = (AuthAdminPacket) collector.nextResult(5000);
        collector.cancel();
        if (response == null) {
        	throw new XMPPException("No response from the server.");
        }
        else {
        	// An error-type reply becomes an XMPPException carrying the server's error instead of
        	// a false answer.
        	if(response.getType() == IQ.Type.ERROR)
        		throw new XMPPException(response.getError());
        	isAdmin= response.isAdmin();
        }
        return isAdmin;
    }
    static {
		// Runs when the class loads, before any request can be sent. It makes query elements in
		// ng:iq:authadmin parse as AuthAdminPacket, so the cast on the reply holds.
		ProviderManager.getInstance().addIQProvider("query", "ng:iq:authadmin", new AuthAdminProvider());
	}
}
