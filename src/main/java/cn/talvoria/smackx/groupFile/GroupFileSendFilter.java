/*
 * Passes a packet only if it is a Message carrying the groupfilesend extension in the
 * ng:iq:groupfile namespace, the element GroupFileSendPacket writes.
 */
package cn.talvoria.smackx.groupFile;

import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;

/**
 * 只接受带群图片扩展(groupfilesend)的消息.
 */
public class GroupFileSendFilter implements PacketFilter {

	@Override
	public boolean accept(Packet packet) {
		return packet instanceof Message
				&& packet.getExtension("groupfilesend", "ng:iq:groupfile") != null;
	}

}
