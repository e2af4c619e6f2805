// Stands in for the maker's XMPP server: one client connection (stream, SASL PLAIN, resource binding).
package stubs.server;

import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.util.Base64;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.QName;
import org.xmlpull.mxp1.MXParser;
import org.xmlpull.v1.XmlPullParser;

/** A client connection, read on its own thread. */
public class Session implements Runnable {
    private static final String SASL = "urn:ietf:params:xml:ns:xmpp-sasl";
    private static final String BIND = "urn:ietf:params:xml:ns:xmpp-bind";
    private final Main main;
    private final Socket socket;
    private Writer out;
    private volatile boolean closed;
    /** The user name after authentication. */
    String user;
    /** The full JID after resource binding. */
    String jid;
    /** The last available presence, null while unavailable. */
    Element presence;

    Session(Main main, Socket socket) {
        this.main = main;
        this.socket = socket;
    }

    public void run() {
        try {
            out = new OutputStreamWriter(socket.getOutputStream(), "UTF-8");
            XmlPullParser p = new MXParser();
            p.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            p.setInput(new InputStreamReader(socket.getInputStream(), "UTF-8"));
            int depth = 0;
            for (int ev = p.getEventType(); ev != XmlPullParser.END_DOCUMENT; ev = p.next()) {
                if (ev == XmlPullParser.START_TAG && "stream".equals(p.getName())) {
                    // after SASL the client opens a new stream inside the old one
                    depth = p.getDepth();
                    open();
                } else if (ev == XmlPullParser.START_TAG && p.getDepth() == depth + 1) {
                    stanza(read(p));
                } else if (ev == XmlPullParser.END_TAG && "stream".equals(p.getName())) {
                    break;
                }
            }
        } catch (Exception e) {
            if (!closed) {
                System.err.println("XMPP connection " + jid + " ended: " + e);
            }
        } finally {
            close();
        }
    }

    private static Element read(XmlPullParser p) throws Exception {
        String prefix = p.getPrefix() == null ? "" : p.getPrefix();
        Element e = DocumentHelper.createElement(QName.get(p.getName(), Namespace.get(prefix, p.getNamespace())));
        for (int i = 0; i < p.getAttributeCount(); i++) {
            e.addAttribute(p.getAttributeName(i), p.getAttributeValue(i));
        }
        while (true) {
            int ev = p.next();
            if (ev == XmlPullParser.START_TAG) {
                e.add(read(p));
            } else if (ev == XmlPullParser.TEXT) {
                e.addText(p.getText());
            } else if (ev == XmlPullParser.END_TAG) {
                return e;
            }
        }
    }

    private void open() {
        String features = user == null
                ? "<mechanisms xmlns='" + SASL + "'><mechanism>PLAIN</mechanism></mechanisms>"
                : "<bind xmlns='" + BIND + "'/><session xmlns='urn:ietf:params:xml:ns:xmpp-session'/>";
        send("<?xml version='1.0' encoding='UTF-8'?><stream:stream xmlns='jabber:client'"
                + " xmlns:stream='http://etherx.jabber.org/streams' from='" + Main.DOMAIN + "' id='"
                + Integer.toHexString(hashCode()) + "' version='1.0'><stream:features>" + features
                + "</stream:features>");
    }

    private void stanza(Element st) {
        if (user == null) {
            if ("auth".equals(st.getName())) {
                // PLAIN: authzid NUL authcid NUL password
                String[] plain = new String(Base64.getDecoder().decode(st.getTextTrim()), java.nio.charset.StandardCharsets.UTF_8)
                        .split("\u0000", -1);
                Element u = plain.length == 3 ? main.users.get(plain[1]) : null;
                if (u != null && plain[2].equals(u.attributeValue("password"))) {
                    user = plain[1];
                    send("<success xmlns='" + SASL + "'/>");
                } else {
                    send("<failure xmlns='" + SASL + "'><not-authorized/></failure>");
                }
            }
        } else if (jid == null) {
            Element bind = st.element("bind");
            if (bind != null) {
                String resource = bind.elementTextTrim("resource");
                jid = user + "@" + Main.DOMAIN + "/" + (resource == null || resource.length() == 0 ? "res" : resource);
                Element r = Main.result(st);
                r.addElement("bind", BIND).addElement("jid").setText(jid);
                send(r);
                main.bound(this);
            }
        } else {
            st.addAttribute("from", jid);
            main.route(this, st);
        }
    }

    /** Sends a stanza to the client. */
    public void send(Element st) {
        send(st.asXML());
    }

    synchronized void send(String xml) {
        try {
            out.write(xml);
            out.flush();
        } catch (Exception e) {
            try {
                socket.close();
            } catch (Exception e2) {
                // the reading thread ends the session
            }
        }
    }

    void close() {
        if (closed) {
            return;
        }
        closed = true;
        try {
            socket.close();
        } catch (Exception e) {
            // closed already
        }
        main.closed(this);
    }
}
