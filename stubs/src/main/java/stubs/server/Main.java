// Stands in for the maker's XMPP server: XMPP core (roster, presence, routing, disco, vCard) and its services.
package stubs.server;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.jivesoftware.smack.util.StringUtils;

import com.sun.net.httpserver.HttpServer;

/**
 * The server: loads the data file, accepts XMPP connections on 127.0.0.1 and routes their stanzas.
 * Stanzas run one at a time under this object's lock.
 */
public class Main {
    public static final String DOMAIN = "localhost";
    static final String DISCO_INFO = "http://jabber.org/protocol/disco#info";
    static final String DISCO_ITEMS = "http://jabber.org/protocol/disco#items";

    /** A service: gets the stanzas sent to its address, or the IQs of its namespace. */
    public interface Handler {
        /** Returns false for a stanza it does not handle; an IQ get or set then gets an error reply. */
        boolean handle(Session from, Element stanza);
    }

    /** Services by address (e.g. chinagroup.localhost) or by IQ namespace; a namespace is looked up first. */
    public final Map<String, Handler> handlers = new HashMap<String, Handler>();
    /** The data file's root element. */
    public final Element data;
    /** The user elements of the data file by user name. */
    public final Map<String, Element> users = new LinkedHashMap<String, Element>();
    /** Services told of each user's first available presence, e.g. to push what waits for the user. */
    public final List<Handler> online = new ArrayList<Handler>();
    final Map<String, Session> sessions = new LinkedHashMap<String, Session>();
    final Map<String, Date> offline = new HashMap<String, Date>();
    final Date started = new Date();
    final Muc muc;
    /** The specialist service. */
    public final Specialists specialists;
    private final ServerSocket server;
    private HttpServer http;

    private Main(Element data, ServerSocket server) {
        this.data = data;
        this.server = server;
        for (Element u : data.elements("user")) {
            users.put(u.attributeValue("name"), u);
        }
        handlers.put(DOMAIN, new Handler() {
            public boolean handle(Session from, Element st) {
                return serve(from, st);
            }
        });
        muc = new Muc(this);
        handlers.put(Muc.SERVICE, muc);
        handlers.put(OfflineProxy.SERVICE, new OfflineProxy(this));
        handlers.put(GroupSort.SERVICE, new GroupSort(this));
        specialists = new Specialists(this);
        handlers.put(Specialists.SERVICE, specialists);
        handlers.put(Specialists.SEARCH, specialists);
        handlers.put("ng:iq:authadmin", new AuthAdmin(this));
        handlers.put("ng:iq:roomupgrade", new RoomUpgrades(this));
        GroupSearch search = new GroupSearch(this);
        handlers.put("ng:iq:searchchinagroup", search);
        handlers.put("ng:iq:groupapply", search);
        handlers.put(GroupFileStore.NAMESPACE, new GroupFileStore());
        new Experts(this);
    }

    /** Starts the server on 127.0.0.1 without the HTTP service; port 0 takes a free port. */
    public static Main start(File dataFile, int xmppPort) throws Exception {
        return start(dataFile, xmppPort, -1);
    }

    /** Starts the server on 127.0.0.1, with the HTTP service unless httpPort is -1; port 0 takes a free port. */
    public static Main start(File dataFile, int xmppPort, int httpPort) throws Exception {
        final Main main = new Main(new SAXReader().read(dataFile).getRootElement(),
                new ServerSocket(xmppPort, 50, InetAddress.getByName("127.0.0.1")));
        new Thread("xmpp-accept") {
            public void run() {
                try {
                    while (true) {
                        Socket s = main.server.accept();
                        Thread t = new Thread(new Session(main, s), "xmpp-" + s.getPort());
                        t.setDaemon(true);
                        t.start();
                    }
                } catch (Exception e) {
                    // the server socket was closed by stop()
                }
            }
        }.start();
        if (httpPort != -1) {
            main.http = Http.start(main, httpPort);
        }
        return main;
    }

