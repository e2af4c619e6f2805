/*
 * Builds a Swing panel where the signed-in user manages expert identities: a table of identities,
 * buttons to bring the selected one online or offline, edit its profile, open a chat with the
 * current asker or notify the next asker, and a bottom bar for the leave-word count. The
 * constructor registers the panel as an IQ listener on the Smack connection, and processPacket
 * keeps the shared currentAsker field and its label in step with incoming CurrentAskerIQ packets.
 * invoke() fills the table through background workers and shows the panel in a non-modal dialog
 * whose closing removes that listener. Button enablement follows table selection and the results
 * of login and exit calls, and most actions work on the single selected row.
 */
package cn.talvoria.netcall.ui;

import cn.talvoria.netcall.ExpertPlugin;
import cn.talvoria.netcall.resources.ExpertRes;
import cn.talvoria.netcall.util.StringUtil;
import cn.talvoria.smackx.specialist.ExpertManager;
import cn.talvoria.smackx.specialist.entity.Expert;
import cn.talvoria.smackx.specialist.packet.CurrentAskerIQ;
import cn.talvoria.smackx.specialist.packet.NotifyNextAskerIQ;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.jivesoftware.resource.Res;
import org.jivesoftware.resource.SparkRes;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.spark.PluginManager;
import org.jivesoftware.spark.SparkManager;
import org.jivesoftware.spark.component.RolloverButton;
import org.jivesoftware.spark.component.Table;
import org.jivesoftware.spark.component.TitlePanel;
import org.jivesoftware.spark.ui.ChatRoom;
import org.jivesoftware.spark.ui.ChatRoomNotFoundException;
import org.jivesoftware.spark.util.SwingWorker;
import org.jivesoftware.spark.util.log.Log;

/**
 * 专家端配置UI. 可以登录专家身份
 * 
 */
public class ExpertConfigUI extends JPanel implements PacketListener{
	private static final long serialVersionUID = 1L;
	private final RolloverButton loginButton = new RolloverButton("上线",
			SparkRes.getImageIcon("SMALL_USER1_NEW"));
	private final RolloverButton exitButton = new RolloverButton("注销",SparkRes
			.getImageIcon("DOOR_IMAGE"));
	private final RolloverButton setWelcomeInfoButton = new RolloverButton("设置专家资料",
			SparkRes.getImageIcon("EXPERT_INFORMATION"));
	private final JLabel currentAskerLable = new JLabel("等待咨询");
	private final RolloverButton startButton = new RolloverButton("开始");
	private final RolloverButton nextButton = new RolloverButton("下一位",
			SparkRes.getImageIcon("SMS_SEND_TO_GROUP"));
	private final JLabel leavewordInfoLabel = new JLabel("当前暂无留言.");
	private final RolloverButton lookLeaveWordBtn = new RolloverButton("查看留言",ExpertRes.getImageIcon(ExpertRes.LOOK_LEAVEWORD_IMAGE));
	/**
	 * Holds one row per expert identity; column 1 carries the identity name that every button
	 * handler reads from the selected row.
	 */
	private ExpertTable expertTable;
	/**
	 * Full JID of the asker being served, or empty while waiting; it is set only by the invoke()
	 * worker and by processPacket, and read by the start button and notifyNextAsker.
	 */
	private String currentAsker="";
	/**
	 * Leave-word count passed in by the caller; it is shown verbatim and never parsed, and only
	 * the empty string is treated as having no messages.
	 */
	private String leavewordCount="";

