// Stands in for the maker's expert services (talvoriaAgentExpert.<domain>): the specialists' side of consultations.
package stubs.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

import cn.talvoria.smackx.attachmenttransfer.AttachmentIQ;
import cn.talvoria.smackx.consultant.packet.SpecialistPollPacket;
import cn.talvoria.smackx.specialist.entity.Expert;
import cn.talvoria.smackx.specialist.packet.CurrentAskerIQ;
import cn.talvoria.smackx.specialist.packet.ExpertIQ;
import cn.talvoria.smackx.specialist.packet.ExpertVCardIQ;
import cn.talvoria.smackx.specialist.packet.LeaveWordIQ;
import cn.talvoria.smackx.specialist.packet.LeavewordInfoIQ;
import cn.talvoria.smackx.specialist.packet.NotifyNextAskerIQ;
import cn.talvoria.smackx.specialist.packet.NotifySaveTranscriptIQ;
import cn.talvoria.smackx.specialist.packet.QuestionRecordIQ;
import cn.talvoria.smackx.specialist.packet.QuestionnaireIQ;
import cn.talvoria.smackx.specialist.packet.TranscriptIQ;
import cn.talvoria.smackx.specialist.provider.ExpertProvider;
import cn.talvoria.smackx.specialist.provider.FieldsProvider;
import cn.talvoria.smackx.specialist.provider.LeaveWordProvider;
import cn.talvoria.smackx.specialist.provider.TranscriptProvider;

/**
 * The expert services, on the state of Specialists: a user's specialist identities are his expert
 * identities (attributes specialty, onlinetime in minutes this month, welcome). Identities, their
 * login, the current and next asker, questionnaires, welcome texts, leave-word counts, loading and
 * replies, transcripts, question records and their attachments. Registered by namespace. A reply
 * reaches its asker as a chat message from the expert, at once or at the asker's next login.
 */
public class Experts implements Main.Handler {
    private final Main main;
    private final Specialists sp;
    /** Per spid, the time (ms) its identity was logged in, while it is. */
    private final Map<String, Long> since = new HashMap<String, Long>();
    /** The leave-words already loaded by their expert. */
    private final Set<LeaveWordIQ> loaded = new HashSet<LeaveWordIQ>();
    /** The sessions whose asker was sent the questionnaire. */
    private final Set<String> questionnaires = new HashSet<String>();
    /** The experts' answers to leave-words. */
    public final List<LeaveWordIQ> replies = new ArrayList<LeaveWordIQ>();
    /** The replies not yet handed to their asker. */
    private final List<LeaveWordIQ> waiting = new ArrayList<LeaveWordIQ>();
    public final List<TranscriptIQ.Item> transcripts = new ArrayList<TranscriptIQ.Item>();
    public final Map<String, QuestionRecordIQ> records = new HashMap<String, QuestionRecordIQ>();
    /** Per question record id, the attachments' bytes by file name. */
    public final Map<String, Map<String, byte[]>> attachments = new HashMap<String, Map<String, byte[]>>();

    Experts(Main main) {
        this.main = main;
        this.sp = main.specialists;
        sp.experts = this;
        for (String spid : sp.loggedIn) {
            since.put(spid, System.currentTimeMillis());
        }
        for (String ns : new String[] {"ng:iq:specialistsearch", "ng:iq:expertvcard", "ng:iq:querycurrentasker",
                "ng:iq:notifynextasker", "ng:iq:questionnairestatus", "ng:iq:leavewordinfo", "ng:iq:leaveword",
                "ng:iq:chattranscript", "ng:iq:questionrecordconfig", "ng:iq:attachment"}) {
            main.handlers.put(ns, this);
        }
        main.online.add(this);
    }

