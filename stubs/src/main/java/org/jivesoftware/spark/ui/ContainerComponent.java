// Stand-in for the host client's contract of a component shown as a tab.
package org.jivesoftware.spark.ui;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

public interface ContainerComponent {
    String getTabTitle();

    String getFrameTitle();

    ImageIcon getTabIcon();

    JComponent getGUI();

    String getToolTipDescription();

    boolean closing();
}
