/*
 * Round-trips a UCMessagePacket: the packet is attached to a Message, written with toXML, parsed
 * back with the registered UCMessageProvider, and every field is compared.
 */
package cn.talvoria.smackx.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.talvoria.smackx.packet.UCMessagePacket;

import java.io.StringReader;
import java.util.Date;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.junit.Test;
import org.xmlpull.mxp1.MXParser;
import org.xmlpull.v1.XmlPullParser;

public class UCMessageProviderTest {

    @Test
    public void whatToXmlWritesTheProviderReadsBack() throws Exception {
        UCMessagePacket sent = new UCMessagePacket();
        sent.setMessageStatue("new");
        // The ampersand and the quotes check that the URL is escaped when written and unescaped
        // when read.
        sent.setUrlString("http://127.0.0.1/a?b=1&c=\"2\"");
        sent.setMessageContent("审批 <1>");
        sent.setSystemName("OA");
        sent.setModuleName("flow");
        sent.setRead(true);
        // The timestamp is 1000 ms after the epoch and must come back exactly to the millisecond.
        sent.setWhen(new Date(1000));
        Message message = new Message("bob@localhost");
        message.addExtension(sent);

        // The provider must be registered before parsing, or the extension would not come back as
        // a UCMessagePacket.
        ProviderManager.getInstance().addExtensionProvider(UCMessagePacket.ELEMENTNAME, UCMessagePacket.NAMESPACE,
                new UCMessageProvider());
        XmlPullParser parser = new MXParser();
        // Namespace processing is turned on so the extension can be matched by element name and
        // namespace.
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        parser.setInput(new StringReader(message.toXML()));
        // Moves the parser onto the message start tag, which is where parseMessage begins reading.
        parser.next();
        Message read = (Message) PacketParserUtils.parseMessage(parser);

        UCMessagePacket got = (UCMessagePacket) read.getExtension(UCMessagePacket.ELEMENTNAME, UCMessagePacket.NAMESPACE);
        assertEquals("new", got.getMessageStatue());
        assertEquals(sent.getUrlString(), got.getUrlString());
        assertEquals("审批 <1>", got.getMessageContent());
        assertEquals("OA", got.getSystemName());
        assertEquals("flow", got.getModuleName());
        assertTrue(got.isRead());
        assertEquals(1000, got.getWhen().getTime());
    }
}
