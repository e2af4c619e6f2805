/*
 * Records, in memory and without duplicates, the spids of the specialist queues the current user
 * has joined. The URI handler adds a spid after a successful join.
 */
package cn.talvoria.netcall.consultant;

import java.util.ArrayList;
import java.util.List;

/*
 * SpecialistQueueManager.java
 * 以单例模式，记录当前用户已加入的专家队列
 */
public class SpecialistQueueManager {

    private static SpecialistQueueManager me = null;
    /**
     * The list is static, so it is shared no matter which instance is used.
     */
    private static List<String> specialistQueue = new ArrayList<String>();

    public static SpecialistQueueManager getInstance() {

        if (me == null)
            me = new SpecialistQueueManager();

        return me;
    }

    public void putWhenJoin(String spid) {
        if (!specialistQueue.contains(spid))
            specialistQueue.add(spid);
    }

    public boolean isJoinQueue(String spid) {
        return specialistQueue.contains(spid);
    }

    public void removeWhenLeave(String spid) {
        specialistQueue.remove(spid);
    }
}
