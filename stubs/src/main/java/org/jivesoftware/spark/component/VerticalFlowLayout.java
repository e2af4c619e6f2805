// Stand-in for the host client's vertical flow layout: children top to bottom at their preferred heights,
// widened to the container when hfill is set; with vfill the last child takes the height left over (TOP is the
// only alignment).
package org.jivesoftware.spark.component;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

public class VerticalFlowLayout implements LayoutManager {
    public static final int TOP = 0;

    private final int hgap;
    private final int vgap;
    private final boolean hfill;
    private final boolean vfill;

    public VerticalFlowLayout() {
        this(TOP, 5, 5, true, false);
    }

    /**
     * The align argument is ignored here, while Spark's layout of this name can also place the
     * children in the MIDDLE or at the BOTTOM.
     */
    public VerticalFlowLayout(int align, int hgap, int vgap, boolean hfill, boolean vfill) {
        this.hgap = hgap;
        this.vgap = vgap;
        this.hfill = hfill;
        this.vfill = vfill;
    }

    public void addLayoutComponent(String name, Component comp) {
    }

    public void removeLayoutComponent(Component comp) {
    }

    private Dimension layoutSize(Container parent, boolean minimum) {
        Dimension d = new Dimension(0, 0);
        for (Component c : parent.getComponents()) {
            if (c.isVisible()) {
                Dimension s = minimum ? c.getMinimumSize() : c.getPreferredSize();
                d.width = Math.max(d.width, s.width);
                d.height += s.height + vgap;
            }
        }
        Insets in = parent.getInsets();
        d.width += in.left + in.right + 2 * hgap;
        d.height += in.top + in.bottom + vgap;
        return d;
    }

    public Dimension preferredLayoutSize(Container parent) {
        return layoutSize(parent, false);
    }

    public Dimension minimumLayoutSize(Container parent) {
        return layoutSize(parent, true);
    }

    public void layoutContainer(Container parent) {
        Insets in = parent.getInsets();
        int width = parent.getWidth() - in.left - in.right - 2 * hgap;
        int bottom = parent.getHeight() - in.bottom - vgap;
        int y = in.top + vgap;
        Component last = null;
        for (Component c : parent.getComponents()) {
            if (c.isVisible()) {
                last = c;
            }
        }
        for (Component c : parent.getComponents()) {
            if (!c.isVisible()) {
                continue;
            }
            Dimension s = c.getPreferredSize();
            int h = vfill && c == last ? Math.max(s.height, bottom - y) : s.height;
            c.setBounds(in.left + hgap, y, hfill ? width : Math.min(s.width, width), h);
            y += h + vgap;
        }
    }
}
