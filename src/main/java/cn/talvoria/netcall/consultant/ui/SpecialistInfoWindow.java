package cn.talvoria.netcall.consultant.ui;

import cn.talvoria.netcall.consultant.SpecialistQueueSizeManager;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JWindow;

/**
 * The card shown while the pointer rests on a specialist in the list: true name, spid, JID, presence and
 * queue count.
 */
public class SpecialistInfoWindow extends JWindow {

    private static SpecialistInfoWindow singleton;

    private final JLabel infoLabel = new JLabel();
    private SpecialistItem item;

    public static synchronized SpecialistInfoWindow getInstance() {
        if (singleton == null) {
            singleton = new SpecialistInfoWindow();
        }
        return singleton;
    }

    private SpecialistInfoWindow() {
        setFocusableWindowState(false);
        infoLabel.setOpaque(true);
        infoLabel.setBackground(Color.WHITE);
        infoLabel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY),
                BorderFactory.createEmptyBorder(5, 8, 5, 8)));
        getContentPane().add(infoLabel);
    }

    /**
     * Shows the card of the row under the pointer, beside the list; rows without a specialist are skipped.
     */
    public void display(SpecialistGroup group, MouseEvent e) {
        JList list = group.getList();
        int index = list.locationToIndex(e.getPoint());
        if (index == -1) {
            return;
        }
        Object value = list.getModel().getElementAt(index);
        if (!(value instanceof SpecialistItem) || ((SpecialistItem) value).getJID() == null) {
            return;
        }
        if (value == item && isVisible()) {
            return;
        }
        item = (SpecialistItem) value;
        String queue = SpecialistQueueSizeManager.getInstance().getQueueSize(item.getAlias());
        infoLabel.setText("<html><b>" + item.getDisplayName() + "</b><br>专家号: " + item.getAlias()
                + "<br>JID: " + item.getJID() + "<br>状态: " + (item.getPresence().isAvailable() ? "在线" : "离线")
                + "<br>排队: " + queue + "</html>");
        pack();
        Rectangle cell = list.getCellBounds(index, index);
        Point p = list.getLocationOnScreen();
        setLocation(p.x + list.getWidth(), p.y + cell.y);
        setVisible(true);
    }

    /**
     * Hides the card; the window is kept for the next one.
     */
    public void dispose() {
        item = null;
        setVisible(false);
    }
}
