// Stand-in for the host client's command panel: a row of buttons over the workspace.
package org.jivesoftware.spark.ui;

import java.awt.FlowLayout;

import javax.swing.JPanel;

public class CommandPanel extends JPanel {
    public CommandPanel() {
        super(new FlowLayout(FlowLayout.LEFT, 2, 2));
    }
}
