/*
 * Checks jniwrapperTest's main against a real Swing window. The title that main searches for is
 * read from its source by regex, and a frame with that title is shown. After main runs on the
 * event thread, the frame must be hidden, undecorated and not iconified.
 */
package cn.talvoria.netcall.remoteControl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class WindowStyleTest {

    @Test
    public void mainHidesTheServiceWindowAndDropsItsCaption() throws Exception {
        // the window title is the one jniwrapperTest names in its source
        String source = new String(Files.readAllBytes(Paths.get(
                "src/main/java/cn/talvoria/netcall/remoteControl/jniwrapperTest.java")), "UTF-8");
        // The group captures the text between the quotes of findWindowByName("..."); assertTrue
        // fails the test if the source has no such call.
        Matcher title = Pattern.compile("findWindowByName\\(\"(.*)\"\\)").matcher(source);
        assertTrue(title.find());
        final JFrame frame = new JFrame(title.group(1));
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                frame.setSize(200, 100);
                frame.setVisible(true);
                jniwrapperTest.main(new String[0]);
            }
        });
        assertFalse(frame.isVisible());
        assertTrue(frame.isUndecorated());
        assertEquals(0, frame.getExtendedState() & Frame.ICONIFIED);
        frame.dispose();
    }
}
