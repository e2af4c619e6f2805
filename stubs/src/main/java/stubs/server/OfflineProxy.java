// Stands in for the maker's offline-file proxy at proxy.localhost: the files waiting for a user (data file,
// <offlinefile>) are offered with OfflineProxyPacket when the user comes online and served on a loopback port
// (the client sends the file's dataString on a line, the proxy sends the file and closes); a rejection
// (FileTransferCancel) or a download drops the file. It also tells whether a group may send offline files
// (<offlinefilegroup>, FileTransferPermissionPacket).
package stubs.server;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import cn.talvoria.smackx.packet.FileTransferCancel;
import cn.talvoria.smackx.packet.FileTransferPermissionPacket;
import cn.talvoria.smackx.packet.OfflineProxyPacket;
import cn.talvoria.smackx.provider.FileTransferCancelProvider;
import cn.talvoria.smackx.provider.FileTransferPermissionProvider;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.mxp1.MXParser;
import org.xmlpull.v1.XmlPullParser;

public class OfflineProxy implements Main.Handler {
    public static final String SERVICE = "proxy." + Main.DOMAIN;
    private final Main main;
    /** The waiting files: the data file's elements, each given a dataString attribute. */
    private final List<Element> files = new ArrayList<Element>();
    private final ServerSocket server;

    OfflineProxy(Main main) {
        this.main = main;
        for (Element f : main.data.elements("offlinefile")) {
            files.add(f.createCopy().addAttribute("dataString", UUID.randomUUID().toString()));
        }
        try {
            server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        Thread t = new Thread("offline-proxy") {
            public void run() {
                while (true) {
                    try {
                        download(server.accept());
                    } catch (Exception e) {
                        System.err.println("offline file download: " + e);
                    }
                }
            }
        };
        t.setDaemon(true);
        t.start();
        main.online.add(this);
    }

    public boolean handle(Session from, Element st) {
        if ("presence".equals(st.getName())) {
            offer(from);
            return true;
        }
        if (!Main.isQuery(st) || st.elements().isEmpty()) {
            return false;
        }
        String ns = ((Element) st.elements().get(0)).getNamespaceURI();
        try {
            if (FileTransferCancel.NAMESPACE.equals(ns)) {
                FileTransferCancel cancel = (FileTransferCancel) parse(new FileTransferCancelProvider(), st);
                remove(file(from.user, cancel.getDataString()));
                reply(from, st, cancel);
            } else if (FileTransferPermissionPacket.NAMESPACE.equals(ns)) {
                FileTransferPermissionPacket p = (FileTransferPermissionPacket) parse(new FileTransferPermissionProvider(), st);
                for (Element g : main.data.elements("offlinefilegroup")) {
                    if (g.attributeValue("name").equals(p.getGroupName())) {
                        p.setCanSend(true);
                    }
                }
                reply(from, st, p);
            } else {
                return false;
            }
        } catch (Exception e) {
            from.send(Main.error(st, 400));
        }
        return true;
    }

    /** Sends the user one packet listing the files waiting for them, if any. */
    private synchronized void offer(Session to) {
        OfflineProxyPacket p = new OfflineProxyPacket();
        p.setType(IQ.Type.SET);
        p.setFrom(SERVICE);
        p.setTo(to.jid);
        p.setHostInfo(new OfflineProxyPacket.HostInfo(SERVICE, "127.0.0.1", Integer.toString(server.getLocalPort())));
        for (Element f : files) {
            if (to.user.equals(f.attributeValue("to"))) {
                byte[] content = f.getText().getBytes(StandardCharsets.UTF_8);
                String md5;
                try {
                    md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(content)));
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
                p.addFileInfo(new OfflineProxyPacket.FileInfo(f.attributeValue("name"), Integer.toString(content.length),
                        f.attributeValue("desc"), f.attributeValue("from") + "@" + Main.DOMAIN, md5,
                        f.attributeValue("dataString")));
            }
        }
        if (!p.getList().isEmpty()) {
            to.send(p.toXML());
        }
    }

    /** Serves one download: the dataString on a line, then the file's bytes; the file is then dropped. */
    private void download(Socket s) throws Exception {
        try {
            String dataString = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8)).readLine();
            Element f = file(null, dataString);
            if (f != null) {
                s.getOutputStream().write(f.getText().getBytes(StandardCharsets.UTF_8));
                remove(f);
            }
        } finally {
            s.close();
        }
    }

    /** The waiting file with that dataString (for that recipient, unless null). */
    private synchronized Element file(String to, String dataString) {
        for (Element f : files) {
            if (f.attributeValue("dataString").equals(dataString) && (to == null || to.equals(f.attributeValue("to")))) {
                return f;
            }
        }
        return null;
    }

    private synchronized void remove(Element f) {
        files.remove(f);
    }

    /** Reads the request's element with the project's provider. */
    private static IQ parse(IQProvider provider, Element st) throws Exception {
        XmlPullParser p = new MXParser();
        p.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        p.setInput(new StringReader(((Element) st.elements().get(0)).asXML()));
        p.nextTag();
        return provider.parseIQ(p);
    }

    /** The result to the request, carrying the packet's element. */
    private static void reply(Session to, Element st, IQ packet) throws Exception {
        Element r = Main.result(st);
        r.add(DocumentHelper.parseText(packet.getChildElementXML()).getRootElement().createCopy());
        to.send(r);
    }
}