    public boolean handle(Session from, Element st) {
        if ("presence".equals(st.getName())) {
            handOn();
            return true;
        }
        Element child = (Element) st.elements().get(0);
        String ns = child.getNamespaceURI();
        boolean set = "set".equals(st.attributeValue("type"));
        IQ reply;
        if ("ng:iq:specialistsearch".equals(ns)) {
            ExpertIQ asked = (ExpertIQ) Specialists.read(new ExpertProvider(), child);
            if (asked.getAction() != null) {
                if (!own(from, asked.getExpertname())) {
                    from.send(Main.error(st, 404));
                    return true;
                }
                login(asked.getExpertname(), "login".equals(asked.getAction()));
                reply = asked;
            } else {
                reply = identities(from);
            }
        } else if ("ng:iq:expertvcard".equals(ns)) {
            ExpertVCardIQ vcard = (ExpertVCardIQ) Specialists.read(new FieldsProvider(ExpertVCardIQ.class), child);
            if (!set || !own(from, vcard.getExpertname())) {
                return false;
            }
            sp.specialist(vcard.getExpertname()).addAttribute("welcome", vcard.getWelcome());
            reply = vcard;
        } else if ("ng:iq:querycurrentasker".equals(ns)) {
            CurrentAskerIQ asker = (CurrentAskerIQ) Specialists.read(new FieldsProvider(CurrentAskerIQ.class), child);
            asker.setAskerJid(asker(asker.getSpid()));
            reply = asker;
        } else if ("ng:iq:notifynextasker".equals(ns)) {
            reply = next(from, (NotifyNextAskerIQ) Specialists.read(new FieldsProvider(NotifyNextAskerIQ.class), child));
        } else if ("ng:iq:questionnairestatus".equals(ns)) {
            reply = questionnaire(from, (QuestionnaireIQ) Specialists.read(new FieldsProvider(QuestionnaireIQ.class), child));
        } else if ("ng:iq:leavewordinfo".equals(ns)) {
            int count = 0;
            for (LeaveWordIQ word : leaveWords(from)) {
                if (set) {
                    sp.push(from.jid, word);
                    loaded.add(word);
                } else {
                    count++;
                }
            }
            LeavewordInfoIQ info = new LeavewordInfoIQ();
            info.setCount(count == 0 ? "" : String.valueOf(count));
            reply = info;
        } else if ("ng:iq:leaveword".equals(ns)) {
            LeaveWordIQ word = (LeaveWordIQ) Specialists.read(new LeaveWordProvider(), child);
            if (!"reply".equals(word.getMsgType()) || !own(from, word.getSpid())) {
                return false;
            }
            word.setFromUser(StringUtils.parseBareAddress(from.jid));
            word.setCreateDate(System.currentTimeMillis());
            replies.add(word);
            waiting.add(word);
            handOn();
            reply = word;
        } else if ("ng:iq:chattranscript".equals(ns)) {
            TranscriptIQ transcript = (TranscriptIQ) Specialists.read(new TranscriptProvider(), child);
            transcripts.addAll(transcript.getItems());
            reply = transcript;
        } else if ("ng:iq:questionrecordconfig".equals(ns)) {
            QuestionRecordIQ record = (QuestionRecordIQ) Specialists.read(new FieldsProvider(QuestionRecordIQ.class), child);
            records.put(record.getQuestionrecordid(), record);
            reply = record;
        } else if ("ng:iq:attachment".equals(ns)) {
            AttachmentIQ file = (AttachmentIQ) Specialists.read(new FieldsProvider(AttachmentIQ.class), child);
            if (!attachments.containsKey(file.getQuestionrecordid())) {
                attachments.put(file.getQuestionrecordid(), new LinkedHashMap<String, byte[]>());
            }
            attachments.get(file.getQuestionrecordid()).put(file.getFileName(), StringUtils.decodeBase64(file.getData()));
            file.setData(null);
            reply = file;
        } else {
            return false;
        }
        from.send(Specialists.reply(st, reply));
        return true;
    }

    /** Sends the waiting replies to their askers' available sessions as chat messages from the experts. */
    private void handOn() {
        for (Iterator<LeaveWordIQ> i = waiting.iterator(); i.hasNext();) {
            LeaveWordIQ word = i.next();
            Element m = DocumentHelper.createElement("message").addAttribute("type", "chat")
                    .addAttribute("from", word.getFromUser());
            m.addElement("body").setText(word.getBody());
            boolean sent = false;
            for (Session s : main.sessions.values()) {
                if (s.presence != null && word.getToUser().equals(s.user + "@" + Main.DOMAIN)) {
                    main.send(s.jid, m);
                    sent = true;
                }
            }
            if (sent) {
                i.remove();
            }
        }
    }

    /** Whether the spid is an identity of the session's user. */
    private boolean own(Session from, String spid) {
        Element s = sp.specialist(spid);
        return s != null && from.user.equals(s.attributeValue("user"));
    }

    private ExpertIQ identities(Session from) {
        ExpertIQ list = new ExpertIQ();
        for (Map.Entry<String, Element> e : sp.specialists.entrySet()) {
            if (own(from, e.getKey())) {
                Expert expert = new Expert();
                expert.setExpertname(e.getKey());
                expert.setSpecialty(e.getValue().attributeValue("specialty", ""));
                expert.setMaxuser(e.getValue().attributeValue("limit", "5"));
                expert.setOnline(sp.isOnline(e.getKey()));
                long minutes = minutes(e.getKey());
                expert.setOnlineTime(minutes / 60 + "小时" + minutes % 60 + "分");
                list.addExpert(expert);
            }
        }
        return list;
    }

