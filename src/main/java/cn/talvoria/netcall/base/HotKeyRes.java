/*
 * Holds the two key-combination names used for the message-send setting.
 */
package cn.talvoria.netcall.base;

public class HotKeyRes {
	public final static String SEND_ENTER = "Enter";
	public final static String SEND_CTRL_ENTER = "Ctrl+Enter";
}
