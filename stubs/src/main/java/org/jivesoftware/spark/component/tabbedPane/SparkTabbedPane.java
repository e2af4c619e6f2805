// Stand-in for the host client's tabbed pane: tabs with optional close buttons; listeners hear of a removed
// tab after its component is gone.
package org.jivesoftware.spark.component.tabbedPane;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class SparkTabbedPane extends JPanel {
    private final JTabbedPane pane = new JTabbedPane();
    private final List<SparkTabbedPaneListener> listeners = new CopyOnWriteArrayList<SparkTabbedPaneListener>();
    private boolean closeButtonEnabled;

    public SparkTabbedPane() {
        super(new BorderLayout());
        add(pane, BorderLayout.CENTER);
        pane.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                int i = pane.getSelectedIndex();
                if (i >= 0) {
                    for (SparkTabbedPaneListener l : listeners) {
                        l.tabSelected(getTabAt(i), pane.getComponentAt(i), i);
                    }
                }
            }
        });
    }

    public void setCloseButtonEnabled(boolean enabled) {
        closeButtonEnabled = enabled;
    }

    public void addSparkTabbedPaneListener(SparkTabbedPaneListener listener) {
        listeners.add(listener);
    }

    public SparkTab addTab(String title, Icon icon, final Component component) {
        return addTab(title, icon, component, null);
    }

    public SparkTab addTab(String title, Icon icon, final Component component, String tip) {
        final SparkTab tab = new SparkTab(title, icon, closeButtonEnabled);
        pane.addTab(title, icon, component, tip);
        int index = pane.indexOfComponent(component);
        pane.setTabComponentAt(index, tab);
        tab.closeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                for (SparkTabbedPaneListener l : listeners) {
                    if (!l.canTabClose(tab, component)) {
                        return;
                    }
                }
                removeTabAt(getTabPosition(tab));
            }
        });
        for (SparkTabbedPaneListener l : listeners) {
            l.tabAdded(tab, component, index);
        }
        return tab;
    }

    public int getTabCount() {
        return pane.getTabCount();
    }

    public int indexOfComponent(Component component) {
        return pane.indexOfComponent(component);
    }

    public Component getComponentAt(int index) {
        return pane.getComponentAt(index);
    }

    public SparkTab getTabAt(int index) {
        return (SparkTab) pane.getTabComponentAt(index);
    }

    public int getTabPosition(SparkTab tab) {
        return pane.indexOfTabComponent(tab);
    }

    public void setSelectedIndex(int index) {
        pane.setSelectedIndex(index);
    }

    public void removeTabAt(int index) {
        SparkTab tab = getTabAt(index);
        Component component = pane.getComponentAt(index);
        pane.removeTabAt(index);
        for (SparkTabbedPaneListener l : listeners) {
            l.tabRemoved(tab, component, index);
        }
        if (pane.getTabCount() == 0) {
            for (SparkTabbedPaneListener l : listeners) {
                l.allTabsRemoved();
            }
        }
    }
}
