// Stands in for the maker's specialist service (talvoriaAgentExpert.<domain>) and its search fields (talvoriaAgent.<domain>).
package stubs.server;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.mxp1.MXParser;
import org.xmlpull.v1.XmlPullParser;

import cn.talvoria.smackx.consultant.packet.SpecialistHideGroup;
import cn.talvoria.smackx.consultant.packet.SpecialistNotifyPacket;
import cn.talvoria.smackx.consultant.packet.SpecialistPollPacket;
import cn.talvoria.smackx.consultant.packet.SpecialistPresence;
import cn.talvoria.smackx.consultant.packet.SpecialistQueueSize;
import cn.talvoria.smackx.consultant.packet.SpecialistRosterPacket;
import cn.talvoria.smackx.consultant.packet.SpecialistSearch;
import cn.talvoria.smackx.consultant.packet.SpecialistVCard;
import cn.talvoria.smackx.consultant.provider.HideGroupProvider;
import cn.talvoria.smackx.consultant.provider.QueueSizeProvider;
import cn.talvoria.smackx.consultant.provider.SpecialistNotifyProvider;
import cn.talvoria.smackx.consultant.provider.SpecialistPollProvider;
import cn.talvoria.smackx.consultant.provider.SpecialistVCardProvider;
import cn.talvoria.smackx.specialist.packet.LeaveWordIQ;
import cn.talvoria.smackx.specialist.provider.LeaveWordProvider;

/**
 * The specialists of the data file: roster, presences, queues, consultations, ratings, hidden groups,
 * cards and leave-words. A specialist is online while its identity is logged in and its user is
 * connected. All state is guarded by the Main object's lock, under which every stanza is handled.
 */
public class Specialists implements Main.Handler {
    public static final String SERVICE = "talvoriaAgentExpert." + Main.DOMAIN;
    public static final String SEARCH = "talvoriaAgent." + Main.DOMAIN;

    /** A consultation: the asker whose turn it is, with the times (ms) of the turn, start and end (0: not yet). */
    public static class Consultation {
        public final String asker;
        public final String sessionId;
        public final long turn = System.currentTimeMillis();
        public long start;
        public long over;

        Consultation(String asker, String sessionId) {
            this.asker = asker;
            this.sessionId = sessionId;
        }
    }

    private final Main main;
    /** The specialist elements of the data file by spid. */
    public final Map<String, Element> specialists = new LinkedHashMap<String, Element>();
    /** The spids whose identity is logged in (see setLoggedIn). */
    public final Set<String> loggedIn = new HashSet<String>();
    /** Per spid, the full JIDs of the askers waiting, in order; the current asker is not among them. */
    public final Map<String, LinkedList<String>> queues = new HashMap<String, LinkedList<String>>();
    /** Per spid, the last consultation; it is active until its over time is set. */
    public final Map<String, Consultation> current = new HashMap<String, Consultation>();
    /** Per spid, every leave-word left for it (msgtype send, with fromuser, fromtruename and createdate). */
    public final Map<String, List<LeaveWordIQ>> leaveWords = new HashMap<String, List<LeaveWordIQ>>();
    /** The ratings received. */
    public final List<SpecialistPollPacket> polls = new ArrayList<SpecialistPollPacket>();
    /** Per bare user JID, the hidden groups of each group type. */
    private final Map<String, Map<String, Set<String>>> hidden = new HashMap<String, Map<String, Set<String>>>();
    private final Set<String> online = new HashSet<String>();
    /** The expert services, told of each turn and each consultation that ends. */
    Experts experts;
    private int sessionIds;

    Specialists(Main main) {
        this.main = main;
        for (Element s : main.data.elements("specialist")) {
            String spid = s.attributeValue("spid");
            specialists.put(spid, s);
            queues.put(spid, new LinkedList<String>());
            leaveWords.put(spid, new ArrayList<LeaveWordIQ>());
            if ("true".equals(s.attributeValue("login"))) {
                loggedIn.add(spid);
            }
        }
    }

    /** The specialist element by spid, null if unknown. */
    public Element specialist(String spid) {
        return spid == null ? null : specialists.get(spid);
    }

