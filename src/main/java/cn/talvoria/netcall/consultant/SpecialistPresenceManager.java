/*
 * Looks up a specialist's presence by spid in the roster of the consultant manager bound to
 * Spark's current connection. Callers read isAvailable() from it.
 */
package cn.talvoria.netcall.consultant;

import cn.talvoria.smackx.consultant.ConsultantManager;
import cn.talvoria.smackx.consultant.packet.SpecialistPresence;

import org.jivesoftware.spark.SparkManager;

/*
 * SpecialistPresenceManager.java
 * 给定一个字符串 返回 该专家的状态（在线或者离线）
 */
public class SpecialistPresenceManager {

    public static SpecialistPresence getSpecialistPresence(String spid) {

        return ConsultantManager.getInstance(SparkManager.getConnection()).getRoster().getPresence(spid);
    }

}