    /** Arguments: [data file [XMPP port [HTTP port]]]; defaults stubs/server/data.xml, 5222 and 9090. */
    public static void main(String[] args) throws Exception {
        File file = new File(args.length > 0 ? args[0] : "stubs/server/data.xml");
        Main main = start(file, args.length > 1 ? Integer.parseInt(args[1]) : 5222,
                args.length > 2 ? Integer.parseInt(args[2]) : 9090);
        System.out.println("XMPP server for " + DOMAIN + " on 127.0.0.1:" + main.getXmppPort() + ", HTTP on port "
                + main.http.getAddress().getPort() + ", data " + file);
    }

    public int getXmppPort() {
        return server.getLocalPort();
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
        }
        try {
            server.close();
        } catch (Exception e) {
            // already closed
        }
        List<Session> all;
        synchronized (this) {
            all = new ArrayList<Session>(sessions.values());
        }
        for (Session s : all) {
            s.close();
        }
    }

    synchronized void bound(Session s) {
        Session old = sessions.put(s.jid, s);
        if (old != null) {
            old.close();
        }
        specialists.bound(s);
    }

    synchronized void closed(Session s) {
        if (s.jid == null || sessions.get(s.jid) != s) {
            return;
        }
        sessions.remove(s.jid);
        offline.put(s.user, new Date());
        if (s.presence != null) {
            Element p = DocumentHelper.createElement("presence");
            p.addAttribute("type", "unavailable");
            p.addAttribute("from", s.jid);
            presence(s, p);
        }
        muc.leaveAll(s);
        specialists.left(s.jid);
        specialists.refresh();
    }

    /** Routes a stanza from a bound session; its from is already the session's full JID. */
    synchronized void route(Session from, Element st) {
        String to = st.attributeValue("to", "");
        String kind = st.getName();
        if (to.length() == 0) {
            if ("presence".equals(kind)) {
                presence(from, st);
            } else {
                service(from, st, DOMAIN);
            }
            return;
        }
        String node = StringUtils.parseName(to);
        if (node.length() == 0 || !DOMAIN.equals(StringUtils.parseServer(to))) {
            service(from, st, StringUtils.parseServer(to));
            return;
        }
        String resource = StringUtils.parseResource(to);
        if (isQuery(st) && resource.length() == 0 && st.element("vCard") != null) {
            from.send(vCard(st, node));
            return;
        }
        List<Session> targets = new ArrayList<Session>();
        for (Session s : sessions.values()) {
            if (s.user.equals(node) && (resource.length() == 0 || s.jid.equals(to))) {
                targets.add(s);
            }
        }
        if (targets.isEmpty() && isQuery(st)) {
            from.send(error(st, 503));
        }
        for (Session s : targets) {
            s.send(st);
            if ("iq".equals(kind)) {
                break;
            }
        }
    }

    private void service(Session from, Element st, String address) {
        Element child = isQuery(st) && !st.elements().isEmpty() ? (Element) st.elements().get(0) : null;
        Handler h = child == null ? null : handlers.get(child.getNamespaceURI());
        if (h != null && h.handle(from, st)) {
            return;
        }
        h = handlers.get(address);
        if ((h == null || !h.handle(from, st)) && isQuery(st)) {
            from.send(error(st, 501));
        }
    }

    /** IQs to the domain itself. */
    private boolean serve(Session from, Element st) {
        if (!isQuery(st) || st.elements().isEmpty()) {
            return false;
        }
        String ns = ((Element) st.elements().get(0)).getNamespaceURI();
        boolean get = "get".equals(st.attributeValue("type"));
        if ("urn:ietf:params:xml:ns:xmpp-session".equals(ns)) {
            from.send(result(st));
        } else if (get && "jabber:iq:roster".equals(ns)) {
            Element q = result(st).addElement("query", ns);
            for (Element item : users.get(from.user).elements("item")) {
                Element i = q.addElement("item").addAttribute("jid", item.attributeValue("jid"))
                        .addAttribute("name", item.attributeValue("name")).addAttribute("subscription", "both");
                for (Element g : item.elements("group")) {
                    i.addElement("group").setText(g.getText());
                }
            }
            from.send(q.getParent());
        } else if (get && "vcard-temp".equals(ns)) {
            from.send(vCard(st, from.user));
        } else if (get && DISCO_INFO.equals(ns)) {
            Element q = result(st).addElement("query", ns);
            q.addElement("identity").addAttribute("category", "server").addAttribute("type", "im")
                    .addAttribute("name", DOMAIN);
            q.addElement("feature").addAttribute("var", DISCO_INFO);
            q.addElement("feature").addAttribute("var", DISCO_ITEMS);
            from.send(q.getParent());
        } else if (get && DISCO_ITEMS.equals(ns)) {
            Element q = result(st).addElement("query", ns);
            for (String key : handlers.keySet()) {
                if (key.endsWith("." + DOMAIN)) {
                    q.addElement("item").addAttribute("jid", key);
                }
            }
            from.send(q.getParent());
        } else {
            return false;
        }
        return true;
    }

    private Element vCard(Element st, String user) {
        Element u = users.get(user);
        if (u == null) {
            return error(st, 404);
        }
        Element v = result(st).addElement("vCard", "vcard-temp");
        v.addElement("FN").setText(u.attributeValue("truename", ""));
        v.addElement("NICKNAME").setText(u.attributeValue("nickname", ""));
        return v.getParent();
    }

    /** Presence without an address: to the sessions of the roster contacts; the first one also probes them. */
    private void presence(Session from, Element st) {
        boolean available = st.attributeValue("type") == null;
        boolean first = available && from.presence == null;
        from.presence = available ? st : null;
        Set<String> contacts = new HashSet<String>();
        for (Element item : users.get(from.user).elements("item")) {
            contacts.add(item.attributeValue("jid"));
        }
        for (Session s : new ArrayList<Session>(sessions.values())) {
            if (s.presence != null && contacts.contains(s.user + "@" + DOMAIN)) {
                st.addAttribute("to", s.jid);
                s.send(st);
                if (first) {
                    s.presence.addAttribute("to", from.jid);
                    from.send(s.presence);
                }
            }
        }
        if (first) {
            for (Handler h : online) {
                h.handle(from, st);
            }
        }
        if (!available) {
            muc.leaveAll(from);
        }
    }

    /** The user's last offline time, or the server's start. */
    Date offlineDate(String user) {
        return offline.containsKey(user) ? offline.get(user) : started;
    }

    /** A time as yyyyMMdd'T'HH:mm:ss in UTC. */
    static String utc(Date d) {
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd'T'HH:mm:ss");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(d);
    }

    /** Sends a stanza to a session by full JID, if it is connected. */
    public void send(String to, Element st) {
        Session s = sessions.get(to);
        if (s != null) {
            st.addAttribute("to", to);
            s.send(st);
        }
    }

    public static boolean isQuery(Element st) {
        String type = st.attributeValue("type");
        return "iq".equals(st.getName()) && ("get".equals(type) || "set".equals(type));
    }

    /** An empty IQ result to the request. */
    public static Element result(Element iq) {
        Element r = DocumentHelper.createElement("iq");
        r.addAttribute("type", "result");
        r.addAttribute("id", iq.attributeValue("id"));
        r.addAttribute("from", iq.attributeValue("to"));
        r.addAttribute("to", iq.attributeValue("from"));
        return r;
    }

    private static final String[] ERRORS = {"400 modify bad-request", "401 auth not-authorized",
            "403 auth forbidden", "404 cancel item-not-found", "405 cancel not-allowed", "406 modify not-acceptable",
            "407 auth registration-required", "409 cancel conflict", "501 cancel feature-not-implemented",
            "503 cancel service-unavailable"};

    /** The stanza sent back as an error with the legacy code, keeping its child elements. */
    public static Element error(Element st, int code) {
        Element r = st.createCopy();
        String to = r.attributeValue("to");
        r.addAttribute("to", r.attributeValue("from"));
        r.addAttribute("from", to);
        r.addAttribute("type", "error");
        for (String e : ERRORS) {
            String[] p = e.split(" ");
            if (p[0].equals(String.valueOf(code))) {
                Element err = r.addElement("error").addAttribute("code", p[0]).addAttribute("type", p[1]);
                err.addElement(p[2], "urn:ietf:params:xml:ns:xmpp-stanzas");
            }
        }
        return r;
    }
}
