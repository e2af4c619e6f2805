// Stand-in for the host client's list renderer whose values are panels: the panel is the cell.
package org.jivesoftware.spark.component.renderer;

import java.awt.Component;

import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class JPanelRenderer implements ListCellRenderer {
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
                                                  boolean cellHasFocus) {
        Component c = (Component) value;
        c.setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
        return c;
    }
}
