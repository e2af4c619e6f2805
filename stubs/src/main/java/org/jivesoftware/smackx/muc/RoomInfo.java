// Replaces Smack 3.2.1's RoomInfo (ahead of smackx on the classpath) with the server's extra
// disco#info fields: room grade, the asker's last offline time and the member limit.
package org.jivesoftware.smackx.muc;

import java.util.Iterator;

import org.jivesoftware.smackx.Form;
import org.jivesoftware.smackx.FormField;
import org.jivesoftware.smackx.packet.DiscoverInfo;

public class RoomInfo {
    private int occupantsCount = -1;
    private String roomGrade;
    private String userOfflineDate = "";
    private int maxUsers;

    RoomInfo(DiscoverInfo info) {
        Form form = Form.getFormFrom(info);
        if (form == null) {
            return;
        }
        String value = value(form, "muc#roominfo_occupants");
        if (value != null) {
            occupantsCount = Integer.parseInt(value);
        }
        roomGrade = value(form, "muc#roominfo_roomgrade");
        value = value(form, "muc#roominfo_userofflinedate");
        if (value != null) {
            userOfflineDate = value;
        }
        value = value(form, "muc#roominfo_maxusers");
        if (value != null) {
            maxUsers = Integer.parseInt(value);
        }
    }

    private static String value(Form form, String var) {
        FormField field = form.getField(var);
        Iterator<String> values = field == null ? null : field.getValues();
        return values != null && values.hasNext() ? values.next() : null;
    }

    public int getOccupantsCount() {
        return occupantsCount;
    }

    public String getRoomGrade() {
        return roomGrade;
    }

    /** yyyyMMdd'T'HH:mm:ss, or "" when the server gives none. */
    public String getUserOfflineDate() {
        return userOfflineDate;
    }

    public int getMaxUsers() {
        return maxUsers;
    }
}
