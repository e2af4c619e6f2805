/*
 * Collects a group-size upgrade request for one chat room and sends it. The constructor stores the
 * room name, current member count and applicant, and lays out a form showing the applicant, a
 * choice of 200 or 300 members and a free-text reason. invoke then wraps the form in a modal
 * dialog under a title panel. Both button listeners dispose the dialog that invoke keeps, so the
 * buttons only work once invoke has run. OK sends through RoomUpgradeManager only after
 * isValidInfo passes.
 */
package cn.talvoria.netcall.muc;

import cn.talvoria.smackx.roomupgrade.RoomUpgradeManager;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.jivesoftware.spark.SparkManager;
import org.jivesoftware.spark.component.TitlePanel;
import org.jivesoftware.spark.ui.ChatInputEditor;

public class ChinaGroupUpgradeUI extends JPanel{
	private static final long serialVersionUID = 1L;
	private JLabel applicantLable;
	private JLabel applicantNameLabel;
	private JLabel applyCountLabel;
	private JComboBox applyCountBox;
	private JLabel reasonLabel;
	private ChatInputEditor reasonArea;
	private JButton okButton;
	private JButton cancelButton;
	
	/**
	 * The constructor always replaces this value, so the initial 100 is never read.
	 */
	private int currentUsers = 100;	//当前人数
	private String applicant;				//申请人
	private String roomname;		//房间号
	
	/**
	 * Set by invoke and disposed by either listener; it stays null until invoke runs.
	 */
	private JDialog dlg;
	/**
	 * 
	 * @param roomname	当前房间号
	 * @param currentUsers	当前房间人数
	 * @param applicant	申请人
	 */
	public ChinaGroupUpgradeUI(String roomname,int currentUsers,String applicant) {
		
		this.setLayout(new GridBagLayout());
		
		this.currentUsers = currentUsers;
		this.applicant = applicant;
		this.roomname = roomname;
		
		applicantLable = new JLabel("申请人：");
		applicantNameLabel = new JLabel(applicant);
		
		applyCountLabel = new JLabel("申请人数：");
		applyCountBox = new JComboBox();
		// Only these two values exist, so the parseInt calls on the selection always get a decimal
		// number.
		applyCountBox.addItem("200");
		applyCountBox.addItem("300");
		
		reasonLabel = new JLabel("原因：");
		reasonArea = new ChatInputEditor();
		JScrollPane reasonScrollPane = new JScrollPane(reasonArea);
		
		okButton = new JButton("确定");
		
		okButton.addActionListener(new OkListener());
		
		cancelButton = new JButton("取消");
		cancelButton.addActionListener(new CancelListener());
		
		
		this.add(applicantLable, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		this.add(applicantNameLabel, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		this.add(applyCountLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		this.add(applyCountBox, new GridBagConstraints(1, 1, 3, 1, 1.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		this.add(reasonLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		// Only the reason pane has a vertical weight, so it takes any extra height when the dialog
		// is resized.
		this.add(reasonScrollPane, new GridBagConstraints(1, 2, 3, 1, 0.5, 1.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
		// The buttons share row 3 in columns 2 and 3, and the zero insets on their facing sides
		// keep them adjacent.
		this.add(okButton, new GridBagConstraints(2, 3, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 5, 5, 0), 0, 0));
		this.add(cancelButton, new GridBagConstraints(3, 3, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 0, 5, 5), 0, 0));
		
	}
	
	public void invoke(){
		final JOptionPane optionPane = new JOptionPane();
        dlg = optionPane.createDialog(SparkManager.getMainWindow(), "群升级申请");
         
        String description = "可通过此表单申请300人(含)以下的群升级，超过300人需要联系示例公司客服人员，通过纸质流程来升级。";

        TitlePanel titlePanel = new TitlePanel(null, description, null, true);
        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new BorderLayout());
        mainPanel.add(titlePanel, BorderLayout.NORTH);
        mainPanel.add(this, BorderLayout.CENTER);
             
        dlg.setModal(true);
        dlg.pack();
        // setSize after pack fixes the dialog at 360 by 400, whatever size pack produced.
        dlg.setSize(360, 400);
        dlg.setResizable(true);
        dlg.setContentPane(mainPanel);
        dlg.setLocationRelativeTo(SparkManager.getMainWindow());
        // Because the dialog is modal, this call blocks until a listener disposes it.
        dlg.setVisible(true);
        dlg.toFront();
        dlg.requestFocus();
	}
	
	class OkListener implements ActionListener{
		public void actionPerformed(ActionEvent e) {
			// When validation fails nothing is sent and the dialog stays open; isValidInfo has
			// already shown the reason.
			if(isValidInfo()){
				String applyCount = (String)applyCountBox.getSelectedItem();
				int _applyCount = Integer.parseInt(applyCount);
				String reason = reasonArea.getText().trim();
				
				RoomUpgradeManager manager = RoomUpgradeManager.getInstance(SparkManager.getConnection());
				// The arguments are, in order, applicant, room, requested size, current size and
				// the trimmed reason that isValidInfo checked.
				manager.sendRoomUpgradeApply(applicant,roomname,_applyCount,currentUsers,reason);
				dlg.dispose();
			}
		}
	}
	
	class CancelListener implements ActionListener{
		public void actionPerformed(ActionEvent e) {
			dlg.dispose();
		}
	}
	
	
	/**
	 * Checks two rules in order and shows a message for the first one broken. The requested size
	 * must be strictly greater than the current size: with 250 current members, 200 fails and 300
	 * passes, and with 300 members both choices fail. The trimmed reason must not be empty, and
	 * when it is, focus returns to the reason editor.
	 */
	boolean isValidInfo(){
		String applyCount = (String)applyCountBox.getSelectedItem();
		int _applyCount = Integer.parseInt(applyCount);
		if(_applyCount <= currentUsers){
			JOptionPane.showMessageDialog(SparkManager.getMainWindow(), "申请人数必须大于群当前人数"+currentUsers+"(人)", "提示", JOptionPane.PLAIN_MESSAGE);
			return false;
		}
		
		String reason = reasonArea.getText().trim();
		if(null != reason && !"".equals(reason)){
			return true;
		}else{
			JOptionPane.showMessageDialog(this, "申请原因不能为空.", "提示", JOptionPane.INFORMATION_MESSAGE);
			reasonArea.requestFocus();
			return false;
		}
	}

}
