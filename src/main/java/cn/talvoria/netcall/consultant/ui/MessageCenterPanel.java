/*
 * Keeps a vertical list of pending consultation rows, one per specialist id, each with start and
 * end controls and a countdown label. The panel is reached through a lazily created shared
 * instance. Its map from specialist id to row is what isHasSpecialistMessage, getJoinMessageItem
 * and the removal paths consult. A row's start action opens and activates a chat room, then
 * reports the conversation start once. Ending, through removeJoinMessageItem or the row's own
 * confirmed end control, closes the chat room if one exists, reports the conversation over, drops
 * the specialist from the queue, and removes both the row and its map entry.
 */
package cn.talvoria.netcall.consultant.ui;

import cn.talvoria.common.NetcallUtil;
import cn.talvoria.netcall.consultant.SpecialistQueueManager;
import cn.talvoria.smackx.consultant.ConsultantManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.spark.SparkManager;
import org.jivesoftware.spark.component.VerticalFlowLayout;
import org.jivesoftware.spark.ui.ChatRoom;
import org.jivesoftware.spark.ui.ChatRoomNotFoundException;

public class MessageCenterPanel extends JPanel{
	public final static Cursor HAND_CURSOR = new Cursor(Cursor.HAND_CURSOR);
	public final static Cursor DEFAULT_CURSOR = new Cursor(Cursor.DEFAULT_CURSOR);
	/**
	 * Rows keyed by specialist id; each removal path removes the component and this entry
	 * together, so lookups match what is shown.
	 */
	private Map<String,JPanel> map = new HashMap<String,JPanel>();
	private static MessageCenterPanel me;
	private int leaveTime = 30;  //为应答的倒计时时间
	public int getLeaveTime() {
		return leaveTime;
	}
	public void setLeaveTime(int leaveTime) {
		this.leaveTime = leaveTime;
	}
	public boolean isHasSpecialistMessage(String spid){
		return map.containsKey(spid);
	}
	/**
	 * Returns null when no row exists for spid; the cast holds because only JoinMessageItem rows
	 * are put into this map.
	 */
	public JoinMessageItem getJoinMessageItem(String spid){
		if(isHasSpecialistMessage(spid)){
			return (JoinMessageItem)map.get(spid);
		}else{
			return null;
		}
	}
	/**
	 * The list around the panel is laid out again so the new row shows.
	 */
	public void addJoinMessageItem(String showMessage,String spjid,String spid){
		// Building the row also starts its countdown, since the row's constructor creates its
		// labels and timer.
		JoinMessageItem item = new JoinMessageItem(showMessage,spjid,spid);
		this.add(item,BorderLayout.NORTH);
		revalidate();
		repaint();
		map.put(spid, item);
	}
	public void removeJoinMessageItem(String spid,String spjid){
		// Does nothing when no row exists for spid.
		if(map.containsKey(spid)){
			JoinMessageItem panel = (JoinMessageItem)map.get(spid);
			// A missing chat room is not an error here: the not-found exception is swallowed so
			// the conversation-over notice and queue removal still happen.
			try {
				// Chat rooms are looked up by bare address, so an address like user@host/resource
				// is reduced to user@host first.
				String spBarejid = StringUtils.parseBareAddress(spjid);
				ChatRoom room = SparkManager.getChatManager().getChatContainer().getChatRoom(spBarejid);
				SparkManager.getChatManager().getChatContainer().closeChatRoom(room);
			} catch (ChatRoomNotFoundException e) {
			}
			ConsultantManager.getInstance(SparkManager.getConnection()).sendConversationOver(spid);
			SpecialistQueueManager.getInstance().removeWhenLeave(spid);
			this.remove(panel);
			revalidate();
			repaint();
			map.remove(spid);
		}
	}
	
	public MessageCenterPanel() {
		super();
		initializeComponent();
		// Rows are stacked vertically from the top in the order they are added.
		this.setLayout(new VerticalFlowLayout(VerticalFlowLayout.TOP, 0, 0, true, false));
		setBorder(null);
		this.setSize(new Dimension(0,0));
	}
	public static MessageCenterPanel getInstance(){
		// Created on first call; every later caller shares this one panel and its map, which the
		// row's end handlers rely on.
		if(me == null){
			me = new MessageCenterPanel();
		}
		return me;
	}
	private void initializeComponent() {

    }

