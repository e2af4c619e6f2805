package cn.talvoria.netcall.consultant.ui;

import cn.talvoria.smackx.consultant.packet.SpecialistPresence;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jivesoftware.resource.SparkRes;
import org.jivesoftware.spark.util.ModelUtil;

/**
 * One row of a SpecialistGroup: presence icon, true name, status text and queue count of a specialist.
 * Items keep the default identity equals, since one spid has an item in each of its groups.
 */
public class SpecialistItem extends JPanel {

    private final String alias;
    private final String nickname;
    private final String jid;
    private String groupName;
    private String status;
    private SpecialistPresence presence = new SpecialistPresence("offline");
    private boolean available;

    private final JLabel imageLabel = new JLabel();
    private final JLabel nicknameLabel = new JLabel();
    private final JLabel descriptionLabel = new JLabel();
    private final JLabel queueSizeLabel = new JLabel();

    /**
     * @param alias    the spid.
     * @param nickname the true name, may be null.
     * @param jid      the specialist's user JID, may be null.
     */
    public SpecialistItem(String alias, String nickname, String jid) {
        super(new GridBagLayout());
        this.alias = alias;
        this.nickname = nickname;
        this.jid = jid;

        nicknameLabel.setText(getDisplayName());
        descriptionLabel.setFont(new Font("Dialog", Font.PLAIN, 11));
        descriptionLabel.setForeground(Color.GRAY);
        queueSizeLabel.setFont(new Font("Dialog", Font.PLAIN, 11));
        queueSizeLabel.setForeground(new Color(73, 113, 196));
        updatePresenceIcon(presence);

        add(imageLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 15, 1, 0), 0, 0));
        add(nicknameLabel, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 5, 1, 0), 0, 0));
        add(descriptionLabel, new GridBagConstraints(2, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 5, 1, 0), 0, 0));
        add(queueSizeLabel, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(1, 5, 1, 5), 0, 0));
    }

    public String getAlias() {
        return alias;
    }

    public String getNickname() {
        return nickname;
    }

    public String getJID() {
        return jid;
    }

    /**
     * The true name, else the spid, else the JID; never null.
     */
    public String getDisplayName() {
        if (ModelUtil.hasLength(nickname)) {
            return nickname;
        }
        if (ModelUtil.hasLength(alias)) {
            return alias;
        }
        return jid != null ? jid : "";
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public SpecialistPresence getPresence() {
        return presence;
    }

    public void setPresence(SpecialistPresence presence) {
        this.presence = presence;
        available = presence.isAvailable();
        updatePresenceIcon(presence);
    }

    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    /**
     * Restores the icon and the plain name style of the presence; an offline name is grey.
     */
    public void updatePresenceIcon(SpecialistPresence presence) {
        setIcon(getIconFromPresence(presence));
        nicknameLabel.setFont(new Font("Dialog", Font.PLAIN, 12));
        nicknameLabel.setForeground(presence.isAvailable() ? Color.BLACK : Color.GRAY);
    }

    public static Icon getIconFromPresence(SpecialistPresence presence) {
        return SparkRes.getImageIcon(presence.isAvailable() ? "GREEN_BALL" : SparkRes.CLEAR_BALL_ICON);
    }

    public void setIcon(Icon icon) {
        imageLabel.setIcon(icon);
    }

    public JLabel getNicknameLabel() {
        return nicknameLabel;
    }

    public String getStatus() {
        return status;
    }

    public void setStatusText(String status) {
        this.status = status;
        descriptionLabel.setText(status);
    }

    /**
     * Shows the queue count; "" shows nothing.
     */
    public void setQueueSizeText(String text) {
        queueSizeLabel.setText(ModelUtil.hasLength(text) ? "排队:" + text : "");
    }

    public void showUserComingOnline() {
        nicknameLabel.setFont(new Font("Dialog", Font.BOLD, 12));
        nicknameLabel.setForeground(new Color(255, 128, 0));
    }

    public void showUserGoingOfflineOnline() {
        nicknameLabel.setFont(new Font("Dialog", Font.BOLD, 12));
        nicknameLabel.setForeground(Color.RED);
    }

    /**
     * Specialists have no avatars; the presence icon stays.
     */
    public void updateAvatarInSideIcon() {
    }
}
