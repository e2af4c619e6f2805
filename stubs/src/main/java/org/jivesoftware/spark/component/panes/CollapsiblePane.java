// Stand-in for the host client's collapsible pane: a clickable title over a content pane that it shows or hides.
package org.jivesoftware.spark.component.panes;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class CollapsiblePane extends JPanel {
    private final JLabel titlePane = new JLabel();
    private Component contentPane = new JPanel();
    private String title = "";
    private boolean collapsed;
    private boolean subPane;

    public CollapsiblePane() {
        super(new BorderLayout());
        titlePane.setFont(titlePane.getFont().deriveFont(Font.BOLD));
        titlePane.addMouseListener(new MouseAdapter() {
            public void mouseReleased(MouseEvent e) {
                if (e.getButton() == MouseEvent.BUTTON1) {
                    setCollapsed(!collapsed);
                }
            }
        });
        add(titlePane, BorderLayout.NORTH);
        add(contentPane, BorderLayout.CENTER);
        setTitle("");
    }

    public void setTitle(String title) {
        this.title = title;
        titlePane.setText((collapsed ? "\u25b8 " : "\u25be ") + title);
    }

    public Component getTitlePane() {
        return titlePane;
    }

    public void setContentPane(Component pane) {
        remove(contentPane);
        contentPane = pane;
        add(contentPane, BorderLayout.CENTER);
        contentPane.setVisible(!collapsed);
        revalidate();
    }

    public void setSubPane(boolean subPane) {
        this.subPane = subPane;
        titlePane.setBorder(BorderFactory.createEmptyBorder(2, subPane ? 15 : 2, 2, 2));
    }

    public boolean isSubPane() {
        return subPane;
    }

    public void setCollapsed(boolean collapsed) {
        this.collapsed = collapsed;
        contentPane.setVisible(!collapsed);
        setTitle(title);
        revalidate();
        repaint();
    }

    public boolean isCollapsed() {
        return collapsed;
    }
}