    /** The bare JID of the specialist's user. */
    public static String jid(Element specialist) {
        return specialist.attributeValue("user") + "@" + Main.DOMAIN;
    }

    public boolean isOnline(String spid) {
        return online.contains(spid);
    }

    /** Logs an identity in or out, pushing the presence change to every user. */
    public void setLoggedIn(String spid, boolean in) {
        if (in) {
            loggedIn.add(spid);
        } else {
            loggedIn.remove(spid);
        }
        refresh();
    }

    /** Pushes each specialist presence that changed to every session. */
    void refresh() {
        Set<String> connected = new HashSet<String>();
        for (Session s : main.sessions.values()) {
            connected.add(s.user);
        }
        for (Map.Entry<String, Element> e : specialists.entrySet()) {
            String spid = e.getKey();
            boolean now = loggedIn.contains(spid) && connected.contains(e.getValue().attributeValue("user"));
            if (now != online.contains(spid)) {
                if (now) {
                    online.add(spid);
                } else {
                    online.remove(spid);
                }
                push(null, presence(spid));
            }
        }
    }

    /** Called by Main when a session binds: the presence changes, then the online specialists (for a reconnect). */
    void bound(Session s) {
        refresh();
        for (String spid : online) {
            push(s.jid, presence(spid));
        }
    }

    /** Called by Main when a session ends: the asker leaves every queue and his consultations end. */
    void left(String jid) {
        for (String spid : specialists.keySet()) {
            Consultation c = current.get(spid);
            if (queues.get(spid).remove(jid)) {
                pushQueueSize(spid);
            } else if (c != null && c.asker.equals(jid)) {
                over(spid);
            }
        }
    }

    /** Pushes the roster items of these spids to every session, as remove for those no longer in specialists. */
    public void pushRoster(String... spids) {
        push(null, roster(Arrays.asList(spids)));
    }

    private SpecialistRosterPacket roster(Collection<String> spids) {
        SpecialistRosterPacket roster = new SpecialistRosterPacket();
        for (String spid : spids) {
            Element s = specialist(spid);
            SpecialistRosterPacket.Item item = s == null ? new SpecialistRosterPacket.Item(spid, "", "", "remove")
                    : new SpecialistRosterPacket.Item(spid, jid(s), s.attributeValue("truename"), null);
            if (s != null) {
                for (Element g : s.elements("group")) {
                    item.groups.add(g.getText());
                }
            }
            roster.addItem(item);
        }
        return roster;
    }

    /**
     * Gives the head of the queue his turn ("ready" push, text: the welcome attribute); null if none waits.
     * It replaces the current consultation: end an active one with over first.
     */
    public String nextAsker(String spid) {
        String asker = queues.get(spid).poll();
        if (asker != null) {
            current.put(spid, new Consultation(asker, spid + "-" + (++sessionIds)));
            SpecialistNotifyPacket ready = new SpecialistNotifyPacket();
            ready.setSpid(spid);
            ready.setSpjid(jid(specialist(spid)));
            ready.setStatus("ready");
            ready.setResult(specialist(spid).attributeValue("welcome", ""));
            push(asker, ready);
            pushQueueSize(spid);
            experts.changed(spid);
        }
        return asker;
    }

    /** Ends the active consultation and asks its asker for a rating; false if none is active. */
    public boolean over(String spid) {
        Consultation c = current.get(spid);
        if (c == null || c.over != 0) {
            return false;
        }
        c.over = System.currentTimeMillis();
        SpecialistPollPacket poll = new SpecialistPollPacket();
        poll.setSpid(spid);
        poll.setSpjid(jid(specialist(spid)));
        poll.setSessionId(c.sessionId);
        push(c.asker, poll);
        pushQueueSize(spid);
        experts.over(spid, c);
        return true;
    }

    /** Askers waiting plus the one in an active consultation. */
    private int size(String spid) {
        Consultation c = current.get(spid);
        return queues.get(spid).size() + (c != null && c.over == 0 ? 1 : 0);
    }

