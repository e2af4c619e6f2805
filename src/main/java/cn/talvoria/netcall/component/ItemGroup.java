/*
 * Swing panel that lists BaseItems under a collapsible title and keeps them sorted by position.
 * One shared mouse listener is attached to each added item and removed with it. It turns a left
 * double-click into doDoubleClick, and the platform's popup gesture into firePopupEvent. Both do
 * nothing here, and subclasses override them to act on items.
 */
package cn.talvoria.netcall.component;

import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.jivesoftware.spark.component.VerticalFlowLayout;
import org.jivesoftware.spark.component.panes.CollapsiblePane;

/**
 * A titled, collapsible list of items ordered by their position. A double-click on an item calls
 * doDoubleClick, the popup trigger calls firePopupEvent.
 */
public class ItemGroup extends CollapsiblePane {

	private String groupName;
	private List<BaseItem> items = new ArrayList<BaseItem>();
	private JPanel listPanel = new JPanel();

	/**
	 * The popup test runs on both press and release, because some platforms raise the popup
	 * trigger on press and others on release.
	 */
	private MouseAdapter itemListener = new MouseAdapter() {
		public void mouseClicked(MouseEvent e) {
			if (e.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(e)) {
				doDoubleClick((BaseItem) e.getSource());
			}
		}

		public void mousePressed(MouseEvent e) {
			checkPopup(e);
		}

		public void mouseReleased(MouseEvent e) {
			checkPopup(e);
		}

		private void checkPopup(MouseEvent e) {
			if (e.isPopupTrigger()) {
				// The event is moved from the item's coordinates into the group's, so a menu can
				// be placed relative to the group.
				firePopupEvent(SwingUtilities.convertMouseEvent((BaseItem) e.getSource(), e, ItemGroup.this),
						(BaseItem) e.getSource());
			}
		}
	};

	/**
	 * Explicit comparisons give -1, 0 or 1, with no subtraction that could overflow.
	 */
	private static final Comparator<BaseItem> POSITION_COMPARATOR = new Comparator<BaseItem>() {
		public int compare(BaseItem item1, BaseItem item2) {
			return item1.getPosition() < item2.getPosition() ? -1
					: item1.getPosition() == item2.getPosition() ? 0 : 1;
		}
	};

	public ItemGroup(String groupName) {
		this.groupName = groupName;
		setTitle(groupName);
		listPanel.setLayout(new VerticalFlowLayout(VerticalFlowLayout.TOP, 0, 0, true, false));
		listPanel.setBackground((Color) UIManager.get("ContactItem.background"));
		setContentPane(listPanel);
	}

	public String getGroupName() {
		return groupName;
	}

	public List<BaseItem> getItems() {
		return items;
	}

	public BaseItem getItemByID(String id) {
		for (BaseItem item : items) {
			if (item.getID().equals(id)) {
				return item;
			}
		}
		return null;
	}

	public void addItem(BaseItem item) {
		items.add(item);
		// Collections.sort is stable, so items with the same position stay in the order they were
		// added. The list index after sorting is then the panel slot where the item goes, which
		// keeps the list and the panel aligned.
		Collections.sort(items, POSITION_COMPARATOR);
		item.addMouseListener(itemListener);
		listPanel.add(item, items.indexOf(item));
		listPanel.revalidate();
		listPanel.repaint();
	}

	public void removeItem(BaseItem item) {
		// Nothing is detached or repainted for an item that is not in the list.
		if (items.remove(item)) {
			item.removeMouseListener(itemListener);
			listPanel.remove(item);
			listPanel.revalidate();
			listPanel.repaint();
		}
	}

	/**
	 * An unknown id finds null, which is not in the list, so no item is removed.
	 */
	public void removeItem(String id) {
		removeItem(getItemByID(id));
	}

	/**
	 * Hook for subclasses; it is called on the event thread with the clicked item.
	 */
	public void doDoubleClick(BaseItem item) {
	}

	/**
	 * The event is in this group's coordinates.
	 */
	public void firePopupEvent(MouseEvent e, BaseItem item) {
	}
}
