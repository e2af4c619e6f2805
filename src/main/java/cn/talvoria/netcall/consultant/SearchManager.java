/*
 * Searches the consultant plugin's specialist list and adds each match to the result as a
 * SearchSpecialistEntity. It also adds each match's spid to a SpecialistQueueSize GET request. The
 * request is sent to the expert component, and the reply fills in each entry's service queue text.
 * getDefaultLabel asks a different component for the supported search fields. getItems and
 * getGroupByTitle walk the specialist group tree by display title. Both network calls block the
 * calling thread until a reply arrives or the Smack reply timeout passes.
 */
package cn.talvoria.netcall.consultant;

import cn.talvoria.netcall.base.ContactBean;
import cn.talvoria.netcall.consultant.ui.SpecialistGroup;
import cn.talvoria.netcall.consultant.ui.SpecialistItem;
import cn.talvoria.netcall.consultant.ui.SpecialistList;
import cn.talvoria.smackx.consultant.entity.SearchSpecialistEntity;
import cn.talvoria.smackx.consultant.packet.SpecialistQueueSize;
import cn.talvoria.smackx.consultant.packet.SpecialistSearch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.spark.PluginManager;
import org.jivesoftware.spark.SparkManager;

/*
 * SearchManager.java
 * 搜索专家，并获取搜索结果中各专家的服务排队数
 */

public class SearchManager {

    /**
     * The search kind picks the branch of searchSpecialistEntity that runs. none falls to the
     * default branch, which adds no entries.
     */
    public static enum SeachType {detail, field, product, trade, none}

