// Stand-in for the host client's main window: the workspace under a menu bar with the Actions menu. Closing it asks
// (CloseConfirmFrame) or follows the saved choice: exit, or hide.
package org.jivesoftware;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;

import cn.talvoria.netcall.ui.CloseConfirmFrame;

import org.jivesoftware.resource.Res;
import org.jivesoftware.spark.PluginManager;
import org.jivesoftware.spark.SparkManager;
import org.jivesoftware.spark.Workspace;
import org.jivesoftware.sparkimpl.plugin.layout.LayoutSettingsManager;
import org.jivesoftware.sparkimpl.settings.local.LocalPreferences;
import org.jivesoftware.sparkimpl.settings.local.SettingsManager;

public class MainWindow extends JFrame {
    private static MainWindow instance;

    private final List<MainWindowListener> listeners = new CopyOnWriteArrayList<MainWindowListener>();

    public static synchronized MainWindow getInstance() {
        if (instance == null) {
            instance = new MainWindow();
        }
        return instance;
    }

    private MainWindow() {
        super("Netcall - " + SparkManager.getSessionManager().getBareAddress());
        JMenuBar menuBar = new JMenuBar();
        // Only the Actions menu is built here, while Spark's own main window also carries its
        // other menus. So getMenuByName gives null for any other name in this stub, and a caller
        // must pass the text that Res gives for "menuitem.actions".
        menuBar.add(new JMenu(Res.getString("menuitem.actions")));
        setJMenuBar(menuBar);
        setContentPane(SparkManager.getWorkspace());
        setBounds(LayoutSettingsManager.getLayoutSettings().getMainWindowBounds());
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                LocalPreferences preferences = SettingsManager.getLocalPreferences();
                if (preferences.isShowConfirmDialog()) {
                    new CloseConfirmFrame().showCloseConfirmFrame();
                } else if (preferences.isDirectWhenClose()) {
                    shutdown();
                } else {
                    saveLayout();
                    setVisible(false);
                }
            }

            public void windowActivated(WindowEvent e) {
                for (MainWindowListener l : listeners) {
                    l.mainWindowActivated();
                }
            }

            public void windowDeactivated(WindowEvent e) {
                for (MainWindowListener l : listeners) {
                    l.mainWindowDeactivated();
                }
            }
        });
    }

    public void addMainWindowListener(MainWindowListener listener) {
        listeners.add(listener);
    }

    /** The menu of the menu bar with that name, or null. */
    public JMenu getMenuByName(String name) {
        for (int i = 0; i < getJMenuBar().getMenuCount(); i++) {
            JMenu menu = getJMenuBar().getMenu(i);
            if (menu.getText().equals(name)) {
                return menu;
            }
        }
        return null;
    }

    public void saveLayout() {
        LayoutSettingsManager.saveLayoutSettings(getBounds());
    }

    /** Stops the plug-ins, logs out and closes the windows; ends the program when it was started from main. */
    public void shutdown() {
        for (MainWindowListener l : listeners) {
            l.shutdown();
        }
        PluginManager.getInstance().shutdown();
        SparkManager.getConnection().disconnect();
        SparkManager.getChatManager().getChatContainer().getChatFrame().dispose();
        dispose();
        Spark.exited();
    }
}
