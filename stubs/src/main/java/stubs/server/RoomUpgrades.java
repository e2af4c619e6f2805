// Stands in for the maker's room-upgrade service (ng:iq:roomupgrade at chinagroup.<domain>).
package stubs.server;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.mxp1.MXParser;
import org.xmlpull.v1.XmlPullParser;

import cn.talvoria.smackx.packet.RoomUpgradePacket;
import cn.talvoria.smackx.provider.RoomUpgradeProvider;

/**
 * Applications to raise a room's member limit: APPLY stores one (with an id and the time in epoch
 * ms), SINGLE lists the pending ones of a room, ALL every pending one, AUDIT settles one and on a
 * pass sets the room's member limit to the final count.
 */
public class RoomUpgrades implements Main.Handler {
    private final Main main;
    private final List<RoomUpgradePacket.Item> pending = new ArrayList<RoomUpgradePacket.Item>();
    private int nextId = 1;

    RoomUpgrades(Main main) {
        this.main = main;
    }

    public boolean handle(Session from, Element st) {
        RoomUpgradePacket request = (RoomUpgradePacket) parse(st, new RoomUpgradeProvider());
        RoomUpgradePacket reply = new RoomUpgradePacket();
        for (RoomUpgradePacket.Item item : request.getItems()) {
            String type = item.getHandlerType();
            if ("APPLY".equals(type)) {
                if (room(item) == null) {
                    from.send(Main.error(st, 404));
                    return true;
                }
                item.setUpgradeId(String.valueOf(nextId++));
                item.setApplyTime(String.valueOf(System.currentTimeMillis()));
                item.setHandlerType(null);
                pending.add(item);
                reply.addItem(item);
            } else if ("SINGLE".equals(type) || "ALL".equals(type)) {
                for (RoomUpgradePacket.Item p : pending) {
                    if ("ALL".equals(type) || p.getRoomName().equals(item.getRoomName())) {
                        reply.addItem(p);
                    }
                }
            } else if ("AUDIT".equals(type)) {
                RoomUpgradePacket.Item applied = null;
                for (Iterator<RoomUpgradePacket.Item> it = pending.iterator(); it.hasNext();) {
                    RoomUpgradePacket.Item p = it.next();
                    if (p.getUpgradeId().equals(item.getUpgradeId())) {
                        applied = p;
                        it.remove();
                    }
                }
                if (applied == null) {
                    from.send(Main.error(st, 404));
                    return true;
                }
                Muc.Room room = room(applied);
                if ("1".equals(item.getIsPass()) && room != null) {
                    room.maxUsers = item.getFinalCount();
                }
            }
        }
        from.send(reply(st, reply));
        return true;
    }

    private Muc.Room room(RoomUpgradePacket.Item item) {
        return main.muc.rooms.get((item.getRoomName() + "@" + Muc.SERVICE).toLowerCase());
    }

    /** Reads the IQ's child element with the project's provider. */
    static IQ parse(Element st, IQProvider provider) {
        try {
            XmlPullParser parser = new MXParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            parser.setInput(new StringReader(((Element) st.elements().get(0)).asXML()));
            parser.next();
            return provider.parseIQ(parser);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** The result to the request, carrying the packet's child element. */
    static Element reply(Element st, IQ packet) {
        packet.setType(IQ.Type.RESULT);
        Element r = Main.result(st);
        try {
            r.add(DocumentHelper.parseText(packet.getChildElementXML()).getRootElement().createCopy());
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
        return r;
    }
}