    /**
     * Which arguments count depends on type. detail uses id as a spid, then name as an exact
     * nickname, and with neither it lists every contact. field uses id and an optional name as a
     * group path. trade uses id only. product uses id, product and name as a path up to three
     * levels deep. Entries keep the order in which they were added.
     */
    public List<SearchSpecialistEntity> searchSpecialistEntity(SeachType type, String id, String name, String product) {
        List<SearchSpecialistEntity> searchSpecialistList = new ArrayList<SearchSpecialistEntity>();
        SpecialistList contactList =
                ((ConsultantPlugin) PluginManager.getInstance().getPlugin(ConsultantPlugin.class)).getSpecialistList();


        // 获取专家排队人总数
        SpecialistQueueSize iq = new SpecialistQueueSize();
        iq.setType(IQ.Type.GET);
        // Queue sizes are asked of the expert component on the current server, addressed as
        // "talvoriaAgentExpert." plus the service name.
        iq.setTo("talvoriaAgentExpert." + SparkManager.getConnection().getServiceName());

        // The collector is registered before the request is sent, so a fast reply is not lost. It
        // matches only the reply carrying this request's packet ID, and it is cancelled on both
        // exit paths below.
        PacketFilter packetFilter = new PacketIDFilter(iq.getPacketID());
        PacketCollector packetCollector = SparkManager.getConnection().createPacketCollector(packetFilter);

        switch (type) {
            case detail:

                // A non-empty id wins over name, so passing both searches by spid only.
                if (id != null && !id.isEmpty()) {

                    SpecialistItem item = contactList.getContactItemBySpid(id, true);

                    // An unknown spid adds nothing and leaves the request without items.
                    if (item != null) {
                        SearchSpecialistEntity entity = new SearchSpecialistEntity(
                                item.getAlias(), item.getJID(),
                                item.getGroupName(), item.getNickname(),
                                item.isAvailable());
                        iq.addItem(item.getAlias(), "");
                        searchSpecialistList.add(entity);
                    }

                } else if (name != null && !name.isEmpty()) {
                    Map<String, ContactBean> allContactItems =
                            contactList.getAllContacts();

                    // The nickname match uses String.equals, so it is exact and case-sensitive.
                    // Every contact sharing that nickname is added.
                    for (ContactBean bean : allContactItems.values()) {
                        if (bean.getNickName().equals(name)) {
                            SearchSpecialistEntity entity = new SearchSpecialistEntity(
                                    bean.getName(), bean.getJID(),
                                    bean.getGroupName(), bean.getNickName(),
                                    SpecialistPresenceManager.getSpecialistPresence(bean.getName()).isAvailable());
                            iq.addItem(bean.getName(), "");
                            searchSpecialistList.add(entity);
                        }
                    }

                } else if ((name != null && !name.isEmpty()) || (id != null && !id.isEmpty())) {
                    break;
                } else {
                    // Reached when both id and name are null or empty: every contact in the list
                    // becomes an entry.
                    Map<String, ContactBean> allContactItems =
                            contactList.getAllContacts();

                    for (ContactBean bean : allContactItems.values()) {
                        SearchSpecialistEntity entity = new SearchSpecialistEntity(
                                bean.getName(), bean.getJID(),
                                bean.getGroupName(), bean.getNickName(),
                                SpecialistPresenceManager.getSpecialistPresence(bean.getName()).isAvailable());

                        iq.addItem(bean.getName(), "");
                        searchSpecialistList.add(entity);
                    }
                }

                break;
            case field:
                //领域
                if (id != null && name == null) {
                    List<SpecialistItem> list
                            = (contactList.getContactGroup("领域"))
                            .getContactGroup("领域::" + id).getContactItems(true);

                    for (SpecialistItem item : list) {
                        // Null items from the group are skipped, so they never reach the request
                        // or the result.
                        if (item != null) {
                            SearchSpecialistEntity entity = new SearchSpecialistEntity(
                                    item.getAlias(), item.getJID(),
                                    item.getGroupName(), item.getNickname(),
                                    item.isAvailable());
                            iq.addItem(item.getAlias(), "");
                            searchSpecialistList.add(entity);
                        }
                    }
                } else if (id != null && name != null) {
                    List<SpecialistItem> list
                            = ((contactList.getContactGroup("领域"))
                            .getContactGroup("领域::" + id))
                            .getContactGroup("领域::" + id + "::" + name).
                            getContactItems(true);
                    for (SpecialistItem item : list) {
                        if (item != null) {
                            SearchSpecialistEntity entity = new SearchSpecialistEntity(
                                    item.getAlias(), item.getJID(),
                                    item.getGroupName(), item.getNickname(),
                                    item.isAvailable());
                            iq.addItem(item.getAlias(), "");
                            searchSpecialistList.add(entity);
                        }
                    }
                }

                break;
            case trade:
                // Trade searches go only one level deep: with id "T", the group "行业::T" under
                // "行业".
                if (id != null) {
                    List<SpecialistItem> tradeList
                            = ((contactList.getContactGroup("行业"))
                            .getContactGroup("行业::" + id))
                            .getContactItems(true);
                    for (SpecialistItem item : tradeList) {
                        if (item != null) {
                            SearchSpecialistEntity entity = new SearchSpecialistEntity(
                                    item.getAlias(), item.getJID(),
                                    item.getGroupName(), item.getNickname(),
                                    item.isAvailable());
                            iq.addItem(item.getAlias(), "");
                            searchSpecialistList.add(entity);
                        }
                    }
                }
                break;
            case product:

                // When product is null, name is ignored and the whole "产品::id" group is listed.
                if (id != null && product == null) {
                    List<SpecialistItem> typeList
                            = ((contactList.getContactGroup("产品"))
                            .getContactGroup("产品::" + id))
                            .getContactItems(true);
                    for (SpecialistItem item : typeList) {
                        if (item != null) {
                            SearchSpecialistEntity entity = new SearchSpecialistEntity(
                                    item.getAlias(), item.getJID(),
                                    item.getGroupName(), item.getNickname(),
                                    item.isAvailable());
                            iq.addItem(item.getAlias(), "");
                            searchSpecialistList.add(entity);
                        }
                    }

                } else if (id != null && product != null && name == null) {
                    List<SpecialistItem> typeList
                            = ((contactList.getContactGroup("产品"))
                            .getContactGroup("产品::" + id))
                            .getContactGroup("产品::" + id + "::" + product)
                            .getContactItems(true);
                    for (SpecialistItem item : typeList) {
                        if (item != null) {
                            SearchSpecialistEntity entity = new SearchSpecialistEntity(
                                    item.getAlias(), item.getJID(),
                                    item.getGroupName(), item.getNickname(),
                                    item.isAvailable());
                            iq.addItem(item.getAlias(), "");
                            searchSpecialistList.add(entity);
                        }
                    }

                } else if (id != null && product != null && name != null) {
                    // The deepest path: id "X", product "Y", name "Z" reads "产品::X::Y::Z", nested
                    // inside "产品::X::Y", inside "产品::X", inside "产品".
                    List<SpecialistItem> typeList
                            = (((contactList.getContactGroup("产品"))
                            .getContactGroup("产品::" + id))
                            .getContactGroup("产品::" + id + "::" + product)
                            .getContactGroup("产品::" + id + "::" + product + "::" + name))
                            .getContactItems(true);
                    for (SpecialistItem item : typeList) {
                        if (item != null) {
                            SearchSpecialistEntity entity = new SearchSpecialistEntity(
                                    item.getAlias(), item.getJID(),
                                    item.getGroupName(), item.getNickname(),
                                    item.isAvailable());
                            iq.addItem(item.getAlias(), "");
                            searchSpecialistList.add(entity);
                        }
                    }
                }
                break;
            default:
                break;
        }

        // When nothing was added, no packet is sent. The collector is still cancelled, and the
        // list (possibly empty) is returned at once.
        if (iq.isEmpty()) {
            packetCollector.cancel();
            return searchSpecialistList;
        }
        SparkManager.getConnection().sendPacket(iq);
        // Blocks for up to the configured reply timeout. A null result means no reply arrived in
        // time.
        IQ result = (IQ) packetCollector.nextResult(SmackConfiguration.getPacketReplyTimeout());
        packetCollector.cancel();

        // Without a reply in time, or on an error reply, a dialog is shown and the entries are
        // returned without queue counts.
        if (result == null || result.getType().equals(IQ.Type.ERROR)) {
            JOptionPane.showMessageDialog(null, "获取专家队列状态失败");
            return searchSpecialistList;
        }


        // Each entry's queue text is looked up in the reply by that entry's spid.
        SpecialistQueueSize sqs = (SpecialistQueueSize) result;
        for (SearchSpecialistEntity e : searchSpecialistList) {
            e.setSerivceQueue(sqs.getSizeText(e.getSpid()));
        }
        return searchSpecialistList;
    }