	/**
	 * Constructor.
	 */
	public ExpertConfigUI(String count) {
		setLayout(new BorderLayout());
		leavewordCount = count;
		// Construct ToolPane
		JPanel toolPanel = new JPanel(new BorderLayout());
		JPanel cPanel = new JPanel(new FlowLayout());
		JPanel nPanel = new JPanel(new FlowLayout());
		

		// These four stay disabled until a row is selected; the start and leave-word buttons are
		// outside this group and start enabled.
		loginButton.setEnabled(false);
		exitButton.setEnabled(false);
		setWelcomeInfoButton.setEnabled(false);
		nextButton.setEnabled(false);

		cPanel.add(loginButton);
		cPanel.add(exitButton);
		cPanel.add(setWelcomeInfoButton);

		toolPanel.add(cPanel, BorderLayout.CENTER);

		nPanel.add(currentAskerLable);
		nPanel.add(startButton);
		nPanel.add(nextButton);
		toolPanel.add(nPanel, BorderLayout.NORTH);

		add(toolPanel, BorderLayout.NORTH);

		expertTable = new ExpertTable();
		JScrollPane pane = new JScrollPane(expertTable);
		pane.setBackground(Color.white);
		pane.setForeground(Color.white);
		setBackground(Color.white);
		setForeground(Color.white);
		pane.getViewport().setBackground(Color.white);
		add(pane, BorderLayout.CENTER);
		
		JPanel bottomPanel = new JPanel(new BorderLayout());
		// With count "" the view button is disabled and the default label stays; with count "3"
		// the label reports 3 messages and the button stays clickable.
		if("".equals(leavewordCount)){
			lookLeaveWordBtn.setEnabled(false);
		}else{
			leavewordInfoLabel.setText("当前您有"+leavewordCount+"条留言.");
		}
		
		bottomPanel.add(leavewordInfoLabel,BorderLayout.WEST);
		bottomPanel.add(lookLeaveWordBtn,BorderLayout.EAST);
		add(bottomPanel,BorderLayout.SOUTH);
		
		loginButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent event) {
				expertLogin();
			}
		});
		
		exitButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent event) {
				expertExit();
			}
		});
		
		
		setWelcomeInfoButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent event) {
				 setWelcomeInfo();
			}
		});
		
		// 监听通知下一个咨询者的用户
		nextButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				notifyNextAsker();
			}
		});
		
		startButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// With a known asker the chat room is keyed by the bare JID and the user's
				// nickname, then brought to the front; otherwise a warning dialog appears and
				// nothing is opened.
				if(currentAsker.length() > 0){
					String bareJid = StringUtil.getBaseJid(currentAsker);
					String nickname = SparkManager.getUserManager()
							.getUserNicknameFromJID(bareJid);
					ChatRoom chatRoom = SparkManager.getChatManager()
							.createChatRoom(bareJid, nickname, nickname);
					SparkManager.getChatManager().getChatContainer()
							.activateChatRoom(chatRoom);
				}else{
					JOptionPane.showMessageDialog(ExpertConfigUI.this,"等待咨询", "消息",
			                JOptionPane.WARNING_MESSAGE);
				}
			}
		});
		//查看留言
		lookLeaveWordBtn.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				// Clears the text on the plugin's expert button, asks the manager to load the
				// messages, then resets the label and disables this button; nothing in this panel
				// enables it again.
				ExpertPlugin expertPlugin = (ExpertPlugin) PluginManager.getInstance()
						.getPlugin(ExpertPlugin.class);
				// 清除专家按钮上的留言提示
				expertPlugin.getExpertButton().setText("");
				ExpertManager.getInstance(SparkManager.getConnection()).loadLeaveword();
				leavewordInfoLabel.setText("当前暂无留言.");
				lookLeaveWordBtn.setEnabled(false);
			}
			
		});
		// 选择专家时更新按钮状态
		addTableListener();
		//添加IQ监听器
		PacketFilter packetFilter = new PacketTypeFilter(IQ.class);
		// The panel listens to every IQ on the connection. It is removed when the dialog built by
		// invoke() is closed, by its close option or by the window's close control.
		SparkManager.getConnection().addPacketListener(this, packetFilter);	

	}

	/**
	 * 专家列表表格.
	 */
	private class ExpertTable extends Table {
		private static final long serialVersionUID = 1L;

		/**
		 * Default Constructor.
		 */
		public ExpertTable() {
			// Column 0 is the narrow status-icon column. Single selection means getSelectedRow
			// names exactly one identity for each button handler.
			super(new String[] { "","专家号", "擅长", "最大队列数", "本月在线时间" });
			getColumnModel().getColumn(0).setMaxWidth(30);
			getColumnModel().setColumnMargin(0);
			setSelectionBackground(SELECTION_COLOR);
			setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			setRowSelectionAllowed(true);
		}
	}
	//添加表格的选择监听器.
	private void addTableListener(){   
		// On every change with a row selected, the profile button is enabled and the manager is
		// asked whether that identity is online, which decides whether login or exit and next are
		// enabled. A cleared selection (-1) leaves the buttons as they were.
		expertTable.getSelectionModel().addListSelectionListener(new ListSelectionListener(){
 		   public void valueChanged(ListSelectionEvent e) {   
 		       int selectedRow = expertTable.getSelectedRow();   
 		       if(-1 != selectedRow){
 		    	   String expertname = (String)expertTable.getValueAt(selectedRow, 1);
 		    	   setWelcomeInfoButton.setEnabled(true);
 		    	   // 查询该登录的专家身份是否在线
 		    	  if(ExpertManager.getInstance(SparkManager.getConnection()).isOnline(expertname)){
 		    		loginButton.setEnabled(false);
 			    	exitButton.setEnabled(true);
 			    	nextButton.setEnabled(true);
 		    	  }else{
 		    		loginButton.setEnabled(true);
 			    	exitButton.setEnabled(false);
 			    	nextButton.setEnabled(false);
 		    	  }
 		       }
 		    }   
 		});
	}
    
	
	/**
	 * Shows the expert dialog listing the user's expert identities.
	 */
	public void invoke() {
		// 如果专家第一次上线请查询他当前队列正在服务的咨询者
		final Map<String, Expert> onlineExperts = ExpertManager.getInstance(SparkManager.getConnection()).getOnlineExperts();
		// 只有单一专家登录，刷新才查找当前队列中的咨询者
		if(onlineExperts.size() == 1){
			// Runs only when exactly one identity is online. construct() does the query off the
			// event thread, and finished() applies the returned IQ to the field and label.
			SwingWorker worker = new SwingWorker() {
				public Object construct() {
					String spid = "";
					// The loop keeps the last key seen; with a single entry that is the only
					// online identity's id.
					Set<String> spids = onlineExperts.keySet();
					for(String key : spids){
						spid = key;
					}
					return ExpertManager.getInstance(SparkManager.getConnection()).getCurrentAsker(spid);
				}
	
				public void finished() {
					CurrentAskerIQ askerIQ = (CurrentAskerIQ) get();
					// A null or error reply leaves currentAsker unchanged, and an empty asker JID
					// leaves the label at its waiting text.
					if(askerIQ != null && askerIQ.getError() == null){
						currentAsker = askerIQ.getAskerJid();
						if(currentAsker.length() > 0){
							currentAskerLable.setText("当前咨询者是："+StringUtil.getJidNode(currentAsker));
						}
					}
				}
			};
			worker.start();
		}
		

		// The identity list travels through the experts field; the "OK" return only gives
		// construct() a non-null value.
		final SwingWorker worker = new SwingWorker() {
			Collection<Expert> experts ;

			// 查询专家身份列表，加上异步处理
			public Object construct() {
				experts = ExpertManager.getInstance(SparkManager.getConnection()).getExperts();
				return "OK";
			}

			// 将查询到的专家加入表格
			public void finished() {
				// A null list means the user holds no expert identity: an error dialog is shown
				// and the table stays empty.
				if (experts == null) {
					JOptionPane
							.showMessageDialog(SparkManager.getMainWindow(),
									"你不拥有专家身份", Res
											.getString("title.error"),
									JOptionPane.ERROR_MESSAGE);
					return;
				}
				for (Expert expert : experts) {
					// Each identity costs one extra manager lookup for its online time before its
					// row is added.
					String onlineTime = ExpertManager.getInstance(SparkManager.getConnection()).searchOnlineTime(expert.getExpertname());
					addExpertToTable(expert.getExpertname(), expert
							.getSpecialty(), expert.getMaxuser(), expert
							.isOnline(),onlineTime);
				}
			}
		};
		worker.start();
		
		// 我的专家面板
		
		final TitlePanel titlePanel = new TitlePanel(
				"提示:您同一时间只能以一种专家的身份上线!", null, null, false);
		final JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new BorderLayout());
		mainPanel.add(titlePanel, BorderLayout.NORTH);
	
		//关闭按钮
		Object[] options = new Object[] { Res
				.getString("close") };
		// Wraps this panel as the message of an option pane whose only option is the localized
		// close string; choosing it sets the pane's value and fires a property change.
		final JOptionPane pane = new JOptionPane(this,
				JOptionPane.DEFAULT_OPTION,
				JOptionPane.PLAIN_MESSAGE, null, options, options[0]);
		mainPanel.add(pane, BorderLayout.CENTER);

		JOptionPane p = new JOptionPane();

		// This second pane only creates the dialog; its content is replaced by mainPanel before
		// the dialog is shown.
		final JDialog dlg = p.createDialog(SparkManager.getMainWindow(), "我是专家");

		// Non-modal, so invoke() returns right after showing the dialog and the main window stays
		// usable.
		dlg.setModal(false);
		dlg.pack();
		// The fixed 490 by 400 size replaces whatever size pack() computed.
		dlg.setSize(490, 400);

		//当点击关闭按钮后事件
		PropertyChangeListener changeListener = new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent e) {
				// Once the close option is chosen, the listener removes itself and the IQ listener
				// before disposing, so no packets reach the panel after the dialog is gone.
				String value = (String) pane.getValue();
				if (Res.getString("close").equals(value)) {
					pane.removePropertyChangeListener(this);
					SparkManager.getConnection().removePacketListener(ExpertConfigUI.this);
					dlg.dispose();
				}  else if (Res.getString("close").equals(value)) {
					pane.setValue(JOptionPane.UNINITIALIZED_VALUE);
				}
			}
		};

		pane.addPropertyChangeListener(changeListener);
		// The window's close control does not go through the pane's value, so this path removes
		// the IQ listener separately.
		dlg.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				SparkManager.getConnection().removePacketListener(ExpertConfigUI.this);
			}
		});

		dlg.setContentPane(mainPanel);
		dlg.setLocationRelativeTo(SparkManager.getMainWindow());
		dlg.setVisible(true);
		dlg.toFront();
		// Make sure the focus goes to the right component
		// whenever the dialog comes to the front
		dlg.requestFocus();

	}
	
	// Expert  login，只允许有一个专家身份上线
	public void expertLogin(){
		// 如果已经存在上线的专家，让已近上线的专家断开
		if(ExpertManager.getInstance(SparkManager.getConnection()).getOnlineExperts().size() > 0){
			// Only the first online identity is taken out of the map. Its row is found by matching
			// names in column 1, its icon is turned grey, and it is logged out through the manager
			// before the selected identity logs in.
			Collection<Expert> onlineExperts = ExpertManager.getInstance(SparkManager.getConnection()).getOnlineExperts().values();
			int expertCount = ExpertManager.getInstance(SparkManager.getConnection()).getExperts().size();
			Iterator<Expert> iterator = onlineExperts.iterator();
			if(iterator.hasNext()){
				Expert expert = iterator.next();
				for (int i = 0; i < expertCount; i++) {
						String expertname = (String) expertTable.getValueAt(i, 1);
						if(expertname.equals(expert.getExpertname())){
							// set discolor image
							JLabel flagTable=(JLabel) expertTable.getValueAt(i, 0);
							flagTable.setIcon(SparkRes.getImageIcon("IM_UNAVAILABLE_STALE_IMAGE"));
							break;
						}
				}
				ExpertManager.getInstance(SparkManager.getConnection()).expertExit(expert.getExpertname());
			}
		}
			// Example: with A online and B selected, A's row turns grey and A exits, then B is
			// logged in; if B's login fails, A stays offline and the buttons keep their earlier
			// state.
			int selectedRow = expertTable.getSelectedRow();
			if(selectedRow != -1){
				String expertname = (String) expertTable.getValueAt(selectedRow, 1);
				// 向服务器发起接通专家的IQ请求
				boolean result = ExpertManager.getInstance(SparkManager.getConnection()).expertLogin(expertname);
				if(result){
					// set image
					JLabel flagTable=(JLabel) expertTable.getValueAt(selectedRow, 0);
					flagTable.setIcon(SparkRes.getImageIcon("GREEN_BALL"));
					loginButton.setEnabled(false);
					exitButton.setEnabled(true);
					nextButton.setEnabled(true);
				}
		}
			// Only the JLabel held in the model changes, and the table model is not told of it, so
			// the table is repainted to show the new icon.
			expertTable.repaint();
	}
	
	// Expert exit
	public void expertExit(){
		// Acts only on the selected row; a failed exit leaves the icon and buttons as they were.
		int selectedRow = expertTable.getSelectedRow();
		if(selectedRow != -1){
			String expertname = (String) expertTable.getValueAt(selectedRow, 1);
			boolean result = ExpertManager.getInstance(SparkManager.getConnection()).expertExit(expertname);
			if(result){
				// set image
				JLabel flagTable=(JLabel) expertTable.getValueAt(selectedRow, 0);
				flagTable.setIcon(SparkRes.getImageIcon("IM_UNAVAILABLE_STALE_IMAGE"));
				loginButton.setEnabled(true);
				exitButton.setEnabled(false);
				nextButton.setEnabled(false);
				expertTable.repaint();
			}
		}
	}
	
	// 通知下一个访问者
	public void notifyNextAsker(){
		// Needs both a selected identity and a known asker. The request carries the identity name
		// and the current asker, and the reply's result string picks one of several messages.
		int selectedRow = expertTable.getSelectedRow();
		 if(selectedRow != -1){
			 String expertname = (String) expertTable.getValueAt(selectedRow, 1);
			 if(currentAsker.length() == 0){
				 JOptionPane.showMessageDialog(this,"队列为空,等待咨询者加入队列.", "消息",
	    		            JOptionPane.PLAIN_MESSAGE);
				 return;
			 }
			 NotifyNextAskerIQ notifyAskerIQ = ExpertManager.getInstance(SparkManager.getConnection()).notifyNextAsker(expertname, currentAsker);
			 // A null or error reply shows nothing. currentAsker is not changed here; it is
			 // updated when the next CurrentAskerIQ reaches processPacket.
			 if(notifyAskerIQ != null && notifyAskerIQ.getError() == null){
				 String result = notifyAskerIQ.getResult();
				 if("expertoffline".equals(result)){
					 JOptionPane.showMessageDialog(this,"该专家身份不存在或不在线", "消息",
			    		            JOptionPane.PLAIN_MESSAGE);
				 }else if("askerempty".equals(result)){
					 JOptionPane.showMessageDialog(this,"您的专家队列为空,等待咨询者加入队列.", "消息",
			    		            JOptionPane.PLAIN_MESSAGE);
				 }else if("noasking".equals(result)){
					 JOptionPane.showMessageDialog(this,notifyAskerIQ.getAskerJid()+"该咨询者还没开始会话,不能通知下一位", "消息",
			    		            JOptionPane.PLAIN_MESSAGE);
				 }else if("alreadyover".equals(result)){
					 String userJid = notifyAskerIQ.getAskerJid();
					 JOptionPane.showMessageDialog(this,StringUtil.getJidNode(userJid)+"咨询者自己已经结束了咨询.", "消息",
			    		            JOptionPane.PLAIN_MESSAGE);
				 }else if("nextempty".equals(result)){
					 String userJid = notifyAskerIQ.getAskerJid();
					 userJid = StringUtil.getBaseJid(userJid);
					 try {
						 // Closes the chat with the finished asker's bare JID if it is open; a
						 // missing room is ignored and the message is still shown.
						 ChatRoom chatRoom = SparkManager.getChatManager()
									.getChatContainer().getChatRoom(userJid);
						 SparkManager.getChatManager().getChatContainer().closeChatRoom(chatRoom);
					} catch (ChatRoomNotFoundException e) {}
					 JOptionPane.showMessageDialog(this,"已结束了"+StringUtil.getJidNode(userJid)+"的咨询,暂无新的咨询者.", "消息",
			    		            JOptionPane.PLAIN_MESSAGE);
				 }else if("success".equals(result)){
					 String userJid = notifyAskerIQ.getAskerJid();
					 userJid = StringUtil.getBaseJid(userJid);
					 try {
						 ChatRoom chatRoom = SparkManager.getChatManager()
									.getChatContainer().getChatRoom(userJid);
						 SparkManager.getChatManager().getChatContainer().closeChatRoom(chatRoom);
					} catch (ChatRoomNotFoundException e) {}
					 JOptionPane.showMessageDialog(this,"已结束了"+StringUtil.getJidNode(userJid)+"的咨询,并通知了下一位咨询者,请等待.", "消息",
			    		            JOptionPane.PLAIN_MESSAGE);
				 }else{
					 // Any other result string is only logged; the user sees no dialog.
					 Log.error("专家通知下一位咨询者异常.");
				 }
				 
				 
				 
			 }
		 }
	}
	
	
	
	
	
	// 设置专家的欢迎信息
	public void setWelcomeInfo(){
		// Without a selected row nothing happens; otherwise the profile editor is built for that
		// identity's name.
		int selectedRow = expertTable.getSelectedRow();
		if(selectedRow != -1){
			String expertname = (String) expertTable.getValueAt(selectedRow, 1);
			new ExpertBaseInfoUI(expertname);
		}
	}
	
	// 检索专家时,将专家插入表格中
	public void addExpertToTable(String expertname,String specialty,String maxuser,boolean online,String onlineTime)
	{
		// The status label uses the same green and grey icons that expertLogin and expertExit
		// later swap on it.
		JLabel flagTable = new JLabel();
		if(online){
			flagTable.setIcon(SparkRes.getImageIcon("GREEN_BALL"));
		}
		else{
			flagTable.setIcon(SparkRes.getImageIcon("IM_UNAVAILABLE_STALE_IMAGE"));
		}
		// The column order must match the ExpertTable header. Column 0 holds the JLabel that
		// expertLogin and expertExit cast back to change its icon, and column 1 holds the name
		// they compare.
		Object[] expertObj ={flagTable,expertname,specialty,maxuser,onlineTime};
		expertTable.getTableModel().addRow(expertObj);
	}

	//IQ资料的响应
	public void processPacket(final Packet packet) {
		// Other IQ types reaching this listener are ignored. An empty asker JID means the queue is
		// waiting, so the label is reset. Field and label change on the event thread, where they
		// are read.
		if(packet instanceof CurrentAskerIQ){
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					CurrentAskerIQ nextAsker = (CurrentAskerIQ) packet;
					currentAsker = nextAsker.getAskerJid();
					if(currentAsker.length() > 0){
						currentAskerLable.setText("当前咨询者是："+StringUtil.getJidNode(currentAsker));
					}else{
						currentAskerLable.setText("等待咨询");
					}
				}
			});
		} 
		
	}
}
