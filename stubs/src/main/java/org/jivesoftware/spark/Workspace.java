// Stand-in for the host client's workspace: the command panel over a card panel whose main card is the tabbed
// workspace pane holding the contact list.
package org.jivesoftware.spark;

import java.awt.BorderLayout;
import java.awt.CardLayout;

import javax.swing.JPanel;

import org.jivesoftware.resource.SparkRes;
import org.jivesoftware.spark.component.tabbedPane.SparkTabbedPane;
import org.jivesoftware.spark.ui.CommandPanel;
import org.jivesoftware.spark.ui.ContactList;

public class Workspace extends JPanel {
    public static final String WORKSPACE_PANE = "WORKSPACE_PANE";

    private static Workspace instance;

    private final CommandPanel commandPanel = new CommandPanel();
    private final JPanel cardPanel = new JPanel(new CardLayout());
    private final SparkTabbedPane workspacePane = new SparkTabbedPane();
    private final ContactList contactList = new ContactList();

    public static synchronized Workspace getInstance() {
        if (instance == null) {
            instance = new Workspace();
        }
        return instance;
    }

    private Workspace() {
        super(new BorderLayout());
        add(commandPanel, BorderLayout.NORTH);
        add(cardPanel, BorderLayout.CENTER);
        cardPanel.add(workspacePane, WORKSPACE_PANE);
        workspacePane.addTab("联系人", SparkRes.getImageIcon("SMALL_ALL_CHATS_IMAGE"), contactList);
    }

    public CommandPanel getCommandPanel() {
        return commandPanel;
    }

    public JPanel getCardPanel() {
        return cardPanel;
    }

    public void changeCardLayout(String name) {
        ((CardLayout) cardPanel.getLayout()).show(cardPanel, name);
    }

    public SparkTabbedPane getWorkspacePane() {
        return workspacePane;
    }

    public ContactList getContactList() {
        return contactList;
    }
}
