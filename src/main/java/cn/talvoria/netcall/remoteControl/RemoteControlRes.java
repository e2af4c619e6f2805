/*
 * Loads images whose classpath paths are listed in the "remotecontrol" resource bundle.
 */
package cn.talvoria.netcall.remoteControl;

import java.net.URL;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;

public class RemoteControlRes {

    /**
     * Loaded at class initialization; a missing bundle throws MissingResourceException there and
     * the class cannot be used.
     */
    private static PropertyResourceBundle bundle = (PropertyResourceBundle) ResourceBundle.getBundle("remotecontrol");

    static ClassLoader classLoader = RemoteControlRes.class.getClassLoader();

    private RemoteControlRes() {
    }

    /**
     * Returns null, after printing a message, when the key or its image is missing.
     */
    public final static ImageIcon getImageIcon(String imageName) {
        try {
            // A missing key throws MissingResourceException; a missing resource gives a null URL,
            // and the ImageIcon constructor then throws. The catch below handles both.
            URL imageURL = classLoader.getResource(bundle.getString(imageName));
            return new ImageIcon(imageURL);
        } catch (Exception e) {
            System.out.println(imageName + " not found.");
        }
        return null;
    }
}
