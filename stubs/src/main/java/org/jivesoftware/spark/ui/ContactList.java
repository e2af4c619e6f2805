// Stand-in for the host client's contact list: the roster with each contact's presence; a double click opens a chat.
package org.jivesoftware.spark.ui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import cn.talvoria.netcall.base.ContactBean;

import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.RosterGroup;
import org.jivesoftware.smack.RosterListener;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.spark.PresenceManager;
import org.jivesoftware.spark.SparkManager;

/**
 * Contacts show in one flat list with an online or offline label; Spark's contact list shows them
 * under collapsible roster groups with presence icons.
 */
public class ContactList extends JPanel implements RosterListener {
    private final DefaultListModel model = new DefaultListModel();
    private final JList list = new JList(model);
    private final Map<String, ContactBean> contacts = new HashMap<String, ContactBean>();

    public ContactList() {
        super(new BorderLayout());
        add(new JScrollPane(list), BorderLayout.CENTER);
        list.setCellRenderer(new DefaultListCellRenderer() {
            public Component getListCellRendererComponent(JList l, Object value, int index, boolean selected, boolean focus) {
                ContactBean c = (ContactBean) value;
                String text = c.getName() + (PresenceManager.isOnline(c.getJID()) ? " (在线)" : " (离线)");
                return super.getListCellRendererComponent(l, text, index, selected, focus);
            }
        });
        list.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                ContactBean c = (ContactBean) list.getSelectedValue();
                if (e.getClickCount() == 2 && c != null) {
                    SparkManager.getChatManager().activateChat(c.getJID(), c.getName());
                }
            }
        });
        SparkManager.getConnection().getRoster().addRosterListener(this);
        reload();
    }

    private void reload() {
        Roster roster = SparkManager.getConnection().getRoster();
        synchronized (contacts) {
            contacts.clear();
            model.clear();
            for (RosterEntry entry : roster.getEntries()) {
                String jid = StringUtils.parseBareAddress(entry.getUser());
                String name = entry.getName() != null ? entry.getName() : StringUtils.parseName(jid);
                ContactBean contact = new ContactBean(jid, StringUtils.parseName(jid), name, name);
                for (RosterGroup group : entry.getGroups()) {
                    contact.setGroupName(group.getName());
                }
                contacts.put(jid, contact);
                model.addElement(contact);
            }
        }
    }

    private void reloadLater() {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                reload();
            }
        });
    }

    /** The contacts keyed by bare JID. */
    public Map<String, ContactBean> getAllContacts() {
        synchronized (contacts) {
            return new HashMap<String, ContactBean>(contacts);
        }
    }

    public void entriesAdded(Collection<String> addresses) {
        reloadLater();
    }

    public void entriesUpdated(Collection<String> addresses) {
        reloadLater();
    }

    public void entriesDeleted(Collection<String> addresses) {
        reloadLater();
    }

    public void presenceChanged(Presence presence) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                list.repaint();
            }
        });
    }
}
