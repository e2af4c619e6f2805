// Stands in for the maker's group chat service (XEP-0045) at chinagroup.<domain>.
package stubs.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.jivesoftware.smack.util.StringUtils;

/** Group rooms from the data file's room elements; members-only rooms listed to their members. */
public class Muc implements Main.Handler {
    public static final String SERVICE = "chinagroup." + Main.DOMAIN;
    static final String MUC = "http://jabber.org/protocol/muc";
    private static final String[] AFFILIATIONS = {"owner", "admin", "member", "outcast"};
    private static final String[] CONFIG = {"roomname", "persistentroom", "roomowners", "membersonly", "allowinvites"};
    private static final int HISTORY = 20;

    /** A room; affiliations map bare JIDs to owner, admin, member or outcast. */
    public static class Room {
        public String jid, name, grade = "normal", password;
        public int maxUsers = 100;
        boolean persistent = true, membersOnly = true, allowInvites;
        public final Map<String, String> affiliations = new LinkedHashMap<String, String>();
        final Map<String, Occupant> occupants = new LinkedHashMap<String, Occupant>();
        final List<Element> history = new ArrayList<Element>();
        final List<Date> historyDates = new ArrayList<Date>();

        boolean is(String bare, String affiliation) {
            return affiliation.equals(affiliations.get(bare));
        }
    }

    static class Occupant {
        String jid, nick;
        Element presence;
    }

    private final Main main;
    /** Rooms by their lower-case bare JID. */
    public final Map<String, Room> rooms = new LinkedHashMap<String, Room>();

    Muc(Main main) {
        this.main = main;
        for (Element e : main.data.elements("room")) {
            Room r = new Room();
            r.jid = e.attributeValue("jid").toLowerCase();
            r.name = e.attributeValue("name");
            r.grade = e.attributeValue("grade", r.grade);
            r.maxUsers = Integer.parseInt(e.attributeValue("maxusers", "100"));
            r.password = e.attributeValue("password");
            for (String a : AFFILIATIONS) {
                for (String u : e.attributeValue(a + "s", "").trim().split("\\s+")) {
                    if (u.length() > 0) {
                        r.affiliations.put(u.contains("@") ? u : u + "@" + Main.DOMAIN, a);
                    }
                }
            }
            rooms.put(r.jid, r);
        }
    }

    public boolean handle(Session from, Element st) {
        String to = st.attributeValue("to");
        Room room = rooms.get(StringUtils.parseBareAddress(to).toLowerCase());
        String bare = StringUtils.parseBareAddress(from.jid);
        String ns = st.elements().isEmpty() ? "" : ((Element) st.elements().get(0)).getNamespaceURI();
        boolean get = "get".equals(st.attributeValue("type"));
        if ("iq".equals(st.getName()) && !Main.isQuery(st)) {
            return false;
        }
        if (StringUtils.parseName(to).length() == 0) {
            return get && Main.DISCO_ITEMS.equals(ns) && rooms(from, st, bare);
        }
        if ("presence".equals(st.getName())) {
            presence(from, st, room, bare, StringUtils.parseResource(to));
            return true;
        }
        if (room == null) {
            if (!"message".equals(st.getName()) && !Main.isQuery(st)) {
                return false;
            }
            from.send(Main.error(st, 404));
        } else if ("message".equals(st.getName())) {
            Occupant o = room.occupants.get(from.jid);
            // Only groupchat messages from occupants pass, so a private chat message to room/nick
            // gets a 406 here, although XEP-0045 lets occupants send those through the room.
            if (o == null || !"groupchat".equals(st.attributeValue("type"))) {
                from.send(Main.error(st, 406));
                return true;
            }
            st.addAttribute("from", room.jid + "/" + o.nick);
            Element old = st.createCopy();
            old.addElement("x", "jabber:x:delay").addAttribute("from", room.jid).addAttribute("stamp", Main.utc(new Date()));
            room.history.add(old);
            room.historyDates.add(new Date());
            if (room.history.size() > HISTORY) {
                room.history.remove(0);
                room.historyDates.remove(0);
            }
            for (Occupant x : room.occupants.values()) {
                main.send(x.jid, st);
            }
        } else if (get && Main.DISCO_INFO.equals(ns)) {
            info(from, st, room, bare);
        } else if ((MUC + "#owner").equals(ns) || (MUC + "#admin").equals(ns)) {
            return admin(from, st, room, bare);
        } else {
            return false;
        }
        return true;
    }

