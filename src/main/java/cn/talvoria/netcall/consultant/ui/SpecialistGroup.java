package cn.talvoria.netcall.consultant.ui;

import cn.talvoria.netcall.consultant.ConsultantPlugin;
import cn.talvoria.netcall.consultant.SpecialistPresenceManager;
import cn.talvoria.netcall.consultant.SpecialistQueueSizeManager;
import cn.talvoria.smackx.consultant.packet.SpecialistPresence;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.Timer;
import javax.swing.UIManager;

import org.jivesoftware.resource.Res;
import org.jivesoftware.spark.PluginManager;
import org.jivesoftware.spark.component.VerticalFlowLayout;
import org.jivesoftware.spark.component.panes.CollapsiblePane;
import org.jivesoftware.spark.component.renderer.JPanelRenderer;
import org.jivesoftware.spark.util.GraphicUtils;
import org.jivesoftware.spark.util.ModelUtil;
import org.jivesoftware.spark.util.log.Log;
import org.jivesoftware.sparkimpl.settings.local.LocalPreferences;
import org.jivesoftware.sparkimpl.settings.local.SettingsManager;

/**
 * Represents a group of <code>SpecialistItem</code> objects in the ContactList.
 */
public class SpecialistGroup extends CollapsiblePane implements
        MouseListener {

    /**
     * Online items. In the model they always come first, in sorted order, so an item's index in
     * the sorted copy is its model position.
     */
    private List<SpecialistItem> contactItems = new ArrayList<SpecialistItem>();
    private List<SpecialistGroup> contactGroups = new ArrayList<SpecialistGroup>();
    private List<SpecialistGroupListener> listeners = new ArrayList<SpecialistGroupListener>();
    /**
     * Offline items are kept apart from contactItems. When shown, they sit in the model after all
     * online items.
     */
    private List<SpecialistItem> offlineContacts = new ArrayList<SpecialistItem>();

    private String groupName;

    private DefaultListModel model;
    private JList contactItemList;
    private JPanel listPanel;

    private int totalCount = 0;

    /**
     * Placeholder row. It is removed from the model once an offline item is inserted.
     */
    private final SpecialistItem noContacts = new SpecialistItem(Res.getString("group.empty"), null, null);


    /**
     * Creates a default group.
     */
    public SpecialistGroup() {
    }

    private final ListMotionListener motionListener = new ListMotionListener();

    private boolean canShowPopup;

    private LocalPreferences preferences;

    public static KeyEvent activeKeyEvent;

    private boolean isHide;

    /**
     * Sort key for subgroups under GROUP_SORT, lowest first. A group whose position is never set
     * sorts after groups given a smaller position.
     */
    private int position = Integer.MAX_VALUE;

    /**
     * Creates a new instance of a <code>SpecialistGroup</code>. The
     * new SpecialistGroup will have the label of the new group displayed next
     * to its header.
     *
     * @param groupName the name of this <code>SpecialistGroup</code>.
     */
    public SpecialistGroup(String groupName) {
        super();
        model = new DefaultListModel();
        contactItemList = new JList(model);
        preferences = SettingsManager.getLocalPreferences();
        // Only the part after the last "::" is shown, so "A::B" is titled "B".
        setTitle(getGroupTitle(groupName));


        contactItemList.setCellRenderer(new JPanelRenderer());
        this.groupName = groupName;

        listPanel = new JPanel(new VerticalFlowLayout(VerticalFlowLayout.TOP, 0, 0, true, false));
        listPanel.add(contactItemList, listPanel);
        setContentPane(listPanel);

        // The title pane is checked on both press and release because platforms differ in which
        // event reports isPopupTrigger().
        getTitlePane().addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                checkPopup(e);
            }

            public void mouseReleased(MouseEvent e) {
                checkPopup(e);
            }

            public void checkPopup(MouseEvent e) {
                if (e.isPopupTrigger()) {
                    e.consume();
                    fireContactGroupPopupEvent(e);
                }
            }
        });

        contactItemList.addMouseListener(this);

        noContacts.getNicknameLabel().setFont(new Font("Dialog", Font.PLAIN, 12));
        noContacts.getNicknameLabel().setForeground(Color.GRAY);


        // Add Pop-up window
        addPopupWindow();
    }

    public void addOfflineContactItem(String spid, String nickname, String jid, String status) {
        SpecialistItem offlineItem = new SpecialistItem(spid, nickname, jid);
        offlineItem.setGroupName(getGroupName());
        // The presence is dereferenced directly, so SpecialistPresenceManager must return a
        // non-null presence for every spid passed here.
        SpecialistPresence offlinePresence = SpecialistPresenceManager.getSpecialistPresence(spid);
        offlineItem.setPresence(offlinePresence);
        if (offlinePresence.isAvailable()) {
            //显示排队数量
            String queueSizeInfo = SpecialistQueueSizeManager.getInstance().getQueueSize(spid);
            offlineItem.setQueueSizeText(queueSizeInfo);
            // An available item also joins the online items. The insertOfflineContactItem call
            // below then finds it already in the model and returns.
            addContactItem(offlineItem);
        }
        offlineItem.setIcon(SpecialistItem.getIconFromPresence(offlinePresence));

        // A null or empty status leaves the item's status text untouched.
        if (ModelUtil.hasLength(status)) {
            offlineItem.setStatusText(status);
        }

        offlineContacts.add(offlineItem);
        insertOfflineContactItem(offlineItem);
    }

    /**
     * Inserts a ContactItem into the view without adding it to the collective contactItems
     * collection.
     *
     * @param offlineItem
     */
    public void insertOfflineContactItem(SpecialistItem offlineItem) {
        // Prevents the same item from appearing twice in the view.
        if (model.contains(offlineItem)) {
            return;
        }

        // Items are placed in this group's model only when this preference is false. Otherwise
        // they stay only in offlineContacts.
        if (!preferences.isOfflineGroupVisible()) {
            Collections.sort(offlineContacts, itemComparator);

            // Find out where this item currently is in the group.
            int index = offlineContacts.indexOf(offlineItem);
            int totalListSize = contactItems.size();

            // Offline items follow the online ones. With 3 online items and this item at index 1
            // among the sorted offline items, newPos is 4. It is clamped to model.size() when
            // hidden or missing rows leave the model shorter.
            int newPos = totalListSize + index;
            if (newPos > model.size()) {
                newPos = model.size();
            }

            model.insertElementAt(offlineItem, newPos);
            if (model.contains(noContacts)) {
                model.removeElement(noContacts);
            }
        }
    }

    public void removeOfflineContactItem(SpecialistItem item) {
        offlineContacts.remove(item);
        removeContactItem(item);
    }

    public void removeOfflineContactItem(String spid) {
        // Iterates a copy because removeOfflineContactItem removes from offlineContacts. Every
        // entry whose alias matches is removed.
        List<SpecialistItem> items = new ArrayList<SpecialistItem>(offlineContacts);
        for (SpecialistItem item : items) {
            if (item.getAlias().equals(spid)) {
                removeOfflineContactItem(item);

            }
        }
    }

    /**
     * Toggles offline ContactItem objects from being displayed.
     *
     * @param show the new visibility state of offline ContactItems
     */
    public void toggleOfflineVisibility(boolean show) {
        // Iterates a copy because insertOfflineContactItem sorts offlineContacts, which would
        // break an iterator over that list. Hiding removes items from the model only;
        // offlineContacts keeps them. An available item added as an offline entry is also an
        // online item, and its row stays.
        List<SpecialistItem> items = new ArrayList<SpecialistItem>(offlineContacts);
        for (SpecialistItem item : items) {
            if (show) {
                insertOfflineContactItem(item);
            } else if (!contactItems.contains(item)) {
                model.removeElement(item);
            }
        }

        if (model.getSize() == 0) {
        }
    }

    /**
     * Adds a contact to this item list.
     *
     * @param item the ContactItem to add.
     */
    public void addContactItem(SpecialistItem item) {
        // Drops any offline entry with the same alias first, so one specialist is not listed both
        // offline and online.
        removeOfflineContactItem(item.getAlias());

        if (model.contains(noContacts)) {
        }
        if (Res.getString("group.offline").equals(groupName)) {
            item.getNicknameLabel().setFont(new Font("Dialog", Font.PLAIN, 12));
            item.getNicknameLabel().setForeground(Color.GRAY);
        }
        item.setGroupName(getGroupName());
        contactItems.add(item);

        // Add item at right position.
        List<SpecialistItem> tempItems = getContactItems();
        Collections.sort(tempItems, itemComparator);

        // Find out where this item currently is in the group.
        int index = tempItems.indexOf(item);

        // The selection is captured by value before the insert shifts indices, then re-applied at
        // the items' new positions.
        final Object[] objs = contactItemList.getSelectedValues();

        model.insertElementAt(item, index);

        int[] intList = new int[objs.length];
        for (int i = 0; i < objs.length; i++) {
            SpecialistItem contact = (SpecialistItem) objs[i];
            intList[i] = model.indexOf(contact);
        }

        if (intList.length > 0) {
            contactItemList.setSelectedIndices(intList);
        }

    }

    /**
     * Called on a parent group by a subgroup's updateTitle, so the parent recounts its title from
     * the children's totals.
     */
    public void fireContactGroupUpdated(){
        contactItemList.validate();
        contactItemList.repaint();
        updateTitle();
    }

    public void addContactGroup(SpecialistGroup contactGroup) {
        // Padd Bottom of group accordingly.
        JPanel panel = new JPanel(new GridBagLayout());
        // The wrapper panel indents the subgroup by a 15 px left inset. Slot 0 of listPanel holds
        // contactItemList, hence index + 1 below.
        panel.add(contactGroup, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 15, 0, 0), 0, 0));
        panel.setBackground(Color.white);

        contactGroup.setSubPane(true);

        contactGroups.add(contactGroup);
        // Sorting before indexOf places the wrapper among its siblings by position.
        Collections.sort(contactGroups, GROUP_SORT);
        int index = contactGroups.indexOf(contactGroup);
        listPanel.add(panel, index + 1);
    }

    public void removeContactGroup(SpecialistGroup contactGroup) {
        Component[] comps = listPanel.getComponents();
        try {
            for (Component comp : comps) {
                if (comp instanceof JPanel) {
                    JPanel panel = (JPanel) comp;
                    // Expects every JPanel child of listPanel to be a wrapper whose first
                    // component is a SpecialistGroup. On any exception it logs and still drops the
                    // group from contactGroups.
                    SpecialistGroup group = (SpecialistGroup) panel.getComponent(0);
                    if (group == contactGroup) {
                        listPanel.remove(panel);
                        break;
                    }

                }
            }
        } catch (Exception e) {
            Log.error(e.getMessage(), e);
        }

        contactGroups.remove(contactGroup);
    }

    public void setPanelBackground(final Color color) {
        // Only subgroup wrapper panels are recoloured; the JList itself is not a JPanel.
        Component[] comps = listPanel.getComponents();
        for (Component comp : comps) {
            if (comp instanceof JPanel) {
                JPanel panel = (JPanel) comp;
                panel.setBackground(color);

            }
        }
    }

    public SpecialistGroup getContactGroup(String groupName) {
        // Matches the full name exactly, and searches direct subgroups only, not deeper levels.
        for (SpecialistGroup group : new ArrayList<SpecialistGroup>(contactGroups)) {
            if (group.getGroupName().equals(groupName)) {
                return group;
            }
        }

        return null;
    }

    /**
     * Removes a ContactItem from the ContactGroup.
     *
     * @param item the ContactItem to remove.
     */
    public void removeContactItem(SpecialistItem item) {
        contactItems.remove(item);

        if (contactItems.size() == 0) {
        }

        model.removeElement(item);

        updateTitle();
    }

    /**
     * Removes a ContactItem from the ContactGroup.
     *
     * @param spid the spid to remove.
     */
    public void removeContactItem(String spid) {
        // Matches on getAlias() and removes every match. It iterates a copy because
        // removeContactItem changes contactItems.
        List<SpecialistItem> items = new ArrayList<SpecialistItem>(contactItems);
        for (SpecialistItem item : items) {
            if (item.getAlias().equals(spid)) {
                removeContactItem(item);
            }
        }
    }

    /**
     * Returns the ContactItem with the given displayName.
     *
     * @param displayName the display name of the ContactItem to retrieve.
     * @return the ContactItem that is found. If not found, null is returned.
     */
    public SpecialistItem getContactItemByDisplayName(String displayName) {
        // Exact, case-sensitive match, searching online items only.
        for (SpecialistItem item : new ArrayList<SpecialistItem>(contactItems)) {
            if (item.getDisplayName().equals(displayName)) {
                return item;
            }
        }

        return null;
    }

    /**
     * Returns the ContactItem associated with a JID.
     *
     * @param spid the JID of the ContactItem.
     * @return the corresponding ContactItem of null if not found.
     */
    public SpecialistItem getContactItemBySpid(String spid) {
        for (SpecialistItem item : new ArrayList<SpecialistItem>(contactItems)) {
            if (item.getAlias().equals(spid)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Returns the ContactItem associated with a JID.
     *
     * @param spid       the JID of the ContactItem.
     * @param orOffline if true, offline contact items are searched as well when no online item matches
     * @return the corresponding ContactItem of null if not found.
     */
    public SpecialistItem getContactItemBySpid(String spid, boolean orOffline) {
        for (SpecialistItem item : new ArrayList<SpecialistItem>(contactItems)) {
            if (item.getAlias().equals(spid)) {
                return item;
            }
        }
        if (orOffline) {
            for (SpecialistItem item : new ArrayList<SpecialistItem>(offlineContacts)) {
                if (item.getAlias().equals(spid)) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Returns a sorted copy of the list of ContactItems currently contained in this
     * ContactGroup.
     *
     * @return an Collection of ContactItems.
     */
    public List<SpecialistItem> getContactItems() {
        // Clone object holdings.
        List<SpecialistItem> list = new ArrayList<SpecialistItem>(contactItems);
        // The copy is sorted by display name without regard to case, the same order the model uses
        // for online items.
        Collections.sort(list, itemComparator);

        return list;
    }

    /**
     * Returns an list of the ContactItem objects in the roster.
     *
     * @param offlineContactsToo if true this will include offline ContactItem objects. If false, only
     *                           online ContactItem objects will be included.
     * @return an List of ContactItem objects in the roster.
     */
    public List<SpecialistItem> getContactItems(boolean offlineContactsToo) {
        List<SpecialistItem> list = new ArrayList<SpecialistItem>(contactItems);
        if (offlineContactsToo) {
            // An available specialist's offline entry is also an online item, and one that went
            // offline since keeps it beside the new one: each spid is listed once.
            for (SpecialistItem item : new ArrayList<SpecialistItem>(offlineContacts)) {
                boolean listed = false;
                for (SpecialistItem other : list) {
                    listed |= other.getAlias().equals(item.getAlias());
                }
                if (!listed) {
                    list.add(item);
                }
            }
        }

        // Online and offline items are sorted together here, so they interleave, unlike in the
        // model.
        Collections.sort(list, itemComparator);

        return list;
    }

    /**
     * Returns the group name of this ContactGroup.
     *
     * @return the group name of this ContactGroup.
     */
    public String getGroupName() {
        return groupName;
    }

    public void mouseClicked(MouseEvent e) {
        // Acts on the current selection rather than the row under the pointer. A double click also
        // delivers a count-1 click first, so contactItemClicked fires before
        // contactItemDoubleClicked.
        final Object value = contactItemList.getSelectedValue();
        if (!(value instanceof SpecialistItem)) {
            return;
        }

        SpecialistItem item = (SpecialistItem)value;
        if (e.getClickCount() == 2) {
            fireContactItemDoubleClicked(item);
        } else if (e.getClickCount() == 1) {
            fireContactItemClicked(item);
        }
    }

    public void mouseEntered(MouseEvent e) {
        // locationToIndex gives -1 only when the list is empty.
        final int loc = contactItemList.locationToIndex(e.getPoint());
        if (loc == -1) {
            return;
        }
        final Object value = model.getElementAt(loc);
        if (!(value instanceof SpecialistItem)) {
            return;
        }

        contactItemList.setCursor(GraphicUtils.HAND_CURSOR);
    }

    public void mouseExited(MouseEvent e) {

    }

    public void mousePressed(MouseEvent e) {
        checkPopup(e);
    }

    public void mouseReleased(MouseEvent e) {
        checkPopup(e);
    }

    private void checkPopup(MouseEvent e) {
        if (e.isPopupTrigger()) {
            // Right-clicking an unselected row replaces the selection with that row and fires a
            // click. Right-clicking inside an existing selection keeps it.
            int index = contactItemList.locationToIndex(e.getPoint());
            if (index != -1) {
                int[] indexes = contactItemList.getSelectedIndices();
                boolean selected = false;
                for (int selectedIndex : indexes) {
                    if (index == selectedIndex) {
                        selected = true;
                    }

                }

                // Set default selection
                if (!selected) {
                    contactItemList.setSelectedIndex(index);
                    fireContactItemClicked((SpecialistItem)contactItemList.getSelectedValue());
                }
            }

            // The popup uses the selection across the whole specialist list, not only this group.
            // More than one item gives the collection popup, exactly one gives the single-item
            // popup, and none shows nothing.
            Collection selectedItems = ((ConsultantPlugin) PluginManager.getInstance().getPlugin(ConsultantPlugin.class)).getSpecialistList().getSelectedUsers();
            if (selectedItems.size() > 1) {
                firePopupEvent(e, selectedItems);
            } else if (selectedItems.size() == 1) {
                SpecialistItem contactItem = (SpecialistItem)selectedItems.iterator().next();
                firePopupEvent(e, contactItem);
            }
        }
    }

    public void addContactGroupListener(SpecialistGroupListener listener) {
        listeners.add(listener);
    }

    public void removeContactGroupListener(SpecialistGroupListener listener) {
        listeners.remove(listener);
    }

    private void fireContactItemClicked(SpecialistItem item) {
        // Dispatch runs over a copy, so a listener may add or remove listeners during the
        // callback.
        for (SpecialistGroupListener contactGroupListener : new ArrayList<SpecialistGroupListener>(listeners)) {
            contactGroupListener.contactItemClicked(item);
        }
    }

    private void fireContactItemDoubleClicked(SpecialistItem item) {
        for (SpecialistGroupListener contactGroupListener : new ArrayList<SpecialistGroupListener>(listeners)) {
            contactGroupListener.contactItemDoubleClicked(item);
        }
    }

    private void firePopupEvent(MouseEvent e, SpecialistItem item) {
        for (SpecialistGroupListener contactGroupListener : new ArrayList<SpecialistGroupListener>(listeners)) {
            contactGroupListener.showPopup(e, item);
        }
    }

    private void firePopupEvent(MouseEvent e, Collection items) {
        for (SpecialistGroupListener contactGroupListener : new ArrayList<SpecialistGroupListener>(listeners)) {
            contactGroupListener.showPopup(e, items);
        }
    }

    private void fireContactGroupPopupEvent(MouseEvent e) {
        for (SpecialistGroupListener contactGroupListener : new ArrayList<SpecialistGroupListener>(listeners)) {
            contactGroupListener.contactGroupPopup(e, this);
        }
    }

    private void fireContactItemAdded(SpecialistItem item) {
        for (SpecialistGroupListener contactGroupListener : new ArrayList<SpecialistGroupListener>(listeners)) {
            contactGroupListener.contactItemAdded(item);
        }
    }

    private void fireContactItemRemoved(SpecialistItem item) {
        for (SpecialistGroupListener contactGroupListener : new ArrayList<SpecialistGroupListener>(listeners)) {
            contactGroupListener.contactItemRemoved(item);
        }
    }

    /**
     * Updates Group Title.
     */
    private void updateTitle() {
        // The offline group's title never shows a count.
        if (Res.getString("group.offline").equals(groupName)) {
            setTitle(Res.getString("group.offline"));
            return;
        }

        int count = 0;
        // The count is the sum of the subgroups' totals plus this group's available items. For
        // example, subgroups totalling 2 and 3 plus 1 available item here give 6.
        count = getItemCount();
        List<SpecialistItem> list = new ArrayList<SpecialistItem>(getContactItems());
        for (int i = 0, size = list.size(); i < size; i++) {
            SpecialistItem it = list.get(i);
            if (it.isAvailable()) {
                ++count;
            }
        }
        // Stored before the parent is notified, so the parent's recount reads the new value.
        setTotalCount(count);

        setTitle(getGroupTitle(groupName) + " (" + count + Res.getString("online") + ")");

        // The parent is the name before the last "::", so "A::B::C" notifies "A::B". That parent
        // must be registered in the specialist list, because the lookup result is dereferenced.
        int separatorIndex = getGroupName().lastIndexOf("::");
        if (separatorIndex != -1) {
            SpecialistGroup parentGroup = ((ConsultantPlugin)PluginManager.getInstance().getPlugin(ConsultantPlugin.class)).getSpecialistList().getContactGroup(getGroupName().substring(0, separatorIndex));
            parentGroup.fireContactGroupUpdated();
        }

        if (model.getSize() == 0) {
        }

    }

    private int getItemCount() {
        int count = 0;
        for(SpecialistGroup g : getContactGroups()){
            count += g.getTotalCount();
        }
        return  count;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int value){
        totalCount = value;
    }

    /**
     * Returns the list.
     *
     * @return the list.
     */
    public JList getList() {
        return contactItemList;
    }

    public void clearSelection() {
        contactItemList.clearSelection();
    }


    public void removeAllContacts() {
        for (SpecialistItem item : new ArrayList<SpecialistItem>(getContactItems())) {
            removeContactItem(item);
        }

        // getOfflineContacts returns a copy, so removing while iterating is allowed.
        for (SpecialistItem item : getOfflineContacts()) {
            removeOfflineContactItem(item);
        }

    }


    /**
     * Recurses into subgroups. An item counts when its presence is non-null, whatever its
     * availability.
     */
    public boolean hasAvailableContacts() {
        // Check Subgroups
        for (SpecialistGroup group : contactGroups) {
            if (group.hasAvailableContacts()) {
                return true;
            }
        }
        // Check ContactItems
        for (SpecialistItem item : getContactItems()) {
            if(item.getPresence() !=null){
                return true;
            }
        }

        return false;
    }

    public Collection<SpecialistItem> getOfflineContacts() {
        return new ArrayList<SpecialistItem>(offlineContacts);
    }

    final Comparator<SpecialistItem> itemComparator = new Comparator<SpecialistItem>() {
        public int compare(SpecialistItem item1, SpecialistItem item2) {
            // Case-insensitive order by display name. Every item must have a non-null display
            // name.
            return item1.getDisplayName().toLowerCase().compareTo(item2.getDisplayName().toLowerCase());
        }
    };

    public boolean isOfflineGroup() {
        return Res.getString("group.offline").equals(getGroupName());
    }

    public boolean isUnfiledGroup() {
        return Res.getString("unfiled").equals(getGroupName());
    }


    public String toString() {
        return getGroupName();
    }

    public List<SpecialistItem> getSelectedContacts() {
        List<SpecialistItem> items = new ArrayList<SpecialistItem>();
        Object[] selections = contactItemList.getSelectedValues();

        // A null selection array is treated as empty.
        int no = selections != null ? selections.length : 0;
        for (int i = 0; i < no; i++) {
            try {
                SpecialistItem item = (SpecialistItem) selections[i];
                items.add(item);
            }
            catch (NullPointerException e) {
                //do nothing.
            }
        }

        return items;
    }

    /**
     * Returns the container panel used in this simple contact tree model.
     *
     * @return the container panel used in this simple contact tree model.
     */
    public JPanel getContainerPanel() {
        return listPanel;
    }

    public Collection<SpecialistGroup> getContactGroups() {
        return contactGroups;
    }

    public Dimension getPreferredSize() {
        final Dimension size = super.getPreferredSize();
        // A zero preferred width means the group never demands horizontal space; its width comes
        // from the enclosing layout.
        size.width = 0;
        return size;
    }

    /**
     * Sets the current group name.
     *
     * @param groupName the new group name.
     */
    public void setGroupName(String groupName) {
        // Neither the title nor the items' group names are updated here.
        this.groupName = groupName;
    }

    /**
     * Returns a name formatted for display.
     *
     * @param title the title
     * @return the name formatted for display.
     */
    public String getGroupTitle(String title) {
        // "A::B::C" is shown as "C".
        int lastIndex = title.lastIndexOf("::");
        if (lastIndex != -1) {
            title = title.substring(lastIndex + 2);
        }
        return title;
    }

    /**
     * Returns true if this SpecialistGroup is a subgroup of another
     * SpecialistGroup.
     *
     * @param groupName the name of the group.
     * @return true if this contactgroup is a child of another group.
     */
    public boolean isSubGroup(String groupName) {
        return groupName.indexOf("::") != -1;
    }

    /**
     * Returns true if this SpecialistGroup is a subgroup of another
     * SpecialistGroup.
     *
     * @return true if this SpecialistGroup is a subgroup of another SpecialistGroup.
     */
    public boolean isSubGroup() {
        return isSubGroup(getGroupName());
    }

    /**
     * Return the List <code>JPanel</code>.
     *
     * @return the list panel.
     */
    public JPanel getListPanel() {
        return listPanel;
    }

    private void addPopupWindow() {
        // The hover window may appear only after the pointer has stayed over the list for 500 ms.
        // Leaving the list stops the timer, resets the flag and closes the window.
        final Timer timer = new Timer(500, new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                canShowPopup = true;
            }
        });

        contactItemList.addMouseListener(new MouseAdapter() {
            public void mouseEntered(MouseEvent mouseEvent) {
                timer.start();
            }

            public void mouseExited(MouseEvent mouseEvent) {
                timer.stop();
                canShowPopup = false;
                SpecialistInfoWindow.getInstance().dispose();

            }
        });

        contactItemList.addMouseMotionListener(motionListener);
    }


    private class ListMotionListener extends MouseMotionAdapter {
        public void mouseMoved(MouseEvent e) {
            if (!canShowPopup) {
                return;
            }

            if (e == null) {
                return;
            }

            displayWindow(e);
        }
    }

    private void changeBackGround(MouseEvent e) {
        final int loc = getList().locationToIndex(e.getPoint());
        final SpecialistItem item = (SpecialistItem) getList().getModel().getElementAt(loc);
        item.setOpaque(true);
        item.setBackground((Color) UIManager.get("List.focusBackground"));
    }

    // Display vCard
    private void displayWindow(MouseEvent e) {
        // The info window appears only when the vCard preference is on.
        if (preferences.areVCardsVisible()) {
            SpecialistInfoWindow.getInstance().display(this, e);
        }
    }

    public SpecialistItem getOfflineContactItemBySpid(String spid) {
        for (SpecialistItem item : new ArrayList<SpecialistItem>(getOfflineContacts())) {
            if (item.getAlias().equals(spid)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Keeps the flag and the component's visibility in step.
     */
    public void setHide(boolean ifhide) {
        this.isHide = ifhide;
        setVisible(!ifhide);
    }

    public boolean isHide(){
        return isHide;
    }

    public String getRootGroupName(){
        String rootGroupName = groupName;
        // Cuts at the first "::", so "A::B::C" gives "A", whereas updateTitle uses the last
        // separator.
        int index = rootGroupName.indexOf("::");
        if(index !=-1){
            rootGroupName = rootGroupName.substring(0, index);
        }
        return  rootGroupName;
    }

    private static final Comparator<SpecialistGroup> GROUP_SORT = new Comparator<SpecialistGroup>() {
        public int compare(final SpecialistGroup o1, final SpecialistGroup o2) {
            return o1.getPosition() - o2.getPosition();
        }
    };

    public int getPosition(){
        return position;
    }

    public void setPosition(int position){
        this.position = position;
    }
}
