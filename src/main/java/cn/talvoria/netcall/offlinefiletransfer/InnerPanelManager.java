/*
 * Lazily created registry of file-transfer panels keyed by room JID, then by file name. The first
 * panel stored for a room hooks that room's closing event, which drops the room's whole entry.
 * cancelTransfer finds the panels for one file and tells each one the request was rejected.
 */
package cn.talvoria.netcall.offlinefiletransfer;

import cn.talvoria.netcall.offlinefiletransfer.ui.ReceiveMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JPanel;

import org.jivesoftware.spark.SparkManager;
import org.jivesoftware.spark.ui.ChatRoomClosingListener;
import org.jivesoftware.spark.ui.ChatRoomNotFoundException;

public class InnerPanelManager {
	private static InnerPanelManager instance;
	private Map<String, Map<String, java.util.List<JPanel>>> map = new HashMap<String, Map<String, java.util.List<JPanel>>>();
	
	public static InnerPanelManager getInstance() {
		if (instance == null) {
			instance = new InnerPanelManager();
		}
		return instance;
	}
	
	/**
	 * The room lookup runs before the map is touched, so a ChatRoomNotFoundException leaves the
	 * registry unchanged. The same panel is stored only once per file name.
	 */
	public void putPanel(String roomJID,String fileName,JPanel panel) throws ChatRoomNotFoundException {
		Map<String, java.util.List<JPanel>> roomPanels = null;
		java.util.List<JPanel> panels = null;
		if( map.get(roomJID) == null) {
			roomPanels = new HashMap<String, java.util.List<JPanel>>();
			SparkManager.getChatManager().getChatContainer().getChatRoom(roomJID).addClosingListener(new ChatRoomClosingListener(){
				public void closing()
				{
					if (map.get(roomJID) != null) {
						map.remove(roomJID);
					}
				}
			});
			map.put(roomJID, roomPanels);
		}
		roomPanels = map.get(roomJID);
		if (roomPanels.get(fileName) == null) {
			panels = new ArrayList<JPanel>();
			roomPanels.put(fileName, panels);
		}
		if (!roomPanels.get(fileName).contains(panel)) {
			roomPanels.get(fileName).add(panel);
		}
	}
	
	/**
	 * Returns the stored list itself, or null when the room or the file name is unknown.
	 */
	public java.util.List<JPanel> getPanel(String roomJID,String fileName) {
		Map<String, java.util.List<JPanel>> roomPanels = null;
		if (map.get(roomJID) != null) {
			roomPanels = map.get(roomJID);
			if (roomPanels.get(fileName) != null)
			{
				return roomPanels.get(fileName);
			}
		}
		return null;
	}
	
	/**
	 * Every panel stored under this key must be a ReceiveMessage, or the cast throws.
	 */
	public void cancelTransfer(String roomJID,String fileName) {
		java.util.List<JPanel> panels = getPanel(roomJID, fileName);
		if( panels != null) {
			for ( JPanel p :panels) {
				ReceiveMessage m = (ReceiveMessage) p;
				m.requestRejected();
			}
		}
	}
}