    /** disco#items of the service: the rooms the asker belongs to. */
    private boolean rooms(Session from, Element st, String bare) {
        Element q = Main.result(st).addElement("query", Main.DISCO_ITEMS);
        for (Room r : rooms.values()) {
            if (r.affiliations.containsKey(bare) && !r.is(bare, "outcast")) {
                q.addElement("item").addAttribute("jid", r.jid).addAttribute("name", r.name);
            }
        }
        from.send(q.getParent());
        return true;
    }

    private void info(Session from, Element st, Room room, String bare) {
        Element q = Main.result(st).addElement("query", Main.DISCO_INFO);
        String node = st.element("query").attributeValue("node");
        if ("x-roomuser-item".equals(node)) {
            // the asker's reserved nickname
            q.addAttribute("node", node);
            q.addElement("identity").addAttribute("category", "conference").addAttribute("type", "text")
                    .addAttribute("name", main.users.get(from.user).attributeValue("nickname"));
            from.send(q.getParent());
            return;
        }
        q.addElement("identity").addAttribute("category", "conference").addAttribute("type", "text")
                .addAttribute("name", room.name);
        q.addElement("feature").addAttribute("var", MUC);
        q.addElement("feature").addAttribute("var", room.membersOnly ? "muc_membersonly" : "muc_open");
        q.addElement("feature").addAttribute("var", room.persistent ? "muc_persistent" : "muc_temporary");
        Element x = form(q, "result", MUC + "#roominfo");
        field(x, "muc#roominfo_occupants", null).addElement("value").setText("" + room.occupants.size());
        field(x, "muc#roominfo_roomgrade", null).addElement("value").setText(room.grade);
        field(x, "muc#roominfo_userofflinedate", null).addElement("value").setText(Main.utc(main.offlineDate(from.user)));
        field(x, "muc#roominfo_maxusers", null).addElement("value").setText("" + room.maxUsers);
        from.send(q.getParent());
    }

    private void presence(Session from, Element st, Room room, String bare, String nick) {
        Occupant o = room == null ? null : room.occupants.get(from.jid);
        if ("unavailable".equals(st.attributeValue("type"))) {
            if (o != null) {
                leave(room, o, null);
            }
            return;
        }
        if (st.attributeValue("type") != null) {
            return;
        }
        if (nick.length() == 0) {
            from.send(Main.error(st, 400));
            return;
        }
        if (o != null) {
            o.presence = st;
            for (Occupant x : room.occupants.values()) {
                main.send(x.jid, presence(room, o, x == o ? "110" : null));
            }
            return;
        }
        int status = 110;
        if (room == null) {
            if ("false".equals(main.users.get(from.user).attributeValue("maycreate"))) {
                from.send(Main.error(st, 405));
                return;
            }
            room = new Room();
            room.jid = StringUtils.parseBareAddress(st.attributeValue("to")).toLowerCase();
            room.name = StringUtils.parseName(room.jid);
            // A room made by a join is open at once, with status 201 and default settings, whereas
            // XEP-0045 keeps a new room locked until its owner configures it or accepts the
            // defaults.
            room.persistent = false;
            room.affiliations.put(bare, "owner");
            rooms.put(room.jid, room);
            status = 201;
        }
        Element x = st.element("x");
        String password = x == null ? null : x.elementText("password");
        int error = room.password != null && !room.password.equals(password) ? 401
                : room.is(bare, "outcast") ? 403
                : room.membersOnly && !room.affiliations.containsKey(bare) ? 407 : 0;
        for (Occupant other : room.occupants.values()) {
            if (other.nick.equals(nick)) {
                error = 409;
            }
        }
        if (error != 0) {
            from.send(Main.error(st, error));
            return;
        }
        o = new Occupant();
        o.jid = from.jid;
        o.nick = nick;
        o.presence = st;
        for (Occupant other : room.occupants.values()) {
            main.send(from.jid, presence(room, other, null));
        }
        room.occupants.put(from.jid, o);
        for (Occupant other : room.occupants.values()) {
            main.send(other.jid, presence(room, o, other == o ? "" + status : null));
        }
        // Of the history request, only since is read; maxstanzas, maxchars and seconds, which
        // XEP-0045 defines, are ignored.
        Element history = x == null ? null : x.element("history");
        Date since = new Date(0);
        if (history != null && history.attributeValue("since") != null) {
            try {
                SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                f.setTimeZone(TimeZone.getTimeZone("UTC"));
                since = f.parse(history.attributeValue("since"));
            } catch (Exception e) {
                // all the history
            }
        }
        for (int i = 0; i < room.history.size(); i++) {
            if (!room.historyDates.get(i).before(since)) {
                main.send(from.jid, room.history.get(i));
            }
        }
    }