    public boolean handle(Session from, Element st) {
        if (!Main.isQuery(st) || st.elements().isEmpty()) {
            return false;
        }
        Element child = (Element) st.elements().get(0);
        String ns = child.getNamespaceURI();
        String to = st.attributeValue("to");
        IQ reply;
        if (SEARCH.equals(to)) {
            if (!"ng:iq:specialistsearchtype".equals(ns)) {
                return false;
            }
            SpecialistSearch search = new SpecialistSearch();
            for (Element f : main.data.elements("searchfield")) {
                SpecialistSearch.SpecialistSearchField field = search.new SpecialistSearchField(f.attributeValue("name"));
                for (Element label : f.elements("label")) {
                    for (Element d : label.elements("default")) {
                        field.addLabelDefault(label.attributeValue("name"), d.getText());
                    }
                }
                search.addFieldList(field);
            }
            reply = search;
        } else if ("ng:iq:specialistroster".equals(ns)) {
            from.send(reply(st, roster(specialists.keySet())));
            for (String spid : specialists.keySet()) {
                if (online.contains(spid)) {
                    push(from.jid, presence(spid));
                }
            }
            return true;
        } else if ("ng:iq:specqueuesize".equals(ns)) {
            SpecialistQueueSize asked = (SpecialistQueueSize) read(new QueueSizeProvider(), child);
            SpecialistQueueSize sizes = new SpecialistQueueSize();
            for (String spid : asked.isEmpty() ? specialists.keySet() : asked.getQueueSizes().keySet()) {
                if (specialists.containsKey(spid)) {
                    addSize(sizes, spid);
                }
            }
            reply = sizes;
        } else if ("ng:iq:specready".equals(ns)) {
            SpecialistNotifyPacket request = (SpecialistNotifyPacket) read(new SpecialistNotifyProvider(), child);
            boolean join = "join".equals(request.getStatus());
            from.send(reply(st, queue(from, request)));
            if (join && "yes".equals(request.getStatus())) {
                // one who joins an idle specialist has his turn at once
                Consultation c = current.get(request.getSpid());
                if (c == null || c.over != 0) {
                    nextAsker(request.getSpid());
                } else {
                    pushQueueSize(request.getSpid());
                }
            }
            return true;
        } else if ("ng:iq:specialistvcard".equals(ns)) {
            SpecialistVCard vcard = (SpecialistVCard) read(new SpecialistVCardProvider(), child);
            Element s = specialist(vcard.getFieldValue("spid"));
            if (s == null) {
                from.send(Main.error(st, 404));
                return true;
            }
            vcard.setFieldValue("spjid", jid(s));
            vcard.setFieldValue("name", s.attributeValue("truename", ""));
            vcard.setFieldValue("email", s.attributeValue("email", ""));
            vcard.setFieldValue("VOICE", s.attributeValue("voice", ""));
            vcard.setFieldValue("CELL", s.attributeValue("cell", ""));
            vcard.setFieldValue("company", s.attributeValue("company", ""));
            reply = vcard;
        } else if ("ng:iq:hidegroup".equals(ns)) {
            SpecialistHideGroup asked = (SpecialistHideGroup) read(new HideGroupProvider(), child);
            String user = StringUtils.parseBareAddress(from.jid);
            if (!hidden.containsKey(user)) {
                hidden.put(user, new HashMap<String, Set<String>>());
            }
            SpecialistHideGroup groups = new SpecialistHideGroup();
            groups.setUsername(asked.getUsername());
            if ("set".equals(st.attributeValue("type"))) {
                String type = asked.getGroupType() == null ? "" : asked.getGroupType();
                hidden.get(user).put(type, asked.getHideGroups());
                groups.setGroupType(type);
            }
            Set<String> all = new LinkedHashSet<String>();
            for (Set<String> set : hidden.get(user).values()) {
                all.addAll(set);
            }
            groups.setHideGroups(all);
            reply = groups;
        } else if ("ng:iq:specialistpoll".equals(ns)) {
            SpecialistPollPacket poll = (SpecialistPollPacket) read(new SpecialistPollProvider(), child);
            poll.setFrom(from.jid);
            polls.add(poll);
            reply = poll;
        } else if ("ng:iq:leaveword".equals(ns)) {
            LeaveWordIQ word = (LeaveWordIQ) read(new LeaveWordProvider(), child);
            Element s = specialist(word.getSpid());
            if (!"send".equals(word.getMsgType()) || s == null) {
                return false;
            }
            word.setFromUser(StringUtils.parseBareAddress(from.jid));
            word.setFromTrueName(main.users.get(from.user).attributeValue("truename", from.user));
            word.setToUser(jid(s));
            word.setCreateDate(System.currentTimeMillis());
            leaveWords.get(word.getSpid()).add(word);
            push(s.attributeValue("user"), word);
            reply = word;
        } else {
            return false;
        }
        from.send(reply(st, reply));
        return true;
    }

