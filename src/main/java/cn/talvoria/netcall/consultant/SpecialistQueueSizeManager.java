/*
 * Caches specialist queue sizes by spid in a singleton. sendQueueSizePacket replaces the whole map
 * with the result fetched through the consultant manager. getQueueSize reads from that map, so
 * lookups find nothing until the first successful fetch.
 */
package cn.talvoria.netcall.consultant;

import cn.talvoria.smackx.consultant.ConsultantManager;

import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.spark.SparkManager;

/*
 * SpecialistQueueSizeManager.java
 * 获取专家排队数目，发送请求得到专家排队数
 */
public class SpecialistQueueSizeManager {
    private Map<String, String> queueSizes;
    private static SpecialistQueueSizeManager instance = null;

    private SpecialistQueueSizeManager() {
        queueSizes = new HashMap<String, String>();
    }

    public synchronized static SpecialistQueueSizeManager getInstance() {
        if (instance == null) {
            instance = new SpecialistQueueSizeManager();
        }
        return instance;
    }

    public void sendQueueSizePacket() {
        try {
            queueSizes = ConsultantManager.getInstance(SparkManager.getConnection()).getSpecialistQueueSizes();
        } catch (XMPPException e) {
            // On an XMPPException the earlier map stays in place, so older sizes remain readable.
            e.printStackTrace();
        }
    }

    public String getQueueSize(String spid) {

        // A spid that is not in the map gives an empty string, never null.
        if (isHashSpid(spid))
            return queueSizes.get(spid);

        return "";
    }

    public boolean isHashSpid(String spid) {
        return (queueSizes.containsKey(spid));
    }

}