    /** An occupant's presence as the room sends it, with its muc#user item and an optional status code. */
    private Element presence(Room room, Occupant o, String status) {
        Element p = o.presence.createCopy();
        for (Iterator<Element> it = p.elementIterator(); it.hasNext();) {
            if (it.next().getNamespaceURI().startsWith(MUC)) {
                it.remove();
            }
        }
        p.addAttribute("from", room.jid + "/" + o.nick);
        String bare = StringUtils.parseBareAddress(o.jid);
        String affiliation = room.affiliations.containsKey(bare) ? room.affiliations.get(bare) : "none";
        Element x = p.addElement("x", MUC + "#user");
        x.addElement("item").addAttribute("affiliation", affiliation).addAttribute("jid", o.jid)
                .addAttribute("role", "unavailable".equals(p.attributeValue("type")) ? "none"
                        : "owner".equals(affiliation) || "admin".equals(affiliation) ? "moderator" : "participant");
        if (status != null) {
            x.addElement("status").addAttribute("code", status);
        }
        return p;
    }

    /** Takes the occupant out, telling everyone there; destroy is the owner's destroy element or null. */
    private void leave(Room room, Occupant o, Element destroy) {
        o.presence = DocumentHelper.createElement("presence").addAttribute("type", "unavailable");
        for (Occupant x : room.occupants.values()) {
            Element p = presence(room, o, x == o ? "110" : null);
            if (destroy != null) {
                p.element("x").add(destroy.createCopy());
            }
            main.send(x.jid, p);
        }
        room.occupants.remove(o.jid);
        if (room.occupants.isEmpty() && !room.persistent) {
            rooms.remove(room.jid);
        }
    }

    /** Takes a closed or unavailable session out of every room. */
    void leaveAll(Session s) {
        for (Room r : new ArrayList<Room>(rooms.values())) {
            Occupant o = r.occupants.get(s.jid);
            if (o != null) {
                leave(r, o, null);
            }
        }
    }