    /** join, exit, start and over from an asker; the reply carries status yes, or no with a reason. */
    private SpecialistNotifyPacket queue(Session from, SpecialistNotifyPacket request) {
        String spid = request.getSpid();
        Element s = specialist(spid);
        LinkedList<String> queue = queues.get(spid);
        Consultation c = current.get(spid);
        boolean mine = c != null && c.over == 0 && c.asker.equals(from.jid);
        String status = request.getStatus();
        String result = "";
        if (s == null) {
            result = "noexist";
        } else if ("join".equals(status)) {
            if (!online.contains(spid)) {
                result = "offline";
            } else if (jid(s).equals(StringUtils.parseBareAddress(from.jid))) {
                result = "sameone";
            } else if (mine || queue.contains(from.jid)) {
                result = "repeat";
            } else if (size(spid) >= Integer.parseInt(s.attributeValue("limit", "5"))) {
                result = "busy";
            } else {
                queue.add(from.jid);
            }
        } else if ("exit".equals(status)) {
            if (queue.remove(from.jid)) {
                pushQueueSize(spid);
            } else if (!mine || !over(spid)) {
                result = "noasking";
            }
        } else if ("start".equals(status) && mine) {
            c.start = System.currentTimeMillis();
        } else if (!"over".equals(status) || !mine || !over(spid)) {
            result = "noasking";
        }
        request.setStatus(result.length() == 0 ? "yes" : "no");
        request.setResult(result);
        if (s != null) {
            request.setSpjid(jid(s));
        }
        return request;
    }

    private void addSize(SpecialistQueueSize sizes, String spid) {
        int size = size(spid);
        sizes.addItem(spid, String.valueOf(size), size,
                Integer.parseInt(specialist(spid).attributeValue("limit", "5")));
    }

    private void pushQueueSize(String spid) {
        SpecialistQueueSize sizes = new SpecialistQueueSize();
        addSize(sizes, spid);
        push(null, sizes);
    }

    private SpecialistPresence presence(String spid) {
        SpecialistPresence p = new SpecialistPresence(online.contains(spid) ? "online" : "offline");
        p.setSpID(spid);
        return p;
    }

    /**
     * Pushes the packet as an IQ set from the service: to a full JID, to every session of a user name,
     * or with null to every session.
     */
    public void push(String to, IQ packet) {
        Element iq = DocumentHelper.createElement("iq");
        iq.addAttribute("type", "set");
        iq.addAttribute("id", packet.getPacketID());
        iq.addAttribute("from", SERVICE);
        iq.add(element(packet));
        for (Session s : new ArrayList<Session>(main.sessions.values())) {
            if (to == null || to.equals(s.jid) || to.equals(s.user)) {
                main.send(s.jid, iq);
            }
        }
    }

    /** The result to the request, carrying the packet's element. */
    static Element reply(Element request, IQ packet) {
        Element r = Main.result(request);
        r.add(element(packet));
        return r;
    }

    /** The packet's child element as written by its toXML. */
    static Element element(IQ packet) {
        try {
            return DocumentHelper.parseText(packet.getChildElementXML()).getRootElement();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Reads an element with the project's provider. */
    static IQ read(IQProvider provider, Element child) {
        try {
            XmlPullParser p = new MXParser();
            p.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            p.setInput(new StringReader(child.asXML()));
            p.nextTag();
            return provider.parseIQ(p);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