    /**
     * One row for a specialist's pending request; spid is the id passed to every ConsultantManager
     * and queue call, and spjid is the chat partner.
     */
    public class JoinMessageItem extends JPanel{
    	private JLabel label;
    	private JLabel joinButton;
    	private JLabel cancelButton;
    	private JButton joinBtn;
    	private JButton cancelBtn;
    	private String spjid;
    	private String spid;
    	private JLabel leaveTimeLabel;
    	private Timer timer;  //为应答时用来作为倒计时标志的定时器
    	/**
    	 * Set once by flagStarted and never cleared, so the start report is sent at most once per
    	 * row.
    	 */
    	private boolean isStart = false; 
    	private MouseListener mouseAdapter;
    	
    	public boolean isStart() {
    		return isStart;
    	}

    	public JoinMessageItem(String showMessage,String spjid,String spid) {
    		// Kept in the form NetcallUtil.getBareJID returns; the end handlers use this value
    		// directly for the room lookup, unlike removeJoinMessageItem, which parses the bare
    		// address itself.
    		this.spjid = NetcallUtil.getBareJID(spjid);
    		this.spid = spid;
    		// Must run before the add calls below, because it creates label, joinBtn, cancelBtn
    		// and leaveTimeLabel; adding first would pass null components.
    		initializeComponent(showMessage);
    		this.setLayout(new FlowLayout());
    		add(label);
    		add(joinBtn);
    		add(cancelBtn);
    		add(leaveTimeLabel);
    	}

    	/**
    	 * 此方法在专家应答后执行
    	 */
    	public void flagStarted(){
    		// Clicks on start after the first skip the timer cancel and the start report.
    		if(!isStart){
    			isStart = true;
    			// Stops the countdown so the now hidden label is no longer updated.
    			timer.cancel();
    			leaveTimeLabel.setVisible(false);
    			ConsultantManager.getInstance(SparkManager.getConnection()).sendConversationStart(spid);
    		}
    	}
    	
