/*
 * Loads AdXML and checks its three ad lists. Each list must hold exactly one ad: id 1 for the main
 * window, 2 for the chat top and 3 for the chat bottom.
 */
package cn.talvoria.netcall.advertisement;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;

public class AdXMLTest {
    private static int onlyId(List<Advertisement> ads) {
        assertEquals(1, ads.size());
        return ads.get(0).getAdId();
    }

    @Test
    public void adsByType() {
        AdXML.getInstance();
        assertEquals(1, onlyId(AdXML.getAdMainWinList()));
        assertEquals(2, onlyId(AdXML.getAdChatTopList()));
        assertEquals(3, onlyId(AdXML.getAdChatBottomList()));
    }
}
