package cn.talvoria.test;

import static org.junit.Assert.*;

import java.awt.Component;

import javax.swing.SwingUtilities;

import org.junit.Test;

public class WinTest {
    private win w;

    @Test
    public void addsAndResets() throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                w = new win();
                for (Component c : w.pp.getComponents()) {
                    assertTrue(c + " does not show", w.pp.getVisibleRect().contains(c.getBounds()));
                }
                w.tt1.setText("2");
                w.tt2.setText("40");
                w.bb1.doClick();
                assertEquals("答案=42", w.cc2.getText());
                w.bb2.doClick();
                assertEquals("0", w.tt1.getText());
                assertEquals("0", w.tt2.getText());
                assertEquals("答案=", w.cc2.getText());
                w.dispose();
            }
        });
    }
}
