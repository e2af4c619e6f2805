// Stand-in for the host client's local preferences: the settings the code reads and writes, as properties.
package org.jivesoftware.sparkimpl.settings.local;

import java.util.Properties;

import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.spark.SparkManager;

public class LocalPreferences {
    final Properties props;

    LocalPreferences(Properties props) {
        this.props = props;
    }

    private boolean getBoolean(String key, boolean def) {
        return Boolean.parseBoolean(props.getProperty(key, Boolean.toString(def)));
    }

    private void setBoolean(String key, boolean value) {
        props.setProperty(key, Boolean.toString(value));
    }

    private int getInt(String key, int def) {
        return Integer.parseInt(props.getProperty(key, Integer.toString(def)));
    }

    public boolean isPublicLogin() {
        return getBoolean("publicLogin", true);
    }

    public String getServername() {
        return props.getProperty("servername", "127.0.0.1");
    }

    public void setSTSWebSiteName(String value) {
        props.setProperty("stsWebSiteName", value);
    }

    public void setSTSWebSitePort(String value) {
        props.setProperty("stsWebSitePort", value);
    }

    public void setWebSiteIdentity(String value) {
        props.setProperty("webSiteIdentity", value);
    }

    public void setSSOSiteIdentity(String value) {
        props.setProperty("ssoSiteIdentity", value);
    }

    public void setMD5key(String value) {
        props.setProperty("md5key", value);
    }

    public void setISVkey(String value) {
        props.setProperty("isvkey", value);
    }

    /** "Enter" or "Ctrl+Enter". */
    public String getHotKeySendMessage() {
        return props.getProperty("hotKeySendMessage", "Enter");
    }

    public void setHotKeySendMessage(String value) {
        props.setProperty("hotKeySendMessage", value);
    }

    /** Whether closing the main window exits (true) or hides it (false). */
    public boolean isDirectWhenClose() {
        return getBoolean("directWhenClose", false);
    }

    public void setDirectWhenClose(boolean value) {
        setBoolean("directWhenClose", value);
    }

    /** Whether closing the main window asks first. */
    public boolean isShowConfirmDialog() {
        return getBoolean("showConfirmDialog", true);
    }

    public void setShowConfirmDialog(boolean value) {
        setBoolean("showConfirmDialog", value);
    }

    public int getContactListFontSize() {
        return getInt("contactListFontSize", 12);
    }

    public int getContactListIconSize() {
        return getInt("contactListIconSize", 24);
    }

    public boolean areAvatarsVisible() {
        return getBoolean("avatarsVisible", true);
    }

    public boolean areVCardsVisible() {
        return getBoolean("vcardsVisible", true);
    }

    /** Off by default: offline contacts are then listed in their own groups. */
    public boolean isOfflineGroupVisible() {
        return getBoolean("offlineGroupVisible", false);
    }

    public void setOfflineGroupVisible(boolean value) {
        setBoolean("offlineGroupVisible", value);
    }

    /** On by default, so groups whose contacts are all offline are listed too. */
    public boolean isEmptyGroupsShown() {
        return getBoolean("emptyGroupsShown", true);
    }

    public void setEmptyGroupsShown(boolean value) {
        setBoolean("emptyGroupsShown", value);
    }

    public boolean isOfflineUsersShown() {
        return getBoolean("offlineUsersShown", true);
    }

    public void setOfflineUsersShown(boolean value) {
        setBoolean("offlineUsersShown", value);
    }

    /** The user's nickname; by default the account name. */
    public String getNickname() {
        return props.getProperty("nickname", StringUtils.parseName(SparkManager.getConnection().getUser()));
    }

    /** "x,y,width,height". */
    public String getMainWindowBounds() {
        return props.getProperty("mainWindowBounds", "100,100,320,600");
    }

    public void setMainWindowBounds(String value) {
        props.setProperty("mainWindowBounds", value);
    }
}
