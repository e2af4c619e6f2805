// Stands in for the maker's admin check (ng:iq:authadmin at the domain).
package stubs.server;

import org.dom4j.Element;

import cn.talvoria.smackx.packet.AuthAdminPacket;
import cn.talvoria.smackx.provider.AuthAdminProvider;

/** Answers whether a user is an admin, from the data file's admin flag. */
public class AuthAdmin implements Main.Handler {
    private final Main main;

    AuthAdmin(Main main) {
        this.main = main;
    }

    public boolean handle(Session from, Element st) {
        AuthAdminPacket packet = (AuthAdminPacket) RoomUpgrades.parse(st, new AuthAdminProvider());
        Element user = main.users.get(packet.getUsername());
        packet.setAdmin(user != null && "true".equals(user.attributeValue("admin")));
        from.send(RoomUpgrades.reply(st, packet));
        return true;
    }
}
