// Stand-in for the host client's flat tool button.
package org.jivesoftware.spark.component;

import javax.swing.Icon;
import javax.swing.JButton;

public class RolloverButton extends JButton {
    public RolloverButton(String text) {
        super(text);
    }

    public RolloverButton(Icon icon) {
        super(icon);
    }

    public RolloverButton(String text, Icon icon) {
        super(text, icon);
    }
}
