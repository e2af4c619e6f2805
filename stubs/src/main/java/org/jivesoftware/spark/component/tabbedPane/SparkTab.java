// Stand-in for the host client's tab header: icon and title, and a close button when the pane allows it.
package org.jivesoftware.spark.component.tabbedPane;

import java.awt.FlowLayout;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class SparkTab extends JPanel {
    private final JLabel label;

    final JButton closeButton = new JButton("\u00d7");

    SparkTab(String title, Icon icon, boolean closable) {
        super(new FlowLayout(FlowLayout.LEFT, 2, 0));
        setOpaque(false);
        label = new JLabel(title, icon, JLabel.LEFT);
        add(label);
        closeButton.setBorderPainted(false);
        closeButton.setContentAreaFilled(false);
        closeButton.setVisible(closable);
        add(closeButton);
    }

    public void setTitle(String title) {
        label.setText(title);
    }
}
