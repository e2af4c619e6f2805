// Stand-in for the host client's layout settings: the main window's bounds.
package org.jivesoftware.sparkimpl.plugin.layout;

import java.awt.Rectangle;

public class LayoutSettings {
    private final Rectangle bounds;

    LayoutSettings(Rectangle bounds) {
        this.bounds = bounds;
    }

    public int getMainWindowHeight() {
        return bounds.height;
    }

    public Rectangle getMainWindowBounds() {
        return bounds;
    }
}
