// Stand-in for the host client's toaster: a small window at the bottom right of the screen that closes itself
// after the display time unless shown for ever.
package org.jivesoftware.sparkimpl.plugin.alerts;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.Timer;
import javax.swing.border.Border;

public class SparkToaster {
    private final JWindow window = new JWindow();
    private final JPanel panel = new JPanel(new BorderLayout(5, 5));
    private final JLabel titleLabel = new JLabel();
    private final JLabel viewLabel = new JLabel();
    private int displayTime = 5000;
    private boolean showForever;

    public SparkToaster() {
        window.setAlwaysOnTop(true);
        panel.add(titleLabel, BorderLayout.NORTH);
        panel.add(viewLabel, BorderLayout.SOUTH);
        window.setContentPane(panel);
    }

    public void setNotifyShowForever(boolean showForever) {
        this.showForever = showForever;
    }

    public void setDisplayTime(int millis) {
        displayTime = millis;
    }

    public void setBorder(Border border) {
        panel.setBorder(border);
    }

    public void setTitle(String title) {
        titleLabel.setText(title);
    }

    public void setViewLabelString(String text) {
        viewLabel.setText(text);
    }

    /**
     * Always 240 by 100 at the bottom right and shown at once; Spark's toaster slides in and
     * stacks above any toasters already open.
     */
    public void showToaster(String message) {
        panel.add(new JLabel(message), BorderLayout.CENTER);
        window.setSize(240, 100);
        Rectangle screen = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
        window.setLocation(screen.x + screen.width - 240, screen.y + screen.height - 100);
        window.setVisible(true);
        if (!showForever) {
            Timer timer = new Timer(displayTime, new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    close();
                }
            });
            timer.setRepeats(false);
            timer.start();
        }
    }

    /** Shows a component under the title, at its own size. */
    public void showToaster(String title, Component component) {
        setTitle(title);
        panel.add(component, BorderLayout.CENTER);
        window.pack();
        Rectangle screen = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
        window.setLocation(screen.x + screen.width - window.getWidth(), screen.y + screen.height - window.getHeight());
        window.setVisible(true);
        if (!showForever) {
            Timer timer = new Timer(displayTime, new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    close();
                }
            });
            timer.setRepeats(false);
            timer.start();
        }
    }

    public void close() {
        window.dispose();
    }
}
