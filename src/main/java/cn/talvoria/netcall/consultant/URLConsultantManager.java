/*
 * Acts on launch-argument URIs. A consultant URI with a spid checks that specialist's roster
 * presence. If the specialist is online, it asks to join their queue, records the spid on success
 * and shows a dialog with the outcome. A tree URI switches the specialist list to the 行业 tab,
 * expands the top-level group for the named node and collapses every other one. The consultant
 * check runs first, so a URI that matches both is handled as a join.
 */
package cn.talvoria.netcall.consultant;

import cn.talvoria.common.URLMappingUtil;
import cn.talvoria.netcall.consultant.ui.SpecialistGroup;
import cn.talvoria.netcall.consultant.ui.SpecialistList;
import cn.talvoria.smackx.consultant.ConsultantManager;
import cn.talvoria.smackx.consultant.packet.SpecialistNotifyPacket;
import cn.talvoria.smackx.consultant.packet.SpecialistPresence;

import javax.swing.JOptionPane;

import org.jivesoftware.spark.PluginManager;
import org.jivesoftware.spark.SparkManager;

public class URLConsultantManager {
    private static URLConsultantManager instance = null;
    /**
     * Matched as a plain substring anywhere in the URI, and only after the standard-protocol check
     * passes.
     */
    public static final String OPEN_SPECIALISTTREE_HEADER = "open_tree" + "/?";
    public static final String OPEN_TREENODE_NAME = "open_treenode_name";

    private URLConsultantManager() {

    }

    public synchronized static URLConsultantManager getInstance() {
        if (instance == null) {
            instance = new URLConsultantManager();
        }
        return instance;
    }

    public static boolean isToSpecialistTree(String url) {
        if (!URLMappingUtil.isStandardProtocol(url)) {
            return false;
        }
        return (url.indexOf(OPEN_SPECIALISTTREE_HEADER) != -1);
    }

    public static String getTreeNodeName(String url) {
        if (!isToSpecialistTree(url)) {
            return null;
        }
        // Gives null for anything that is not a tree URI. Otherwise it gives whatever
        // URLMappingUtil returns for the open_treenode_name parameter.
        return URLMappingUtil.getParameter(url, OPEN_TREENODE_NAME);
    }

    public static void handleURIMapping(String arguments) {
        // Null or empty arguments do nothing, with no dialog.
        if (arguments == null || "".equals(arguments)) {
            return;
        }
        // 请求加入专家队列
        if (URLMappingUtil.isToConsultant(arguments)) {
            String spid = URLMappingUtil.getConsultantSpid(arguments);
            if (spid == null || "".equals(spid)) {
                // A consultant URI without a spid is dropped without showing anything.
                return;
            }
            ConsultantManager consultantManager = ConsultantManager.getInstance(SparkManager.getConnection());
            SpecialistPresence sprPresence = consultantManager.getRoster()
                    .getPresence(spid);
            // An offline specialist gets no join request, only the not-online dialog.
            if (sprPresence.isAvailable()) {
                SpecialistNotifyPacket result = consultantManager.joinSpecialistQueue(spid);
                // Success is judged by getStatus being "yes". Other outcomes are told apart by
                // getResult, and only a success records the spid. Any result not listed falls to
                // the generic failure dialog.
                if (result.getStatus().equals("yes")) {
                    SpecialistQueueManager.getInstance().putWhenJoin(spid);
                    JOptionPane.showMessageDialog(SparkManager.getMainWindow(), "加入成功");
                } else if (result.getResult().equals("busy")) {
                    JOptionPane.showMessageDialog(SparkManager.getMainWindow(), "专家正忙，队列已满");
                } else if (result.getResult().equals("repeat")) {
                    JOptionPane.showMessageDialog(SparkManager.getMainWindow(), "重复加入队列");
                } else if (result.getResult().equals("sameone")) {
                    JOptionPane.showMessageDialog(SparkManager.getMainWindow(), "不能加入自己队列");
                } else {
                    JOptionPane.showMessageDialog(SparkManager.getMainWindow(), "无法加入队列");
                }

            } else {
                JOptionPane.showMessageDialog(SparkManager.getMainWindow(), "专家不在线");
            }
        } else if (isToSpecialistTree(arguments)) {
            String treeNodeName = getTreeNodeName(arguments);
            SpecialistList contactList =
                    ((ConsultantPlugin) PluginManager.getInstance().getPlugin(ConsultantPlugin.class)).getSpecialistList();

            // The tab is found by its HTML title, so that title must match the one the list
            // registered exactly.
            contactList.getTabbedPane().setSelectedIndex(contactList.getTabbedPane().indexOfTab("<html>行<br>业</html>"));
            for (SpecialistGroup group : contactList.getContactGroups()) {
                // Only an exact name match expands. For example, node "X" expands "行业::X" and
                // collapses every other top-level group, including those of other tabs.
                if (group.getGroupName().equals("行业::" + treeNodeName)) {
                    group.setCollapsed(false);
                } else {
                    group.setCollapsed(true);
                }
            }

        }
    }


}