    /** The identity's online minutes this month: the data file's, plus those of its login now. */
    private long minutes(String spid) {
        long minutes = Long.parseLong(sp.specialist(spid).attributeValue("onlinetime", "0"));
        Long in = since.get(spid);
        return in == null ? minutes : minutes + (System.currentTimeMillis() - in) / 60000;
    }

    /** 上线 or 注销 of an identity; its presence follows through Specialists. */
    private void login(String spid, boolean in) {
        if (in && !since.containsKey(spid)) {
            since.put(spid, System.currentTimeMillis());
        } else if (!in && since.containsKey(spid)) {
            sp.specialist(spid).addAttribute("onlinetime", String.valueOf(minutes(spid)));
            since.remove(spid);
        }
        sp.setLoggedIn(spid, in);
    }

    /** The full JID of the asker in the identity's active consultation, "" if none. */
    private String asker(String spid) {
        Specialists.Consultation c = sp.current.get(spid);
        return c == null || c.over != 0 ? "" : c.asker;
    }

    /** Ends the consultation of the asker named in the request and gives the next asker his turn. */
    private NotifyNextAskerIQ next(Session from, NotifyNextAskerIQ request) {
        String spid = request.getExpertname();
        Specialists.Consultation c = sp.current.get(spid);
        String result;
        if (!own(from, spid) || !sp.isOnline(spid)) {
            result = "expertoffline";
        } else if (c == null || c.over != 0) {
            // nobody is served: the named asker ended it himself (or left), and the queue moves on
            boolean ended = c != null && c.asker.equals(request.getAskerJid());
            result = sp.nextAsker(spid) == null && !ended ? "askerempty" : "alreadyover";
        } else if (!c.asker.equals(request.getAskerJid())) {
            result = "alreadyover";
            changed(spid); // the expert's client names an asker no longer served
        } else if (c.start == 0) {
            result = "noasking";
        } else {
            sp.over(spid);
            result = sp.nextAsker(spid) == null ? "nextempty" : "success";
        }
        if (!"expertoffline".equals(result) && "".equals(asker(spid))) {
            changed(spid);
        }
        request.setResult(result);
        return request;
    }

    /** Sends the questionnaire (the rating request) to the expert's current asker, once per consultation. */
    private QuestionnaireIQ questionnaire(Session from, QuestionnaireIQ request) {
        String spid = null;
        for (String id : sp.specialists.keySet()) {
            if (own(from, id) && sp.isOnline(id)) {
                spid = id;
            }
        }
        Specialists.Consultation c = spid == null ? null : sp.current.get(spid);
        String result;
        if (spid == null) {
            result = "offline";
        } else if ((c == null || c.over != 0) && sp.queues.get(spid).isEmpty()) {
            result = "empty";
        } else if (!asker(spid).equals(request.getAskerJid())) {
            result = "nocurrent";
        } else if (!questionnaires.add(c.sessionId)) {
            result = "repeat";
        } else {
            result = "success";
            SpecialistPollPacket poll = new SpecialistPollPacket();
            poll.setSpid(spid);
            poll.setSpjid(Specialists.jid(sp.specialist(spid)));
            poll.setSessionId(c.sessionId);
            sp.push(c.asker, poll);
        }
        request.setResult(result);
        return request;
    }

    /** The leave-words for the user's identities that he has not loaded yet. */
    private List<LeaveWordIQ> leaveWords(Session from) {
        List<LeaveWordIQ> words = new ArrayList<LeaveWordIQ>();
        for (String spid : sp.specialists.keySet()) {
            if (own(from, spid)) {
                for (LeaveWordIQ word : sp.leaveWords.get(spid)) {
                    if (!loaded.contains(word)) {
                        words.add(word);
                    }
                }
            }
        }
        return words;
    }

    /** Pushes the identity's current asker to its expert: called by Specialists when an asker's turn comes. */
    void changed(String spid) {
        CurrentAskerIQ asker = new CurrentAskerIQ();
        asker.setSpid(spid);
        asker.setAskerJid(asker(spid));
        sp.push(sp.specialist(spid).attributeValue("user"), asker);
    }

    /** Called by Specialists when a consultation is over: the expert uploads the chat from the asker's turn to its end. */
    void over(String spid, Specialists.Consultation c) {
        NotifySaveTranscriptIQ save = new NotifySaveTranscriptIQ();
        save.setAskerJid(c.asker);
        save.setStartTime(c.turn);
        save.setOverTime(c.over);
        save.setSpid(spid);
        sp.push(sp.specialist(spid).attributeValue("user"), save);
    }
}
