/*
 * Drives leaving a group as bob, a member who is not an admin, through the static helpers of
 * ChinaGroupUITest. It waits until team1 is cached, opens its chat tab, then picks 退出 from the
 * item's popup and confirms. It checks that the list item, the cached room and the chat tab are
 * gone, and that a fresh server query lists only gseries. It ends by clearing the joined list
 * through the UI.
 */
package cn.talvoria.netcall.muc;

import static cn.talvoria.netcall.muc.ChinaGroupUITest.*;
import static org.junit.Assert.*;

import cn.talvoria.netcall.component.ItemGroup;

import java.util.concurrent.Callable;

import javax.swing.JOptionPane;

import org.jivesoftware.HostTests;
import org.jivesoftware.spark.SparkManager;
import org.jivesoftware.spark.ui.ChatRoomNotFoundException;
import org.junit.Test;

/** bob (a member of team1 and gseries, no admin) runs the program. */
public class ChinaGroupLeaveTest {

    @Test
    public void aMemberLeavesForGood() throws Exception {
        // login replaces the shared server field that rooms() later reads its port from.
        server = login("bob");
        final ItemGroup joined = group("我参加的群");
        HostTests.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ChinaGroupManager.getInstance().getCachedChinaGroup(TEAM1) != null;
            }
        });
        // bob is not an admin, so the Actions menu must lack the audit item.
        assertNull(auditMenuItem());
        // Opening the room as a tab first lets the test check afterwards that leaving also closes
        // the tab.
        SparkManager.getChatManager().getChatContainer().addChatRoom(ChinaGroupManager.getInstance().getCachedChinaGroup(TEAM1));

        popup(joined, item(joined, TEAM1), "退出");
        // The confirmation is answered from the test thread while popup's click waits on the event
        // thread.
        answer("是否确定要离开这个群？", null, JOptionPane.YES_OPTION);
        HostTests.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return joined.getItemByID(TEAM1) == null;
            }
        });
        assertNull(ChinaGroupManager.getInstance().getCachedChinaGroup(TEAM1));
        try {
            SparkManager.getChatManager().getChatContainer().getChatRoom(TEAM1);
            fail("the room's tab stays");
        } catch (ChatRoomNotFoundException expected) {
            // closed
        }
        // at the next login only gseries is left
        assertEquals("[gseries@chinagroup.localhost G系列技术交流群]", rooms("bob").toString());

        MUCUI.getInstance().getChinagGroupUI().removeAllChinaGroupItem();
        assertTrue(joined.getItems().isEmpty());
    }
}
