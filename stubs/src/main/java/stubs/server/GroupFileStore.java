// Stands in for the maker's group file store: an in-memory MongoDB (mongo-java-server) on 127.0.0.1, and the
// serverinfo service at chinagroup.<domain> that hands out its address.
package stubs.server;

import cn.talvoria.smackx.packet.GroupFileServerInfoPacket;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/** Answers the serverinfo IQ (ng:iq:groupfile) with the store's address, database and an empty user and password. */
public class GroupFileStore implements Main.Handler {
    public static final String NAMESPACE = "ng:iq:groupfile";
    private final int port;

    /** Starts the store on the port of the system property stubs.mongo.port, or on a free port. */
    GroupFileStore() {
        MongoServer server = new MongoServer(new MemoryBackend());
        server.bind("127.0.0.1", Integer.getInteger("stubs.mongo.port", 0));
        port = server.getLocalAddress().getPort();
    }

    public boolean handle(Session from, Element st) {
        if (!Main.isQuery(st) || !Muc.SERVICE.equals(st.attributeValue("to"))) {
            return false;
        }
        GroupFileServerInfoPacket info = new GroupFileServerInfoPacket();
        info.setIp("127.0.0.1");
        info.setPort(String.valueOf(port));
        info.setDatabase("groupfile");
        info.setUserName("");
        info.setPassword("");
        try {
            Element reply = Main.result(st);
            reply.add(DocumentHelper.parseText(info.getChildElementXML()).getRootElement().createCopy());
            from.send(reply);
        } catch (Exception e) {
            from.send(Main.error(st, 400));
        }
        return true;
    }
}
