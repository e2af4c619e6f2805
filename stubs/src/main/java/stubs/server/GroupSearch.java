// Stands in for the maker's group search (ng:iq:searchchinagroup) and join applications
// (ng:iq:groupapply) at chinagroup.<domain>.
package stubs.server;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Element;
import org.jivesoftware.smack.util.StringUtils;

import cn.talvoria.smackx.packet.SearchChinaGroupPacket;
import cn.talvoria.smackx.provider.SearchChinaGroupProvider;
import cn.talvoria.smackx.searchchinagroup.ChinaGroupInfo;

/**
 * Search: the rooms of the asked grade whose name or node holds the keyword; a keyword ending in
 * "..." lists every room of the grade. Apply: stores the application to an existing room.
 */
public class GroupSearch implements Main.Handler {
    private final Main main;
    /** Join applications: room JID, applicant's bare JID, reason. */
    public final List<String[]> applications = new ArrayList<String[]>();

    GroupSearch(Main main) {
        this.main = main;
    }

    public boolean handle(Session from, Element st) {
        Element query = (Element) st.elements().get(0);
        if ("ng:iq:groupapply".equals(query.getNamespaceURI())) {
            String room = query.attributeValue("room", "").toLowerCase();
            if (!main.muc.rooms.containsKey(room)) {
                from.send(Main.error(st, 404));
                return true;
            }
            applications.add(new String[] {room, StringUtils.parseBareAddress(from.jid), query.elementText("reason")});
            Element r = Main.result(st);
            r.add(query.createCopy());
            from.send(r);
            return true;
        }
        SearchChinaGroupPacket packet = (SearchChinaGroupPacket) RoomUpgrades.parse(st, new SearchChinaGroupProvider());
        String keyword = packet.getKeyword() == null ? "" : packet.getKeyword().toLowerCase();
        for (Muc.Room r : main.muc.rooms.values()) {
            if (r.grade.equals(packet.getGrade()) && (keyword.endsWith("...") || r.name.toLowerCase().contains(keyword)
                    || StringUtils.parseName(r.jid).contains(keyword))) {
                int count = 0;
                for (String a : r.affiliations.values()) {
                    count += "outcast".equals(a) ? 0 : 1;
                }
                packet.getGroups().add(new ChinaGroupInfo(r.jid, r.name, count));
            }
        }
        from.send(RoomUpgrades.reply(st, packet));
        return true;
    }
}
