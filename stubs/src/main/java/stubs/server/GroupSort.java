// Stands in for the maker's server: the contact-group order service at contactgroupsort.<domain>.
package stubs.server;

import cn.talvoria.smackx.packet.GroupSortIQ;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/** Answers an ng:iq:contactgroupsort get with the user's group order from the data file's groupsort section. */
public class GroupSort implements Main.Handler {
    public static final String SERVICE = "contactgroupsort." + Main.DOMAIN;
    private final Main main;

    GroupSort(Main main) {
        this.main = main;
    }

    public boolean handle(Session from, Element st) {
        Element q = st.element("query");
        if (!"get".equals(st.attributeValue("type")) || q == null || !"ng:iq:contactgroupsort".equals(q.getNamespaceURI())) {
            return false;
        }
        GroupSortIQ iq = new GroupSortIQ();
        for (Element sort : main.data.elements("groupsort")) {
            if (from.user.equals(sort.attributeValue("user"))) {
                for (Element g : sort.elements("group")) {
                    iq.getGroups().put(g.attributeValue("name"), Integer.valueOf(g.attributeValue("sort")));
                }
            }
        }
        Element r = Main.result(st);
        try {
            r.add(DocumentHelper.parseText(iq.getChildElementXML()).getRootElement().detach());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        from.send(r);
        return true;
    }
}
