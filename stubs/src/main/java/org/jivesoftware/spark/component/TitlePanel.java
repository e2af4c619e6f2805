// Stand-in for the host client's title panel: a bold title with an icon over a description.
package org.jivesoftware.spark.component;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class TitlePanel extends JPanel {
    private final JLabel descriptionLabel;

    public TitlePanel(String title, String description, Icon icon, boolean showDescription) {
        super(new BorderLayout(5, 5));
        JLabel titleLabel = new JLabel(title, icon, JLabel.LEFT);
        titleLabel.setFont(titleLabel.getFont().deriveFont(Font.BOLD));
        descriptionLabel = new JLabel(description);
        add(titleLabel, BorderLayout.NORTH);
        if (showDescription) {
            add(descriptionLabel, BorderLayout.CENTER);
        }
        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    }

    public void setDescriptionFont(Font font) {
        descriptionLabel.setFont(font);
    }
}
