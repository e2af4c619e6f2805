// Stand-in for the host client's context-menu listener.
package org.jivesoftware.spark.plugin;

import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;

public interface ContextMenuListener {
    void poppingUp(Object object, JPopupMenu popup);

    void poppingDown(JPopupMenu popup);

    boolean handleDefaultAction(MouseEvent e);
}
