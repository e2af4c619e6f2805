// Stand-in for the host client's resource helpers: sets a text, taking "&x" as the mnemonic x.
package org.jivesoftware.spark.util;

import javax.swing.AbstractButton;
import javax.swing.JLabel;

public class ResourceUtils {
    public static void resButton(AbstractButton button, String text) {
        int i = text.indexOf('&');
        button.setText(text.replace("&", ""));
        if (i >= 0 && i + 1 < text.length()) {
            button.setMnemonic(text.charAt(i + 1));
        }
    }

    public static void resLabel(JLabel label, String text) {
        int i = text.indexOf('&');
        label.setText(text.replace("&", ""));
        if (i >= 0 && i + 1 < text.length()) {
            label.setDisplayedMnemonic(text.charAt(i + 1));
        }
    }
}