		/**
		 * Daemon timer, so it does not keep the JVM alive. The first tick comes after 1 s, then
		 * one tick each second. With leaveTime = 30 the label reads 29 after 1 s and 0 after 30 s,
		 * and the tick at 31 s cancels the timer. The label is set on the Swing event thread.
		 */
		private void startTimer(){
			timer = new Timer("awake Timer", true);
			TimerTask task = new TimerTask() {
				// Read once when the row is built, so a later setLeaveTime affects only rows
				// created afterwards.
				int i=getLeaveTime();
				public void run() {
					if (i > 0) {
						final String text = --i+"秒后自动结束";
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								leaveTimeLabel.setText(text);
							}
						});
					}else{
						timer.cancel();
					}
				}
			};
			timer.schedule(task, 1000, 1000);
		}
    	
    	private void initializeComponent(String showMessage) {
    		// The name comes from the roster entry for spid, so that entry must exist when the row
    		// is built.
    		String trueName = ConsultantManager.getInstance(SparkManager.getConnection()).getRoster().getEntry(spid).getTruename();
    		// The empty-string test is null-safe, so a null name also falls back to showMessage;
    		// otherwise the label reads 专家: followed by the name.
    		if ("".equals(trueName)||trueName == null) {
    			label = new JLabel(showMessage);
			}else{
				label = new JLabel("专家:" + trueName);
			}
    		joinBtn = new JButton(" 开始 ");
    		joinBtn.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
    		cancelBtn = new JButton(" 结束 ");
    		cancelBtn.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
    		joinButton = new JLabel("<html><u>开始</u></html>");
    		cancelButton = new JLabel("<html><u>结束</u></html>");
    		// Starts at the full count, for example 30, so the first tick's 29 follows one second
    		// later.
    		leaveTimeLabel = new JLabel(getLeaveTime() + "秒后自动结束");
    		// The countdown begins as soon as the row is built, not when it is first shown.
    		startTimer();
    		joinBtn.addActionListener(new ActionListener() {				
				@Override
				public void actionPerformed(ActionEvent e) {
					// Opens or creates the chat with the specialist and brings it forward, then
					// marks the row started.
					ChatRoom chatRoom = SparkManager.getChatManager().createChatRoom(spjid, spid, spid);
					SparkManager.getChatManager().getChatContainer().activateChatRoom(chatRoom);
					flagStarted();
				}
			});
    		cancelBtn.addActionListener(new ActionListener() {				
				@Override
				public void actionPerformed(ActionEvent e) {
					// Ending needs a yes in the confirmation dialog; answering no or closing the
					// dialog leaves everything as it was.
					int result = JOptionPane.showConfirmDialog(SparkManager.getMainWindow(), "确定要退出吗？", "提示", JOptionPane.YES_NO_OPTION);
					if (result == JOptionPane.YES_OPTION) {
						try {
							// Same teardown as removeJoinMessageItem, but acting on the shared
							// panel instance and removing this row itself.
							ChatRoom room = SparkManager.getChatManager().getChatContainer().getChatRoom(spjid);
							SparkManager.getChatManager().getChatContainer().closeChatRoom(room);
						} catch (ChatRoomNotFoundException e1) {
						}
						ConsultantManager.getInstance(SparkManager.getConnection()).sendConversationOver(spid);
						SpecialistQueueManager.getInstance().removeWhenLeave(spid);
						MessageCenterPanel.getInstance().remove(JoinMessageItem.this);
						MessageCenterPanel.getInstance().revalidate();
						MessageCenterPanel.getInstance().repaint();
						// map here is the enclosing panel's field, so this removes the entry
						// getJoinMessageItem would return.
						map.remove(spid);
					}
				}
			});
    		// setCursor inside this adapter is the row's own method, since MouseAdapter has none,
    		// so hovering either button switches the row's cursor.
    		mouseAdapter = new MouseAdapter() {
    			public void mouseEntered(MouseEvent e) {
    				setCursor(MessageCenterPanel.HAND_CURSOR);
    			}
    			public void mouseExited(MouseEvent e) {
    				setCursor(MessageCenterPanel.DEFAULT_CURSOR);
    			}
    		};  			
    		cancelBtn.addMouseListener(mouseAdapter);
    		joinBtn.addMouseListener(mouseAdapter);
    		// joinButton and cancelButton are underlined link labels; each gets one listener for
    		// click and color and a second for the cursor, and both run on each event.
    		joinButton.addMouseListener(new MouseAdapter() {

    			public void mouseClicked(MouseEvent e) {
    				ChatRoom chatRoom = SparkManager.getChatManager().createChatRoom(spjid, spid, spid);
					SparkManager.getChatManager().getChatContainer().activateChatRoom(chatRoom);
					flagStarted();
    			}

    			public void mouseEntered(MouseEvent e) {
    				// The text is reset to the same markup on enter and exit; only the color
    				// changes between blue and black.
    				joinButton.setForeground(new Color(0,0,255));
    				joinButton.setText("<html><u>开始</u></html>");
    			}

    			public void mouseExited(MouseEvent e) {
    				joinButton.setForeground(new Color(0,0,0));
    				joinButton.setText("<html><u>开始</u></html>");
    			}


    		});
    		joinButton.addMouseListener(new MouseAdapter() {
    			public void mouseEntered(MouseEvent e) {
    				setCursor(MessageCenterPanel.HAND_CURSOR);
    			}
    			public void mouseExited(MouseEvent e) {
    				setCursor(MessageCenterPanel.DEFAULT_CURSOR);
    			}
    		});
    		cancelButton.addMouseListener(new MouseAdapter() {

    			public void mouseClicked(MouseEvent e) {
    				// Mirrors the end button's confirmed teardown, so a change to one must be made
    				// in the other too.
    				int result = JOptionPane.showConfirmDialog(SparkManager.getMainWindow(), "确定要退出吗？", "提示", JOptionPane.YES_NO_OPTION);
    				if (result == JOptionPane.YES_OPTION) {
	    				try {
							ChatRoom room = SparkManager.getChatManager().getChatContainer().getChatRoom(spjid);
							SparkManager.getChatManager().getChatContainer().closeChatRoom(room);
						} catch (ChatRoomNotFoundException e1) {
						}
	    				ConsultantManager.getInstance(SparkManager.getConnection()).sendConversationOver(spid);
						SpecialistQueueManager.getInstance().removeWhenLeave(spid);
						MessageCenterPanel.getInstance().remove(JoinMessageItem.this);
						MessageCenterPanel.getInstance().revalidate();
						MessageCenterPanel.getInstance().repaint();
						map.remove(spid);
    				}
    			}

    			public void mouseEntered(MouseEvent e) {
    				cancelButton.setForeground(new Color(0,0,255));
    				cancelButton.setText("<html><u>结束</u></html>");
    			}

    			public void mouseExited(MouseEvent e) {
    				cancelButton.setForeground(new Color(0,0,0));
    				cancelButton.setText("<html><u>结束</u></html>");
    			}


    		});
    		cancelButton.addMouseListener(new MouseAdapter() {
    			public void mouseEntered(MouseEvent e) {
    				setCursor(MessageCenterPanel.HAND_CURSOR);
    			}
    			public void mouseExited(MouseEvent e) {
    				setCursor(MessageCenterPanel.DEFAULT_CURSOR);
    			}
    		});
    	}
    }
}
