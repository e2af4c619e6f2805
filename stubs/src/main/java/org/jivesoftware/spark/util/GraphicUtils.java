// Stand-in for the host client's graphics helpers.
package org.jivesoftware.spark.util;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.Window;
import java.io.File;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.filechooser.FileSystemView;

public class GraphicUtils {
    public static final Cursor HAND_CURSOR = new Cursor(Cursor.HAND_CURSOR);

    public static void centerWindowOnScreen(Window window) {
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension size = window.getSize();
        window.setLocation((screen.width - size.width) / 2, (screen.height - size.height) / 2);
    }

    public static Icon getIcon(File file) {
        return FileSystemView.getFileSystemView().getSystemIcon(file);
    }

    /**
     * Scales to exactly newWidth by newHeight, even enlarging; Spark's version only shrinks a side
     * larger than that.
     */
    public static ImageIcon scaleImageIcon(ImageIcon icon, int newHeight, int newWidth) {
        return new ImageIcon(icon.getImage().getScaledInstance(newWidth, newHeight, Image.SCALE_SMOOTH));
    }

    public static String toHTMLColor(Color c) {
        return String.format("#%02x%02x%02x", c.getRed(), c.getGreen(), c.getBlue());
    }
}
