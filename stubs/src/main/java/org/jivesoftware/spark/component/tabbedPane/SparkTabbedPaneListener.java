// Stand-in for the host client's tab listener.
package org.jivesoftware.spark.component.tabbedPane;

import java.awt.Component;

public interface SparkTabbedPaneListener {
    void tabRemoved(SparkTab tab, Component component, int index);

    void tabAdded(SparkTab tab, Component component, int index);

    void tabSelected(SparkTab tab, Component component, int index);

    void allTabsRemoved();

    boolean canTabClose(SparkTab tab, Component component);
}
