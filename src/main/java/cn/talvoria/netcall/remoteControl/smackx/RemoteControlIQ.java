/*
 * Carries the remote-control payload both ways: a connect ID in SET requests and a yes or no start
 * result in RESULT replies. Both are written as children of a query element in the
 * ng:iq:remotecontrol namespace, which RemoteCotrolProvider reads back.
 */
package cn.talvoria.netcall.remoteControl.smackx;

import org.jivesoftware.smack.packet.IQ;

public class RemoteControlIQ extends IQ {

    private String remoteConnectID;
    private String startSuccess;

    public void setRemoteConnectID(String remoteConnectID) {
        this.remoteConnectID = remoteConnectID;
    }

    public String getRemoteConnectID() {
        return this.remoteConnectID;
    }

    public void setStartSuccess(String startSuccess) {
        this.startSuccess = startSuccess;
    }

    public String getStartSuccess() {
        return this.startSuccess;
    }

    @Override
    public String getChildElementXML() {
        StringBuilder sb = new StringBuilder();
        sb.append("<query xmlns=\"ng:iq:remotecontrol\">");
        // Each child is written only when its field is non-null and non-empty, so ID 123 gives a
        // query holding just <connect id="123"></connect>, and a reply holds just the result
        // element.
        if (remoteConnectID != null && !remoteConnectID.isEmpty())
            sb.append("<connect id=\"" + remoteConnectID + "\"></connect>");
        if (startSuccess != null && !startSuccess.isEmpty())
            sb.append("<result>" + startSuccess + "</result>");
        sb.append("</query>");
        return sb.toString();
    }
}