    /** muc#owner and muc#admin: affiliation lists, affiliation changes, configuration, destroy. */
    private boolean admin(Session from, Element st, Room room, String bare) {
        Element query = st.element("query");
        Element item = query.element("item");
        boolean owner = room.is(bare, "owner");
        if ("get".equals(st.attributeValue("type"))) {
            if (item == null && !owner) {
                from.send(Main.error(st, 403));
            } else if (item == null) {
                Element x = form(Main.result(st).addElement("query", query.getNamespaceURI()), "form",
                        MUC + "#roomconfig");
                String[] types = {"text-single", "boolean", "jid-multi", "boolean", "boolean"};
                String[] values = {room.name, bit(room.persistent), null, bit(room.membersOnly), bit(room.allowInvites)};
                for (int i = 0; i < CONFIG.length; i++) {
                    Element f = field(x, "muc#roomconfig_" + CONFIG[i], types[i]);
                    if (values[i] != null) {
                        f.addElement("value").setText(values[i]);
                    }
                    for (Map.Entry<String, String> a : room.affiliations.entrySet()) {
                        if (i == 2 && "owner".equals(a.getValue())) {
                            f.addElement("value").setText(a.getKey());
                        }
                    }
                }
                from.send(x.getParent().getParent());
            } else {
                Element q = Main.result(st).addElement("query", query.getNamespaceURI());
                for (Map.Entry<String, String> a : room.affiliations.entrySet()) {
                    if (a.getValue().equals(item.attributeValue("affiliation"))) {
                        q.addElement("item").addAttribute("affiliation", a.getValue()).addAttribute("jid", a.getKey());
                    }
                }
                from.send(q.getParent());
            }
            return true;
        }
        Element x = query.element("x");
        Element destroy = query.element("destroy");
        if (item != null) {
            for (Element i : query.elements("item")) {
                // An item with no affiliation, as XEP-0045 uses for role changes such as kicking
                // or granting voice, makes the whole request unhandled, so Main answers it with a
                // 501.
                if (i.attributeValue("affiliation") == null) {
                    return false;
                }
                String jid = StringUtils.parseBareAddress(i.attributeValue("jid", ""));
                // Admins pass this check for any affiliation, including owner and admin, which
                // XEP-0045 leaves to owners.
                if (!owner && !room.is(bare, "admin") && !(jid.equals(bare) && "none".equals(i.attributeValue("affiliation")))) {
                    from.send(Main.error(st, 403));
                    return true;
                }
            }
            for (Element i : query.elements("item")) {
                String jid = StringUtils.parseBareAddress(i.attributeValue("jid"));
                if ("none".equals(i.attributeValue("affiliation"))) {
                    room.affiliations.remove(jid);
                } else {
                    // Making a user an outcast changes only the map here, and an occupant already
                    // in the room stays. XEP-0045 removes a banned occupant and tells the room.
                    room.affiliations.put(jid, i.attributeValue("affiliation"));
                }
            }
        } else if (!owner) {
            from.send(Main.error(st, 403));
            return true;
        } else if (x != null && "submit".equals(x.attributeValue("type"))) {
            configure(room, x);
        } else if (destroy != null) {
            Element d = DocumentHelper.createElement(org.dom4j.QName.get("destroy", MUC + "#user"));
            d.addAttribute("jid", destroy.attributeValue("jid"));
            d.addElement("reason").setText(destroy.elementText("reason") == null ? "" : destroy.elementText("reason"));
            for (Occupant o : new ArrayList<Occupant>(room.occupants.values())) {
                leave(room, o, d);
            }
            rooms.remove(room.jid);
        } else if (x == null) {
            return false;
        }
        from.send(Main.result(st));
        return true;
    }

    private void configure(Room room, Element x) {
        for (Element f : x.elements("field")) {
            List<Element> values = f.elements("value");
            if (values.isEmpty()) {
                continue;
            }
            String var = f.attributeValue("var", "");
            String v = values.get(0).getText();
            boolean on = "1".equals(v) || "true".equals(v);
            if (var.equals("muc#roomconfig_roomname")) {
                room.name = v;
            } else if (var.equals("muc#roomconfig_persistentroom")) {
                room.persistent = on;
            } else if (var.equals("muc#roomconfig_membersonly")) {
                room.membersOnly = on;
            } else if (var.equals("muc#roomconfig_allowinvites")) {
                room.allowInvites = on;
            } else if (var.equals("muc#roomconfig_roomowners")) {
                for (Map.Entry<String, String> a : room.affiliations.entrySet()) {
                    if ("owner".equals(a.getValue())) {
                        a.setValue("member");
                    }
                }
                for (Element value : values) {
                    room.affiliations.put(value.getText(), "owner");
                }
            }
        }
    }

    private static Element form(Element parent, String type, String formType) {
        Element x = parent.addElement("x", "jabber:x:data").addAttribute("type", type);
        field(x, "FORM_TYPE", "hidden").addElement("value").setText(formType);
        return x;
    }

    private static Element field(Element x, String var, String type) {
        Element f = x.addElement("field").addAttribute("var", var);
        return type == null ? f : f.addAttribute("type", type);
    }

    private static String bit(boolean b) {
        return b ? "1" : "0";
    }
}
