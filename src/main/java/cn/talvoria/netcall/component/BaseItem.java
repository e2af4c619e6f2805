package cn.talvoria.netcall.component;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.sparkimpl.plugin.layout.LayoutSettings;
import org.jivesoftware.sparkimpl.plugin.layout.LayoutSettingsManager;
import org.jivesoftware.sparkimpl.settings.local.LocalPreferences;
import org.jivesoftware.sparkimpl.settings.local.SettingsManager;

/**
 * A list item panel showing an icon, a display name and a description.
 */
public class BaseItem extends JPanel {

	private JLabel imageLabel;
	private JLabel displayNameLabel;
	private JLabel descriptionLabel;
	private String url;
	private String id;
	private String pid;
	private Icon icon;
	private String name;
	private String groupGrade;
	/**
	 * The position of this item within its group.
	 */
	private int position = Integer.MAX_VALUE;

	private String status;

	/**
	 * The group name this item belongs.
	 */
	private String groupName;

	boolean available;

	private Presence presence;

	private String hash = "";

	private File contactsDir;

	private JLabel sideIcon;

	private JLabel sideIconBorder;

	private int fontSize;

	private int iconSize;

	private boolean avatarsShowing;

	/**
	 * Create a new item. If displayName is null, the name is shown instead.
	 */
	public BaseItem(String id, String name, Icon icon, String url, String pid, String displayName) {
		// Font size, icon size and avatar visibility are read once here. Later preference changes
		// do not reach an existing item.
		setLayout(new GridBagLayout());
		LocalPreferences pref = SettingsManager.getLocalPreferences();
		fontSize = pref.getContactListFontSize();
		iconSize = pref.getContactListIconSize();
		avatarsShowing = pref.areAvatarsVisible();
		presence = new Presence(Presence.Type.unavailable);

		displayNameLabel = new JLabel();
		descriptionLabel = new JLabel();
		imageLabel = new JLabel();
		if (null != icon) {
			imageLabel.setIcon(icon);
		}
		sideIcon = new JLabel();
		sideIconBorder = new JLabel();
		displayNameLabel.setHorizontalTextPosition(SwingConstants.LEFT);
		displayNameLabel.setHorizontalAlignment(SwingConstants.LEFT);

		if (null == displayName) {
			displayNameLabel.setText(name);
		} else {
			displayNameLabel.setText(displayName);
		}

		descriptionLabel.setFont(new Font("Dialog", Font.PLAIN, fontSize));
		descriptionLabel.setForeground((Color) UIManager.get("ContactItemDescription.foreground"));
		descriptionLabel.setHorizontalTextPosition(SwingConstants.LEFT);
		descriptionLabel.setHorizontalAlignment(SwingConstants.LEFT);

		setOpaque(true);

		// The icon spans two rows in column 0. The name in column 1 takes all extra width (weightx
		// 1.0), and the description sits beside it in column 2.
		add(imageLabel, new GridBagConstraints(0, 0, 1, 2, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 15, 3, 0), 0, 0));
		add(displayNameLabel, new GridBagConstraints(1, 0, 1, 1, 1.0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 0), 0, 0));
		add(descriptionLabel, new GridBagConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 2, 0), 0, 0));

		this.id = id;
		this.name = name;
		this.icon = icon;
		this.url = url;
		this.pid = pid;
		// Without a displayName the name is shown, truncated. This must run after name is
		// assigned, because it reads the name and calls length() on it. A null name throws here.
		if (null == displayName) {
			setDisplayName();
		}
	}

	/**
	 * Returns the name used for display.
	 */
	public String getDisplayName() {
		return this.name;
	}

	public String getName() {
		return name;

	}

	public void setName(String name) {
		this.name = name;
		// Re-applies truncation so the label follows the new name.
		setDisplayName();
	}

	public String getGroupGrade() {
		return groupGrade;
	}

	public void setGroupGrade(String groupGrade) {
		this.groupGrade = groupGrade;
	}

	/**
	 * Returns the position this item takes within the group.
	 * 
	 * @return the position of the item in the group.
	 */
	public int getPosition() {
		return position;
	}

	/**
	 * Sets the position this item takes within the group.
	 * 
	 * @param position
	 *            the position of the item within the group.
	 */
	public void setPosition(int position) {
		this.position = position;
	}

	// Truncates the shown name depending on the main window height.
	private void setDisplayName() {
		String displayName = this.getDisplayName();
		// The length is taken from the name as shown, after unescapeNode.
		int nickLength = StringUtils.unescapeNode(displayName).length();

		LayoutSettings settings = LayoutSettingsManager.getLayoutSettings();
		int maxLength = (int) Math.round(settings.getMainWindowHeight() / 15.2);
		if (nickLength > maxLength) {
			displayNameLabel.setText(StringUtils.unescapeNode(displayName).substring(0, maxLength) + "...");
		} else {
			displayNameLabel.setText(StringUtils.unescapeNode(displayName));
		}

	}

	/**
	 * Returns the id of the item.
	 * 
	 * @return the id of this item.
	 */
	public String getID() {
		return id;
	}

	/**
	 * Returns the icon of the item.
	 * 
	 * @return the icon of this item.
	 */
	public Icon getIcon() {
		return icon;
	}

	/**
	 * Sets the icon of the item.
	 * 
	 * @param icon
	 *            the icon of this item.
	 */
	public void setIcon(Icon icon) {
		this.icon = icon;
		imageLabel.setIcon(icon);
	}

	/**
	 * Returns the group name of the item.
	 * 
	 * @return the group name of this item.
	 */
	public String getGroupName() {
		return groupName;
	}

	/**
	 * Sets the group name of the item.
	 * 
	 * @param groupName
	 *            the group name of this item.
	 */
	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	/**
	 * Returns the JLabel showing the display name.
	 * 
	 * @return the JLabel showing the display name.
	 */
	public JLabel getNicknameLabel() {
		return displayNameLabel;
	}

	/**
	 * Returns the JLabel showing the description.
	 * 
	 * @return the JLabel showing the description.
	 */
	public JLabel getDescriptionLabel() {
		return descriptionLabel;
	}

	private boolean hashExists(String hash) {
		contactsDir.mkdirs();
		final File imageFile = new File(contactsDir, hash);
		return imageFile.exists();
	}

	public String getURL() {
		return url;
	}

	public void setURL(String url) {
		this.url = url;
	}

	/**
	 * Returns the text currently shown in the display name label.
	 * 
	 * @return the shown display name.
	 */
	public String toString() {
		// Returns the label text, which may be truncated and unescaped, not the raw name.
		return displayNameLabel.getText();
	}

	public void setSideIcon(Icon icon) {
		sideIcon.setIcon(icon);
	}

	public void setSideIconBorder(Icon icon) {
		sideIconBorder.setIcon(icon);
	}
}
