/*
 * Shows one asker's leave-word messages to a specialist in a tab and sends the specialist's
 * replies. Incoming LeaveWordIQ packets reach processPacket and are appended to the transcript. A
 * reply typed in the input editor is echoed to the transcript, then sent through
 * ExpertManager.replyLeaveword using the stored asker JID and spid. The editor's document listener
 * enables the reply button only while text is present. A reply goes out on a button click or on
 * the Enter or Ctrl+Enter key, depending on the saved hotkey preference. Closing the tab hands the
 * panel to ManagerLeavewordPanel.
 */
package cn.talvoria.netcall.ui.leaveword;

import cn.talvoria.netcall.util.StringUtil;
import cn.talvoria.smackx.consultant.ConsultantManager;
import cn.talvoria.smackx.consultant.SpecialistRoster;
import cn.talvoria.smackx.consultant.SpecialistRosterEntry;
import cn.talvoria.smackx.specialist.ExpertManager;
import cn.talvoria.smackx.specialist.packet.LeaveWordIQ;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import org.jivesoftware.resource.Res;
import org.jivesoftware.resource.SparkRes;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.spark.ChatAreaSendField;
import org.jivesoftware.spark.ChatManager;
import org.jivesoftware.spark.SparkManager;
import org.jivesoftware.spark.ui.ChatInputEditor;
import org.jivesoftware.spark.ui.ContainerComponent;
import org.jivesoftware.spark.util.log.Log;
import org.jivesoftware.sparkimpl.settings.local.LocalPreferences;
import org.jivesoftware.sparkimpl.settings.local.SettingsManager;

public class LeavewordPanel extends JPanel implements ContainerComponent, PacketListener, DocumentListener, ActionListener{

	private static final long serialVersionUID = 1L;
	private final TranscriptWindow transcriptWindow;
    private final ChatAreaSendField chatAreaSendField;
    private final JSplitPane splitPane;
    private JSplitPane verticalSplit;
    private final JScrollPane textScroller;
    private final JPanel bottomPanel;
    private final JPanel chatPanel;
    private final AdAndSendPanel adSendPanel;
    private JPanel chatWindowPanel;
    
    /**
     * Target of every reply and the tab's tooltip; changing it through setAskerJid redirects later
     * replies.
     */
    private String askerJid;
    /**
     * Identifies the specialist, both for the roster lookup of the echoed name and as the sender
     * in replies.
     */
    private String spid;
    private String askerTrueName;
    
    private KeyAdapter chatEditorKeyListener;
    
