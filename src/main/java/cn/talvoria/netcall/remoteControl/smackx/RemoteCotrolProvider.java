/*
 * Rebuilds a RemoteControlIQ by pulling parser events until the closing query tag, taking the id
 * attribute of connect and the text of result and skipping any other elements.
 */
package cn.talvoria.netcall.remoteControl.smackx;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class RemoteCotrolProvider implements IQProvider {
    @Override
    public IQ parseIQ(XmlPullParser parser) throws Exception {
        RemoteControlIQ iq = new RemoteControlIQ();
        boolean done = false;
        while (!done) {
            int eventType = parser.next();

            if (eventType == XmlPullParser.START_TAG) {
                if (parser.getName().equals("connect")) {
                    // Reads the attribute with no namespace; a connect element without id leaves
                    // the ID null.
                    iq.setRemoteConnectID(parser.getAttributeValue("", "id"));
                }
                if (parser.getName().equals("result")) {
                    // nextText moves the parser to the end of result, so the loop resumes after
                    // that element.
                    iq.setStartSuccess(parser.nextText());
                }
            }

            if (eventType == XmlPullParser.END_TAG) {
                // Only the query end tag stops the loop; end tags of nested elements keep it
                // going.
                if (parser.getName().equals("query")) {
                    done = true;
                }
            }
        }
        return iq;
    }
}
