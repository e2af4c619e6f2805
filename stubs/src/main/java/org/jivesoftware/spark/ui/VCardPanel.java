// Stand-in for the host client's profile header of a user: nickname and JID.
package org.jivesoftware.spark.ui;

import java.awt.FlowLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jivesoftware.spark.SparkManager;

public class VCardPanel extends JPanel {
    public VCardPanel(String jid) {
        super(new FlowLayout(FlowLayout.LEFT));
        add(new JLabel(SparkManager.getUserManager().getUserNicknameFromJID(jid) + " <" + jid + ">"));
    }
}