    public LeavewordPanel(String askerJid, String spid, String askerTrueName){
    	this.askerJid = askerJid;
    	this.spid = spid;
    	this.askerTrueName = askerTrueName;
    	
    	transcriptWindow = new TranscriptWindow();
        chatPanel = new JPanel(new GridBagLayout());

        splitPane = new JSplitPane();
        bottomPanel = new JPanel();

        adSendPanel = new AdAndSendPanel();
        adSendPanel.getButton().setText("回复留言");        
        
        // The input field starts empty, so the reply button, disabled in AdAndSendPanel, stays off
        // until the document listener sees text.
        chatAreaSendField = new ChatAreaSendField("");

        textScroller = new JScrollPane(transcriptWindow);
        // The border colour comes from the look-and-feel key "chatRoom.text.pane.border" and is
        // cast to Color.
        textScroller.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, (Color)UIManager.get("chatRoom.text.pane.border")));
        textScroller.setBackground(transcriptWindow.getBackground());
        textScroller.getViewport().setBackground(Color.white);
        textScroller.setPreferredSize(new Dimension(482, 184));
        transcriptWindow.setBackground(Color.white);
        
        getChatInputEditor().setSelectedTextColor((Color)UIManager.get("ChatInput.SelectedTextColor"));
        getChatInputEditor().setSelectionColor((Color)UIManager.get("ChatInput.SelectionColor"));
        
        init();
        // A JSplitPane built with its no-argument constructor holds placeholder buttons on both
        // sides; init replaces only the left one, so clearing the right one leaves the transcript
        // panel as the only content.
        getSplitPane().setRightComponent(null);
    }
    
    private void init(){
        setLayout(new GridBagLayout());

        splitPane.setBorder(null);
        splitPane.setOneTouchExpandable(false);

        // Layout: the vertical split holds splitPane (transcript) on top and bottomPanel (input
        // field) below, and adSendPanel sits in the next grid row under the split.
        verticalSplit = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
        add(verticalSplit, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

        verticalSplit.setBorder(null);
        verticalSplit.setOneTouchExpandable(false);
        verticalSplit.setTopComponent(splitPane);

        /**
         * Build TranscriptWindow
         */
        textScroller.setAutoscrolls(true);
        textScroller.getVerticalScrollBar().setBlockIncrement(50);
        textScroller.getVerticalScrollBar().setUnitIncrement(20);
        
        chatWindowPanel = new JPanel();
        chatWindowPanel.setLayout(new GridBagLayout());

        chatWindowPanel.add(textScroller, new GridBagConstraints(0, 10, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        chatWindowPanel.setOpaque(false);

        chatPanel.add(chatWindowPanel, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 0), 0, 0));

        splitPane.setLeftComponent(chatPanel);

        // adSend panel
        chatPanel.setOpaque(false);
        bottomPanel.setOpaque(false);        
        splitPane.setOpaque(false);

        bottomPanel.setLayout(new GridBagLayout());

        add(adSendPanel, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

        bottomPanel.add(chatAreaSendField, new GridBagConstraints(0, 1, 5, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 5, 0, 5), 0, 0));
        bottomPanel.setBorder(null);
        verticalSplit.setOpaque(false);
        verticalSplit.setBottomComponent(bottomPanel);

        // With weight 1.0 all extra height goes to the transcript on top, so the input area keeps
        // its size when the panel grows.
        verticalSplit.setResizeWeight(1.0);
        verticalSplit.setDividerSize(2);
        
        chatEditorKeyListener = new KeyAdapter(){
            public void keyPressed(KeyEvent e){
                checkForEnter(e);
            }
        };
        
        adSendPanel.getButton().addActionListener(this);
        // The key listener and the document listener are attached to the editor returned by
        // chatAreaSendField, which is the same editor that sendMessage reads.
        getChatInputEditor().addKeyListener(chatEditorKeyListener);
        getChatInputEditor().getDocument().addDocumentListener(this);
    }
    
    /**
     * Decides the key action from the saved hotkey preference. With preference "Enter", a plain
     * Enter sends; another branch sends on Ctrl+Enter; Shift+Enter inserts a newline at the caret
     * and enables the button. Consuming the event keeps the editor from also inserting the newline
     * into the text that was just cleared.
     */
    private void checkForEnter(KeyEvent e){
    	LocalPreferences pref = SettingsManager.getLocalPreferences();
        KeyStroke keyStroke = KeyStroke.getKeyStroke(e.getKeyCode(), e.getModifiers());
        // Shift+Enter is excluded here so that it falls through to the newline branch even when
        // the preference is "Enter".
        if(!keyStroke.equals(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, InputEvent.SHIFT_DOWN_MASK)) && e.getKeyChar() == KeyEvent.VK_ENTER && pref.getHotKeySendMessage().equals("Enter")){
            e.consume();
            sendMessage();
            getChatInputEditor().setText("");
            getChatInputEditor().clear();
            getChatInputEditor().setCaretPosition(0);
        }else if(keyStroke.equals(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, InputEvent.CTRL_DOWN_MASK)) && e.getKeyChar() == KeyEvent.VK_ENTER && pref.getHotKeySendMessage() != "Enter"){
            e.consume();
            sendMessage();
            getChatInputEditor().setText("");
            getChatInputEditor().clear();
            getChatInputEditor().setCaretPosition(0);
        }else if(keyStroke.equals(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, InputEvent.SHIFT_DOWN_MASK))){
            final Document document = getChatInputEditor().getDocument();
            try{
                // The newline is inserted by hand at the caret because other Enter presses may be
                // consumed; inserting it also fires the document listener.
                document.insertString(getChatInputEditor().getCaretPosition(), "\n", null);
                getChatInputEditor().requestFocusInWindow();
                adSendPanel.getButton().setEnabled(true);
            }catch(BadLocationException badLoc){
                Log.error("Error when checking for enter:", badLoc);
            }
        }
    }
    
    /**
     * Enables the button exactly when the document holds at least one character; for example,
     * deleting the last character gives length 0 and disables it.
     */
    protected void checkForText(DocumentEvent e){
        final int length = e.getDocument().getLength();
        if(length > 0){
            adSendPanel.getButton().setEnabled(true);
        }else{
            adSendPanel.getButton().setEnabled(false);
        }
    }
    
    /**
     * Echoes the reply locally before sending. It uses the specialist's roster true name, or the
     * raw spid when the roster has no entry. The echo does not depend on the send outcome. An
     * empty input, which the disabled button cannot send either, is neither echoed nor sent.
     */
    public void sendMessage(){
        final String text = getChatInputEditor().getTransText();
        if(text.length() == 0){
            return;
        }
        //显示出来
        SpecialistRoster roster = ConsultantManager.getInstance(SparkManager.getConnection()).getRoster();
        // Looks up the specialist by spid in the consultant roster; a null entry makes the echo
        // fall back to the spid text.
        SpecialistRosterEntry entry = roster.getEntry(this.spid);
        String spTruename = "";
        if(entry != null){
        	spTruename = entry.getTruename();
        }else{
        	spTruename = this.spid;
        }
        getTranscriptWindow().insertHistoryMessage(spTruename, text, new Date());

        sendMessage(text);
    }
    
    public void sendMessage(String body){

    	// Delegates the actual send to ExpertManager with the asker JID and spid fixed at
    	// construction or set through setAskerJid.
    	ExpertManager.getInstance(SparkManager.getConnection()).replyLeaveword(this.askerJid, this.spid, body);
    }
    
    
    public ChatInputEditor getChatInputEditor(){
        return chatAreaSendField.getChatInputArea();
    }

    public TranscriptWindow getTranscriptWindow(){
        return transcriptWindow;
    }
    
    
    
    public String getAskerJid() {
		return askerJid;
	}

	public void setAskerJid(String askerJid) {
		this.askerJid = askerJid;
	}

	public JSplitPane getSplitPane(){
        return splitPane;
    }

	public String getTabTitle() {
		return this.askerTrueName;
	}

	public String getFrameTitle() {
		return "ly";
	}

	public ImageIcon getTabIcon() {
		return SparkRes.getImageIcon("CONFERENCE_IMAGE_16x16");
	}

	public JComponent getGUI() {
		return this;
	}

	public String getToolTipDescription() {
		return this.askerJid;
	}

	/**
	 * Hands itself to ManagerLeavewordPanel.closeLeavewordPanel and returns true in every case.
	 */
	public boolean closing() {
		ManagerLeavewordPanel.getInstance().closeLeavewordPanel(this);
		return true;
	}
	
	/**
	 * Bottom bar holding the reply button and a narrow chooser button whose popup switches the
	 * send hotkey between Enter and Ctrl+Enter and saves the choice to local settings.
	 */
	class AdAndSendPanel extends JPanel{
		private JPanel adChatBottom;
		private JButton sendButton;
		private final JButton chooseButton;
	    private final JPopupMenu popupMenu;
	    private final JCheckBoxMenuItem enterSend;
	    private final JCheckBoxMenuItem ctrlEnterSend;
	    /**
	     * Loaded when the chooser is clicked; the menu items use it afterwards, and since they are
	     * reachable only through that popup it is set before either one fires.
	     */
	    private LocalPreferences pref;
	    private final DefaultListModel model = new DefaultListModel();
	    
	    public AdAndSendPanel(){
	    	setLayout(new GridBagLayout());
	    	setOpaque(false);
	    	setSize(450, 40);
	    	
	    	 enterSend = new JCheckBoxMenuItem();
	         ctrlEnterSend = new JCheckBoxMenuItem();
	         
	         popupMenu = new JPopupMenu();
	         
	         adChatBottom = new JPanel();
	         

	         adChatBottom.setMinimumSize(new Dimension(250,25));
	         adChatBottom.setOpaque(false);
	         

	         sendButton = new JButton();
	         sendButton.setPreferredSize(new Dimension(80,25));
	         
	         chooseButton = new JButton();
	         chooseButton.setIcon(SparkRes.getImageIcon("SEND_HOTKEY_DOWN"));
	         chooseButton.setPreferredSize(new Dimension(14,25));
	         chooseButton.setLayout(null);
	         chooseButton.setBorder(null);
	         
	         sendButton.setContentAreaFilled(true);
	         // Starts disabled; from then on LeavewordPanel's checkForText and actionPerformed
	         // switch it on and off.
	         sendButton.setEnabled(false);
	         
	         setLayout(new GridBagLayout());
	         // The spacer panel in column 0 takes all extra width (weightx 1.0), which pushes the
	         // reply and chooser buttons to the right edge.
	         add(adChatBottom, new GridBagConstraints(0,0,1,1,1.0,0.0,GridBagConstraints.WEST,GridBagConstraints.NONE, new Insets(4, 8, 8, 0),0,0));
	         add(sendButton,new GridBagConstraints(1,0,1,1,0.0,0.0,GridBagConstraints.EAST, GridBagConstraints.NONE,new Insets(4, 2, 4, 0),0,0));
	         add(chooseButton,new GridBagConstraints(3,0,1,1,0.0,0.0,GridBagConstraints.EAST, GridBagConstraints.NONE,new Insets(4, 2, 3, 25),0,0));
	         
	         enterSend.setText(Res.getString("menuitem.hotkey.send.enter"));
	         ctrlEnterSend.setText(Res.getString("menuitem.hotkey.send.ctrlEnter"));
	         
	         popupMenu.add(enterSend);
	         popupMenu.add(ctrlEnterSend);
	         
	         chooseButton.addMouseListener(new MouseAdapter(){	        	 
	             public void mouseClicked(MouseEvent e){
	                 if(e.getSource().equals(chooseButton)){
	                     pref = SettingsManager.getLocalPreferences();
	                     // The check marks are set from the saved preference each time the popup
	                     // opens, so they show the current setting; any value other than "Enter"
	                     // is shown as Ctrl+Enter.
	                     if(("Enter").equals(pref.getHotKeySendMessage())){
	                         enterSend.setSelected(true);
	                         ctrlEnterSend.setSelected(false);
	                     }
	                     else{
	                         enterSend.setSelected(false);
	                         ctrlEnterSend.setSelected(true);
	                     }

	                     int x = e.getX();
	                     int y = e.getY();

	                     popupMenu.show(chooseButton,x,y+15);
	                 }
	             }
	         });
	        // Each item clears the other by hand because they are not in a button group, then
	        // commit() persists the change at once.
	        enterSend.addActionListener(new ActionListener(){
	            public void actionPerformed(ActionEvent e){
	                pref.setHotKeySendMessage("Enter");
	                ctrlEnterSend.setSelected(false);
	                commit();
	            }
	        });
	        ctrlEnterSend.addActionListener(new ActionListener(){
	            public void actionPerformed(ActionEvent e){
	                pref.setHotKeySendMessage("Ctrl+Enter");
	                enterSend.setSelected(false);
	                commit();
	            }
	        });
	         
	         
	    }

	    public JButton getButton(){
	        return sendButton;
	    }
	    
	    public void commit(){
	        SettingsManager.saveSettings();
	    }

	
	}

	@Override
	public void processPacket(Packet packet) {
		if(packet instanceof LeaveWordIQ){
			LeaveWordIQ leaveword = (LeaveWordIQ) packet;
			
			String fromUser = leaveword.getFromUser();
			String askerJid = StringUtil.getBaseJid(fromUser);
			
            getTranscriptWindow().insertMessage(askerJid, leaveword, ChatManager.FROM_COLOR);
		}
		
	}

	@Override
	public void insertUpdate(DocumentEvent e) {
		  checkForText(e);
	}

	@Override
	public void removeUpdate(DocumentEvent e) {
		  checkForText(e);		
	}

	@Override
	public void changedUpdate(DocumentEvent e) {
		  checkForText(e);		
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		sendMessage();
		getChatInputEditor().clear();        
        adSendPanel.getButton().setEnabled(false);
	}
	
	

}
