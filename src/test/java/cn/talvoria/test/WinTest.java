/*
 * Builds the win frame on the EDT and checks that every component of its panel lies inside the
 * panel's visible area. Computing 2 and 40 must show the label with 42, and reset must set both
 * fields to "0" and clear the answer.
 */
package cn.talvoria.test;

import static org.junit.Assert.*;

import java.awt.Component;

import javax.swing.SwingUtilities;

import org.junit.Test;

public class WinTest {
    private win w;

    @Test
    public void addsAndResets() throws Exception {
        // invokeAndWait runs all the Swing work on the EDT, and an assertion error thrown there
        // reaches the test thread wrapped, so the test fails.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                w = new win();
                for (Component c : w.panel.getComponents()) {
                    assertTrue(c + " does not show", w.panel.getVisibleRect().contains(c.getBounds()));
                }
                w.firstNumberField.setText("2");
                w.secondNumberField.setText("40");
                w.computeButton.doClick();
                assertEquals("答案=42", w.answerLabel.getText());
                w.resetButton.doClick();
                assertEquals("0", w.firstNumberField.getText());
                assertEquals("0", w.secondNumberField.getText());
                assertEquals("答案=", w.answerLabel.getText());
                // Disposed inside the same task so the frame does not outlive the test.
                w.dispose();
            }
        });
    }
}
