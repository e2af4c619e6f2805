// Stand-in for the host client's background panel: a plain panel.
package org.jivesoftware.spark.component;

import javax.swing.JPanel;

public class BackgroundPanel extends JPanel {
}
