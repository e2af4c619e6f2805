// Stand-in for the host client's image resources: a blank icon for any key.
package org.jivesoftware.resource;

import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

public class SparkRes {
    public static final String BLANK_24x24 = "BLANK_24x24";
    public static final String CLEAR_BALL_ICON = "CLEAR_BALL_ICON";
    public static final String PROFILE_IMAGE_16x16 = "PROFILE_IMAGE_16x16";
    public static final String SMALL_MESSAGE_IMAGE = "SMALL_MESSAGE_IMAGE";

    private static final ImageIcon blank = new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));

    public static ImageIcon getImageIcon(String key) {
        return blank;
    }
}
