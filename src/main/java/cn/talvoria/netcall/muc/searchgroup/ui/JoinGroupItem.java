/*
 * A panel for one search result: the group name in the centre, the member count at the right and
 * an apply button below.
 */
package cn.talvoria.netcall.muc.searchgroup.ui;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jivesoftware.spark.component.RolloverButton;

/**
 * One group found: its name, member count and a button to apply to join it.
 */
public class JoinGroupItem extends JPanel {

	private static final long serialVersionUID = 1L;
	private JLabel groupNameLabel;

	public JoinGroupItem(final String jid, final String name, int count) {
		setLayout(new BorderLayout(5, 0));
		groupNameLabel = new JLabel(name);
		RolloverButton applyButton = new RolloverButton("申请加入");
		applyButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Each click builds a new apply dialog from the final jid and name captured by the
				// constructor.
				new SendGroupApplyDialog(jid, name).invoke();
			}
		});
		add(groupNameLabel, BorderLayout.CENTER);
		// For example, a count of 12 shows as "12人".
		add(new JLabel(count + "人"), BorderLayout.EAST);
		add(applyButton, BorderLayout.SOUTH);
	}

	/**
	 * Lets SearchGroupDialog set an icon on the name label after the row is built.
	 */
	public JLabel getGroupNameLabel() {
		return groupNameLabel;
	}
}