    /**
     * Asks the agent component for the search fields it supports. Blocks for up to the reply
     * timeout; without a reply by then there are no fields.
     */
    public Map<String, SpecialistSearch.SpecialistSearchField> getDefaultLabel() {

        SpecialistSearch iqSearch = new SpecialistSearch();
        // The request carries the current user's full address as its sender.
        iqSearch.setFrom(SparkManager.getConnection().getUser());
        // Addressed to the "talvoriaAgent." component, not to the "talvoriaAgentExpert." component
        // that answers queue sizes.
        iqSearch.setTo("talvoriaAgent." + SparkManager.getConnection().getServiceName());
        iqSearch.setType(IQ.Type.GET);

        PacketFilter searchFilter = new PacketIDFilter(iqSearch.getPacketID());

        PacketCollector packetCollector = SparkManager.getConnection().createPacketCollector(searchFilter);

        SparkManager.getConnection().sendPacket(iqSearch);

        SpecialistSearch iqResult = (SpecialistSearch) packetCollector.nextResult(SmackConfiguration.getPacketReplyTimeout());
        packetCollector.cancel();
        if (iqResult == null) {
            // A new, modifiable empty map is returned on each timeout, so callers can iterate it
            // without a null check.
            return new HashMap<String, SpecialistSearch.SpecialistSearchField>();
        }

        return iqResult.getSupportField();

    }


    /**
     * Returns the display titles of the direct child groups of the top-level group named menuName,
     * in the order getContactGroups gives them. An unknown name gives an empty list.
     */
    public List<String> getItems(String menuName) {
        SpecialistList contactList =
                ((ConsultantPlugin) PluginManager.getInstance().getPlugin(ConsultantPlugin.class)).getSpecialistList();


        SpecialistGroup contactGroup = contactList.getContactGroup(menuName);

        List<String> strs = new ArrayList<String>();
        if (contactGroup == null) {
            return strs;
        }

        for (SpecialistGroup g : contactGroup.getContactGroups()) {
            // The title is worked out from the group's own name through getGroupTitle, so the list
            // holds titles and not internal "::" paths.
            strs.add(g.getGroupTitle(g.getGroupName()));
        }

        return strs;

    }

    /**
     * Depth-first search: each child's title is checked before that child's subtree is searched. A
     * match deep inside an earlier child therefore beats a later sibling. The group passed in is
     * never compared itself, and null means no descendant has that title.
     */
    public SpecialistGroup getGroupByTitle(SpecialistGroup group, String name) {
        for (SpecialistGroup g : group.getContactGroups()) {
            if (g.getGroupTitle(g.getGroupName()).equals(name)) return g;

            SpecialistGroup subGroup = getGroupByTitle(g, name);

            if (subGroup != null) return subGroup;
        }
        return null;

    }
}
