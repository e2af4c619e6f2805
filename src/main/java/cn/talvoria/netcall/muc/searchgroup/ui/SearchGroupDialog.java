/*
 * Lays out a panel with the official-group list at the west and a keyword search with results and
 * a count at the centre. A search queries the group service twice through SearchChinaGroupManager,
 * first for official and then for normal groups. It rebuilds the result list with one
 * JoinGroupItem per group. invoke() shows the panel in a modal dialog over the main window.
 */
package cn.talvoria.netcall.muc.searchgroup.ui;

import cn.talvoria.netcall.muc.ChinaGroupPic;
import cn.talvoria.smackx.searchchinagroup.ChinaGroupInfo;
import cn.talvoria.smackx.searchchinagroup.SearchChinaGroupManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.spark.SparkManager;
import org.jivesoftware.spark.util.log.Log;

/**
 * 查找群: the official groups on the left, a keyword search over official and normal groups on
 * the right.
 */
public class SearchGroupDialog extends JPanel {

	private static final long serialVersionUID = 1L;
	private JTextField keywordField = new JTextField(12);
	private JLabel resultLabel = new JLabel();
	private JoinGroupPanelContainer container = new JoinGroupPanelContainer();

	public SearchGroupDialog() {
		setLayout(new BorderLayout(5, 5));
		JPanel searchPanel = new JPanel(new BorderLayout(5, 5));
		JPanel keywordPanel = new JPanel();
		JButton searchButton = new JButton("查找");
		keywordPanel.add(new JLabel("关键字:"));
		keywordPanel.add(keywordField);
		keywordPanel.add(searchButton);
		JScrollPane scrollPane = new JScrollPane(container);
		scrollPane.setPreferredSize(new Dimension(240, 320));
		searchPanel.add(keywordPanel, BorderLayout.NORTH);
		searchPanel.add(scrollPane, BorderLayout.CENTER);
		searchPanel.add(resultLabel, BorderLayout.SOUTH);
		add(new JoinOfficalGroupPanel(), BorderLayout.WEST);
		add(searchPanel, BorderLayout.CENTER);

		// One listener serves both the button and Enter in the keyword field.
		ActionListener search = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Trimmed, so "  abc " searches "abc"; a blank field still searches with "".
				search(keywordField.getText().trim());
			}
		};
		searchButton.addActionListener(search);
		keywordField.addActionListener(search);
	}

	/**
	 * Runs on the event thread and blocks the UI during both queries.
	 */
	private void search(String keyword) {
		// Old results are cleared first, so a failed search leaves an empty list, not stale rows.
		container.removeAllGroupItem();
		List<ChinaGroupInfo> groupInfos = new ArrayList<ChinaGroupInfo>();
		try {
			SearchChinaGroupManager manager = SearchChinaGroupManager.getInstance(SparkManager.getConnection());
			groupInfos.addAll(manager.getChinaGroupInfo(keyword, "official"));
			// Official groups come first in the list because they are added first.
			groupInfos.addAll(manager.getChinaGroupInfo(keyword, "normal"));
		} catch (XMPPException e) {
			// If the official query throws, the normal query is skipped; if only the normal query
			// throws, the official results stay and are shown.
			Log.error("search groups failed", e);
		}
		for (ChinaGroupInfo info : groupInfos) {
			JoinGroupItem groupItem = new JoinGroupItem(info.getJid(), info.getName(), info.getCount());
			groupItem.getGroupNameLabel().setIcon(ChinaGroupPic.getRoomIcon(info.getName()));
			container.addGroupItem(groupItem);
		}
		// Counts what was gathered, for example 2 official and 3 normal groups give "找到5个群".
		resultLabel.setText("找到" + groupInfos.size() + "个群");
		// Needed after changing children so the scroll pane lays out and paints the new rows.
		container.revalidate();
		container.repaint();
	}

	/**
	 * Each call builds a new modal dialog around this same panel; setVisible blocks until it is
	 * closed.
	 */
	public void invoke() {
		JDialog dlg = new JDialog(SparkManager.getMainWindow(), "查找群", true);
		dlg.getContentPane().add(this);
		dlg.pack();
		dlg.setLocationRelativeTo(SparkManager.getMainWindow());
		dlg.setVisible(true);
	}
}
