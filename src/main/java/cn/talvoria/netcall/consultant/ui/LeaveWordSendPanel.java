/*
 * Builds and at once shows a modal dialog where the user writes a message to an offline
 * specialist, sent through ConsultantManager with the user and specialist id. The constructor lays
 * out the input area and send button and hooks key and document listeners to the input editor. It
 * then calls createDialog, which blocks until the dialog is hidden and then disposes it, so
 * constructing the panel is the whole interaction. A message can be sent with the button or with
 * the Enter key set in the local preferences. Both paths send, clear the editor and hide the
 * dialog. The ContainerComponent methods supply a tab title, icon and close behavior.
 */
package cn.talvoria.netcall.consultant.ui;

import cn.talvoria.smackx.consultant.ConsultantManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.border.BevelBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import org.jivesoftware.resource.Res;
import org.jivesoftware.resource.SparkRes;
import org.jivesoftware.spark.ChatAreaSendField;
import org.jivesoftware.spark.ChatManager;
import org.jivesoftware.spark.SparkManager;
import org.jivesoftware.spark.component.TitlePanel;
import org.jivesoftware.spark.ui.ChatInputEditor;
import org.jivesoftware.spark.ui.ContainerComponent;
import org.jivesoftware.spark.util.ResourceUtils;
import org.jivesoftware.spark.util.log.Log;
import org.jivesoftware.sparkimpl.plugin.alerts.SparkToaster;
import org.jivesoftware.sparkimpl.settings.local.LocalPreferences;
import org.jivesoftware.sparkimpl.settings.local.SettingsManager;

/**
 * Dialog panel for leaving a message to a specialist who is offline.
 */
