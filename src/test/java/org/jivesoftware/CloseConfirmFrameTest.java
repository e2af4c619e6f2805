/*
 * Checks the close-confirm dialog against a running client logged in as alice. Cancel changes
 * nothing. Confirming saves the choice together with the "don't ask again" flag to alice's
 * settings.properties, and then hides the main window or shuts the client down. The three answers
 * run in order within one test because each step reads the file written by the step before.
 */
package org.jivesoftware;

import static org.jivesoftware.HostTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.FileInputStream;
import java.util.Properties;

import javax.swing.SwingUtilities;

import cn.talvoria.netcall.ui.CloseConfirmFrame;

import org.jivesoftware.spark.SparkManager;
import org.jivesoftware.sparkimpl.settings.local.LocalPreferences;
import org.jivesoftware.sparkimpl.settings.local.SettingsManager;
import org.junit.Test;

/** The close-window choice: 取消 keeps all; a choice and 不再提示 are saved, then the main window hides or exits. */
public class CloseConfirmFrameTest {
    /** Opens the dialog, clicks the given options, then the button. */
    private static void answer(final String button, final String... options) throws Exception {
        // invokeLater leaves the test thread free, so answer does not wait for
        // showCloseConfirmFrame and goes on to look for the dialog.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                new CloseConfirmFrame().showCloseConfirmFrame();
            }
        });
        // Waits up to 10 s for a showing window with this title.
        final Window dialog = window("提醒");
        // The options and then the button are clicked in a single EDT task, so the button sees
        // every option already chosen.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                for (String option : options) {
                    button(dialog, option).doClick();
                }
                button(dialog, button).doClick();
            }
        });
        // Every button has to close the dialog.
        assertFalse(dialog.isShowing());
    }

    /**
     * Reloads the settings file each time it is called, so it sees what the last answer saved.
     */
    private static Properties saved() throws Exception {
        Properties p = new Properties();
        FileInputStream in = new FileInputStream(userFile("alice", "settings.properties"));
        p.load(in);
        in.close();
        return p;
    }

    @Test
    public void choiceIsSavedThenMainWindowHidesOrExits() throws Exception {
        Spark.start("alice", "alice", "127.0.0.1", startServer());
        final MainWindow main = SparkManager.getMainWindow();
        LocalPreferences prefs = SettingsManager.getLocalPreferences();

        // Cancel ignores both picked options.
        answer("取消", "退出程序", "不再提示");
        assertTrue(prefs.isShowConfirmDialog());
        assertFalse(prefs.isDirectWhenClose());
        // the specialist list saves its own settings at start; none of the choice is saved
        assertFalse(userFile("alice", "settings.properties").exists() && saved().getProperty("showConfirmDialog") != null);
        assertTrue(main.isVisible());

        // Hiding with "don't ask again" saves false for both keys, hides the main window and keeps
        // the connection.
        answer("确定", "隐藏到任务通知区域，不退出程序", "不再提示");
        assertEquals("false", saved().getProperty("showConfirmDialog"));
        assertEquals("false", saved().getProperty("directWhenClose"));
        assertFalse(main.isVisible());
        assertTrue(SparkManager.getConnection().isConnected());

        // The main window is shown again on the EDT before the final answer.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                main.setVisible(true);
            }
        });
        // Exiting without "don't ask again" saves true for both keys, disposes the main window (it
        // is no longer displayable) and disconnects.
        answer("确定", "退出程序");
        assertEquals("true", saved().getProperty("showConfirmDialog"));
        assertEquals("true", saved().getProperty("directWhenClose"));
        assertFalse(main.isDisplayable());
        assertFalse(SparkManager.getConnection().isConnected());
    }
}
