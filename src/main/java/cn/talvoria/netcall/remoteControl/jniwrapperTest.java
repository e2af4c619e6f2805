package cn.talvoria.netcall.remoteControl;

import com.jniwrapper.win32.ui.Wnd;

public class jniwrapperTest {

    public static void main(String[] args) {
        Wnd realWnd = Wnd.findWindowByName("新中大远程控制服务");
        // Clear WS_VISIBLE | WS_MINIMIZE and WS_CAPTION in the window style (GWL_STYLE = -16)
        realWnd.setWindowLong(-16, realWnd.getWindowLong(-16)
                & ~0x30000000L & ~0xc00000L);
    }
}