public class LeaveWordSendPanel extends JPanel implements ContainerComponent,
		DocumentListener {

	/**
	 * Both titles are fixed in the constructor and only read back through the ContainerComponent
	 * getters.
	 */
	private String tabTitle;
	private String frameTitle;
	private JLabel titleLabel;
	private JButton sendButton;
	private ChatAreaSendField chatArea;
	private String user;
	private String spid;
	private String trueName;
	
	private KeyAdapter chatEditorKeyListener;
	
	private JDialog dlg;

	/**
	 * Constructs the panel and shows its dialog.
	 */
	public LeaveWordSendPanel(String spid,String user,String trueName) {
		setLayout(new GridBagLayout());
		
		this.spid = spid;
		this.user = user;
		this.trueName = trueName;

		tabTitle = "留言";
		frameTitle = "留言";
		
		titleLabel = new JLabel("");
		chatArea = new ChatAreaSendField("");
		chatArea.getScrollPane().setPreferredSize(new Dimension(410, 200));

		sendButton = new JButton();
		ResourceUtils.resButton(sendButton, "发送留言");
		// The button starts disabled; checkForText turns it on once the input document holds any
		// text.
		sendButton.setEnabled(false);
		sendButton.addActionListener(new SendLeavewordListener());

		add(chatArea, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(5, 5, 5, 5), 0, 0));
		add(sendButton, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0,
				GridBagConstraints.EAST, GridBagConstraints.NONE,
				new Insets(5, 5, 5, 5), 0, 0));
		
		chatEditorKeyListener = new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				checkForEnter(e);
			}
		};
		
		// Both listeners go on the inner ChatInputEditor, which is where keystrokes and typed text
		// actually arrive.
		getChatInputEditor().addKeyListener(chatEditorKeyListener);
		getChatInputEditor().getDocument().addDocumentListener(this);

		// This must come last, because createDialog blocks until the dialog closes and so
		// everything it shows has to exist first.
		createDialog();
	}

	/**
	 * Sends the leave-word message and hides the dialog.
	 */
	public class SendLeavewordListener implements ActionListener {

		public void actionPerformed(ActionEvent e) {
			sendMessage();
			// Hiding the modal dialog lets createDialog return from setVisible and dispose it.
			getChatInputEditor().clear();
			dlg.setVisible(false);
		}
	}

	/**
	 * Picks the first non-empty value among trueName, spid and user. For example, trueName "" and
	 * spid "s01" give "s01"; if all three are empty the result is "".
	 */
	private String getDisplayName() {
		if (trueName != null && !"".equals(trueName)) {
			return trueName;
		} else if (spid != null && !"".equals(spid)) {
			return spid;
		} else if (user != null && !"".equals(user)) {
			return user;
		} else {
			return "";
		}
	}

	private void createDialog() {
		TitlePanel titlePanel = new TitlePanel("","专家["+getDisplayName()+"]不在线,您可以留言,专家上线后会及时给您回复.",
				SparkRes.getImageIcon("BLANK_24x24"), true);
		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new BorderLayout());
		mainPanel.add(titlePanel, BorderLayout.NORTH);

		// The close label is the only option, so clicking it sets the pane's value to that string.
		Object[] options = { Res.getString("close") };

		// pane holds this panel as its message, above the close option.
		final JOptionPane pane = new JOptionPane(this,
				JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION, null,
				options, options[0]);

		mainPanel.add(pane, BorderLayout.CENTER);

		dlg = new JOptionPane().createDialog(SparkManager.getMainWindow(), "留言");
		dlg.pack();
		// The pack after the content pane is swapped in replaces this size with the content's
		// preferred size.
		dlg.setSize(440, 340);
		dlg.setContentPane(mainPanel);
		// Sized to the content, which now includes the close option.
		dlg.pack();
		dlg.setLocationRelativeTo(SparkManager.getMainWindow());

		PropertyChangeListener changeListener = new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent e) {
				// The listener runs for every property change. An Integer value or the close label
				// hides the dialog; other values, such as the pane's uninitialized String marker,
				// leave it open.
				Object o = pane.getValue();
				if (o instanceof Integer) {
					dlg.setVisible(false);
					return;
				}
				String value = (String) pane.getValue();
				if (Res.getString("close").equals(value)) {
					dlg.setVisible(false);
					return;
				}
			}

		};

		// The listener has to be attached before setVisible, because that call blocks while the
		// modal dialog is up.
		pane.addPropertyChangeListener(changeListener);
		dlg.setResizable(false);
		dlg.setVisible(true);
		dlg.toFront();
		dlg.requestFocus();
		// The dialog is modal: this runs once it is hidden, by a send or a close.
		dlg.dispose();

	}

	public String getTabTitle() {
		return tabTitle;
	}
	
	public String getFrameTitle(){
		return frameTitle;
	}

	public ImageIcon getTabIcon() {
		return SparkRes.getImageIcon("CONFERENCE_IMAGE_16x16");
	}

	public JComponent getGUI() {
		return this;
	}

	public String getToolTipDescription() {
		return null;
	}

	public boolean closing() {
		final ChatManager chatManager = SparkManager.getChatManager();
		// Closes this panel's own tab in the chat container and returns false.
		chatManager.getChatContainer().closeTab(this);

		return false;
	}

	protected void sendMessage() {
		// The text is sent exactly as typed, without trimming. The toaster then disappears by
		// itself after 2000 ms.
		String body = chatArea.getText();
		
		ConsultantManager.getInstance(SparkManager.getConnection())
		.sendLeavewordPacket(user, spid, body);
		SparkToaster toaster = new SparkToaster();
		toaster.setNotifyShowForever(false);
		toaster.setDisplayTime(2000);
		toaster.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));

		toaster.setTitle(Res.getString("title.notification"));

		toaster.setViewLabelString("");

		toaster.showToaster("留言成功!");
	}
	
	/**
	 * Plain Enter sends when the preference is "Enter", and Ctrl+Enter sends when it is anything
	 * else. For example, with the preference "Enter", pressing Enter with no modifier takes the
	 * first branch.
	 */
	private void checkForEnter(KeyEvent e) {
		LocalPreferences pref = SettingsManager.getLocalPreferences();
		KeyStroke keyStroke = KeyStroke.getKeyStroke(e.getKeyCode(), e
				.getModifiers());
		// Shift+Enter inserts a line break instead of sending.
		if (!keyStroke.equals(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, InputEvent.SHIFT_MASK))
				&& e.getKeyChar() == '\n' && pref.getHotKeySendMessage().equals("Enter")) {
			// Consuming the event keeps the editor from also inserting the newline into the text
			// that was just cleared.
			e.consume();
			sendMessage();
			getChatInputEditor().setText("");
			getChatInputEditor().clear();
			getChatInputEditor().setCaretPosition(0);
			dlg.setVisible(false);
		} else if (keyStroke.equals(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER,
				InputEvent.CTRL_MASK))
				&& e.getKeyChar() == '\n'
				&& pref.getHotKeySendMessage() != "Enter") {
			e.consume();
			sendMessage();
			getChatInputEditor().setText("");
			getChatInputEditor().clear();
			getChatInputEditor().setCaretPosition(0);
			dlg.setVisible(false);
		} else if (keyStroke.equals(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER,
				InputEvent.SHIFT_MASK))) {
			Document document = getChatInputEditor().getDocument();
			try {
				document.insertString(getChatInputEditor().getCaretPosition(),
						"\n", null);
				getChatInputEditor().requestFocusInWindow();
				// The document now holds at least the inserted newline, so sending is allowed.
				sendButton.setEnabled(true);
			} catch (BadLocationException badLoc) {
				Log.error("Error when checking for enter:", badLoc);
			}
		}

	}
	
	/**
	 * Returns the underlying ChatInputEditor in this panel.
	 * 
	 * @return the underlying ChatInputEditor.
	 */
	public ChatInputEditor getChatInputEditor() {
		return chatArea.getChatInputArea();
	}
	
	/**
	 * The button is enabled whenever the length is above zero, so text made only of whitespace or
	 * newlines still counts.
	 */
	protected void checkForText(DocumentEvent e) {
		int length = e.getDocument().getLength();
		if (length > 0) {
			sendButton.setEnabled(true);
		} else {
			sendButton.setEnabled(false);
		}
	}

	/**
	 * Both insert and remove events re-check the length, keeping the button in step with both
	 * typing and deleting.
	 */
	public void insertUpdate(DocumentEvent e) {
		checkForText(e);
	}

	public void removeUpdate(DocumentEvent e) {
		checkForText(e);
	}

	public void changedUpdate(DocumentEvent changedEvent) {
		// Plain text components do not fire these events
	}

}
