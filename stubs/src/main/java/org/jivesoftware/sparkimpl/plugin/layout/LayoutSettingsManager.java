// Stand-in for the host client's layout store: keeps the main window's bounds in the preferences file.
package org.jivesoftware.sparkimpl.plugin.layout;

import java.awt.Rectangle;

import org.jivesoftware.sparkimpl.settings.local.SettingsManager;

public class LayoutSettingsManager {
    public static LayoutSettings getLayoutSettings() {
        String[] v = SettingsManager.getLocalPreferences().getMainWindowBounds().split(",");
        return new LayoutSettings(new Rectangle(Integer.parseInt(v[0]), Integer.parseInt(v[1]),
                Integer.parseInt(v[2]), Integer.parseInt(v[3])));
    }

    public static void saveLayoutSettings(Rectangle mainWindowBounds) {
        Rectangle r = mainWindowBounds;
        SettingsManager.getLocalPreferences().setMainWindowBounds(r.x + "," + r.y + "," + r.width + "," + r.height);
        SettingsManager.saveSettings();
    }
}
