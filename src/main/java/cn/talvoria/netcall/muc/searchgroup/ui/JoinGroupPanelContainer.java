/*
 * Stacks the join rows top to bottom with no gaps.
 */
package cn.talvoria.netcall.muc.searchgroup.ui;

import javax.swing.JPanel;

import org.jivesoftware.spark.component.VerticalFlowLayout;

/**
 * A vertical list of JoinGroupItem rows.
 */
public class JoinGroupPanelContainer extends JPanel {

	private static final long serialVersionUID = 1L;

	public JoinGroupPanelContainer() {
		setLayout(new VerticalFlowLayout(VerticalFlowLayout.TOP, 0, 0, true, false));
	}

	public void addGroupItem(JoinGroupItem item) {
		add(item);
	}

	/**
	 * Callers must revalidate and repaint afterwards, as SearchGroupDialog.search does.
	 */
	public void removeAllGroupItem() {
		removeAll();
	}
}
