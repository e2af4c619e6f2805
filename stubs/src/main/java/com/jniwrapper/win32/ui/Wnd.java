// Stand-in for jniwrapper's native window handle: the windows are this JVM's frames, found by title, and the
// WS_VISIBLE, WS_MINIMIZE and WS_CAPTION bits of the window style (GWL_STYLE) are mapped onto the frame.
package com.jniwrapper.win32.ui;

import java.awt.Frame;

public class Wnd {
    private static final long WS_VISIBLE = 0x10000000L;
    private static final long WS_MINIMIZE = 0x20000000L;
    private static final long WS_CAPTION = 0xC00000L;

    private final Frame frame;

    private Wnd(Frame frame) {
        this.frame = frame;
    }

    public static Wnd findWindowByName(String title) {
        for (Frame frame : Frame.getFrames()) {
            if (title.equals(frame.getTitle()) && frame.isDisplayable()) {
                return new Wnd(frame);
            }
        }
        return null;
    }

    public long getWindowLong(int index) {
        long style = 0;
        if (frame.isVisible()) {
            style |= WS_VISIBLE;
        }
        if ((frame.getExtendedState() & Frame.ICONIFIED) != 0) {
            style |= WS_MINIMIZE;
        }
        if (!frame.isUndecorated()) {
            style |= WS_CAPTION;
        }
        return style;
    }

    public void setWindowLong(int index, long style) {
        boolean caption = (style & WS_CAPTION) == WS_CAPTION;
        if (caption == frame.isUndecorated()) {
            // a frame's decoration can only change while it is not displayable
            frame.dispose();
            frame.setUndecorated(!caption);
        }
        frame.setExtendedState((style & WS_MINIMIZE) != 0 ? Frame.ICONIFIED : Frame.NORMAL);
        frame.setVisible((style & WS_VISIBLE) != 0);
    }
}
