/*
 * Panel that lists the official groups a user can join: a heading label above a scrollable
 * container of JoinGroupItem rows. The constructor lays out the panel and then runs the search at
 * once over the current XMPP connection. Each result becomes a row showing its JID, name and
 * count, with an icon picked by the group name.
 */
package cn.talvoria.netcall.muc.searchgroup.ui;

import cn.talvoria.netcall.muc.ChinaGroupPic;
import cn.talvoria.smackx.searchchinagroup.ChinaGroupInfo;
import cn.talvoria.smackx.searchchinagroup.SearchChinaGroupManager;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.spark.SparkManager;

public class JoinOfficalGroupPanel extends JPanel
{

	private static final long serialVersionUID = 1L;
	private JoinGroupPanelContainer container;
	private JLabel descriptionLabel;

	public JoinOfficalGroupPanel()
	{
		this.setLayout(new GridBagLayout());
		descriptionLabel = new JLabel("欢迎加入示例官方群进行交流....");
		descriptionLabel.setFont(new Font("dialog", Font.BOLD, 12));
		container = new JoinGroupPanelContainer();
		JScrollPane scropPane = new JScrollPane(container);
		scropPane.setPreferredSize(new Dimension(188, 320));
		this.add(descriptionLabel, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		// The scroll pane gets all extra space (weights 1,1 and BOTH fill) while the label keeps
		// its natural size.
		this.add(scropPane, new GridBagConstraints(0, 1, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
		searchOfficialGroup();
	}

	/**
	 * Clears the old rows first so repeated calls replace rather than append; validate and repaint
	 * make the newly added rows appear.
	 */
	public void searchOfficialGroup()
	{
		container.removeAllGroupItem();
		try
		{
			List<ChinaGroupInfo> groupInfos = SearchChinaGroupManager.getInstance(SparkManager.getConnection()).getChinaGroupInfo("官方群...", "official");
			for (ChinaGroupInfo info : groupInfos)
			{
				JoinGroupItem groupItem = new JoinGroupItem(info.getJid(), info.getName(), info.getCount());
				groupItem.getGroupNameLabel().setIcon(ChinaGroupPic.getRoomIcon(info.getName()));
				container.addGroupItem(groupItem);
			}
			container.validate();
			container.repaint();
		}
		catch (XMPPException e)
		{
			// On failure the list stays empty, since it was cleared above, and the label says so.
			e.printStackTrace();
			descriptionLabel.setText("获取官方群失败....");
		}
	}
}
