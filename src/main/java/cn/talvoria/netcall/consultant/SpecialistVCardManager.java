/*
 * Singleton in-memory store of specialist vCards keyed by spid. Adding under an existing spid
 * replaces the earlier card. Cards can be checked for, removed, read one at a time, or read all
 * together.
 */
package cn.talvoria.netcall.consultant;

import cn.talvoria.smackx.consultant.packet.SpecialistVCard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/*
 * SpecialistVCardManager.java
 * 维护从服务器获取的专家信息 
 */

public class SpecialistVCardManager {
    private HashMap<String, SpecialistVCard> vcardInfos;
    private static SpecialistVCardManager instance = null;

    private SpecialistVCardManager() {
        // The 40 only sets the starting table size; the map still grows past it.
        vcardInfos = new HashMap<String, SpecialistVCard>(40);
    }

    public synchronized static SpecialistVCardManager getInstance() {
        if (instance == null) {
            instance = new SpecialistVCardManager();
        }
        return instance;
    }

    public boolean isExistSpecialistVCard(String spid) {
        return vcardInfos.containsKey(spid);
    }

    public void addSecialistVCard(String spid,
                                  SpecialistVCard specialistVCard) {
        vcardInfos.put(spid, specialistVCard);
    }

    public void removeSpecialistVCard(String spid) {
        vcardInfos.remove(spid);
    }

    public SpecialistVCard getSpecialistVCard(String spid) {
        return vcardInfos.get(spid);
    }

    public List<SpecialistVCard> getAllSpecialistVCards() {
        // The values are copied into a new list before wrapping, so later adds or removes do not
        // change a returned list. Its order follows the HashMap and is not fixed. The cards
        // themselves are the stored objects.
        List<SpecialistVCard> list = new ArrayList<SpecialistVCard>(vcardInfos.values());
        return Collections.unmodifiableList(list);
    }

}
