/*
 * Shows one room-upgrade request in a modal dialog and sends the auditor's pass or reject
 * decision. invoke copies the request into read-only fields, keeps its id, table and row, and
 * opens the dialog. Changing the operation swaps the final-count choice for the reject-reason
 * field. The OK listener builds a new RoomUpgrade, sends it through RoomUpgradeManager, removes
 * the row from the caller's table and disposes the dialog. invoke must run before any listener
 * fires, because the listeners use the dialog, id, table and row it sets.
 */
package cn.talvoria.netcall.muc;

import cn.talvoria.smackx.roomupgrade.RoomUpgrade;
import cn.talvoria.smackx.roomupgrade.RoomUpgradeManager;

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
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.jivesoftware.spark.SparkManager;

public class ChinaGroupAuditPanel  extends JPanel{
	private static final long serialVersionUID = 1L;
	private JDialog dlg;
	/**
	 * Id of the request under audit, copied in invoke and set on the decision that the OK listener
	 * sends.
	 */
	private String upgradeId;
	private JLabel roomNameLabel;
	private JTextField roomNameField;
	private JLabel applicantLabel;
	private JTextField applicantField;
	private JLabel curCountLabel;
	private JTextField curCountField;
	private JLabel applyCountLabel;
	private JTextField applyCountField;
	private JLabel applyReasonLabel;
	private JTextArea applyReason;
	private JLabel operateLabel;
	private JComboBox operateBox;
	private JLabel finalCountLabel;
	private JComboBox finalCountBox;
	private JLabel rejectLabel;
	private JTextField rejectReasonField;
	private JButton okButton;
	private JButton cancelButton;
	/**
	 * Table and row index passed to invoke; after a decision is sent, the OK listener removes this
	 * row by index, so the index must still point at the same request when OK is pressed.
	 */
	private ChinaGroupAuditUI.UpgradeRoomList list;
	private int selectRow;
	public ChinaGroupAuditPanel(){
		this.setLayout(new GridBagLayout());
		// 群名称
        roomNameLabel = new JLabel("群名称：");
        roomNameField = new JTextField();
        roomNameField.setEnabled(false);
        
        // 申请人
        applicantLabel = new JLabel("申请人：");
        applicantField = new JTextField();
        applicantField.setEnabled(false);
        
        // 群原人数
        curCountLabel = new JLabel("群原人数：");
        curCountField = new JTextField();
        curCountField.setEnabled(false);
        
        // 申请人数
        applyCountLabel = new JLabel("申请人数：");
        applyCountField = new JTextField();
        applyCountField.setEnabled(false);
        
        // 原因
        applyReasonLabel = new JLabel("原因：");
        applyReason = new JTextArea();
        applyReason.setEnabled(false);
        JScrollPane reasonScrollPane = new JScrollPane(applyReason);
        
        // 操作
        operateLabel = new JLabel("操作：");
        operateBox = new JComboBox();
        operateBox.addItem("通过");
        operateBox.addItem("拒绝");
        // The reject controls start hidden, which matches the default first item, pass; this
        // listener swaps the two row-4 pairs whenever the choice changes.
        operateBox.addActionListener(new operateBoxListener());
        
        //最终人数
        finalCountLabel = new JLabel("最终人数：");
        // Final-count choices are strings, and the pass branch parses the selected one with
        // Integer.parseInt, so any new item must be a plain integer.
        finalCountBox = new JComboBox();
        finalCountBox.addItem("200");
        finalCountBox.addItem("300");
        
        rejectLabel = new JLabel("拒绝原因：");
        rejectLabel.setVisible(false);
        rejectReasonField = new JTextField();
        rejectReasonField.setVisible(false);
        
        // 确定button
        okButton = new JButton("确定");
        okButton.addActionListener(new okButtonListener());
        
        // 取消button
        cancelButton = new JButton("取消");
        cancelButton.addActionListener(new cancelButtonListener());
         
        add(roomNameLabel,new GridBagConstraints(0,0,1,1,0.0,
        								0.0,GridBagConstraints.NORTHWEST,
        								GridBagConstraints.NONE,new Insets(5,5,5,5),0,0));
        add(roomNameField,new GridBagConstraints(1,0,1,1,0.5,
        								0.0,GridBagConstraints.NORTHWEST,
        								GridBagConstraints.HORIZONTAL,new Insets(5,5,5,5),0,0));
        add(applicantLabel,new GridBagConstraints(2,0,1,1,0.0,
        								0.0,GridBagConstraints.NORTHWEST,
        								GridBagConstraints.NONE,new Insets(5,5,5,5),0,0));
        add(applicantField,new GridBagConstraints(3,0,1,1,0.5,
        								0.0,GridBagConstraints.NORTHWEST,
        								GridBagConstraints.HORIZONTAL,new Insets(5,5,5,5),0,0)); 
        add(curCountLabel,new GridBagConstraints(0,1,1,1,0.0,
        								0.0,GridBagConstraints.NORTHWEST,
        								GridBagConstraints.NONE,new Insets(5,5,5,5),0,0));
        add(curCountField,new GridBagConstraints(1,1,1,1,0.5,
        								0.0,GridBagConstraints.NORTHWEST,
        								GridBagConstraints.HORIZONTAL,new Insets(5,5,5,5),0,0));
        add(applyCountLabel,new GridBagConstraints(2,1,1,1,0.0,
        								0.0,GridBagConstraints.NORTHWEST,
        								GridBagConstraints.NONE,new Insets(5,5,5,5),0,0));
        add(applyCountField,new GridBagConstraints(3,1,1,1,0.5,
        								0.0,GridBagConstraints.NORTHWEST,
        								GridBagConstraints.HORIZONTAL,new Insets(5,5,5,5),0,0)); 
        add(applyReasonLabel,new GridBagConstraints(0,2,1,1,0.0,
								0.0,GridBagConstraints.NORTHWEST,
								GridBagConstraints.NONE,new Insets(5,5,5,5),0,0));
        // This is the only component with vertical weight, so extra dialog height goes to the
        // reason area, which spans columns 1 to 3.
        add(reasonScrollPane,new GridBagConstraints(1,2,3,1,0.5,
        								1.0,GridBagConstraints.NORTHWEST,
        								GridBagConstraints.BOTH,new Insets(5,5,5,5),0,0));
        add(operateLabel,new GridBagConstraints(0,3,1,1,0.0,
								0.0,GridBagConstraints.NORTHWEST,
								GridBagConstraints.NONE,new Insets(5,5,5,5),0,0));
        add(operateBox,new GridBagConstraints(1,3,1,1,0.5,
								0.0,GridBagConstraints.NORTHWEST,
								GridBagConstraints.HORIZONTAL,new Insets(5,5,5,5),0,0));
        add(finalCountLabel,new GridBagConstraints(0,4,1,1,0.0,
								0.0,GridBagConstraints.NORTHWEST,
								GridBagConstraints.NONE,new Insets(5,5,5,5),0,0));
        add(finalCountBox,new GridBagConstraints(1,4,1,1,0.5,
								0.0,GridBagConstraints.NORTHWEST,
								GridBagConstraints.HORIZONTAL,new Insets(5,5,5,5),0,0));
        // The reject label and field sit in the same grid row 4 as the final-count controls;
        // operateBoxListener keeps only one pair visible, so they never overlap on screen.
        add(rejectLabel,new GridBagConstraints(0,4,1,1,0.0,
        								0.0,GridBagConstraints.NORTHWEST,
        								GridBagConstraints.NONE,new Insets(5,5,5,5),0,0));
        add(rejectReasonField,new GridBagConstraints(1,4,3,1,1.0,
								0.0,GridBagConstraints.NORTHWEST,
								GridBagConstraints.HORIZONTAL,new Insets(5,5,5,5),0,0));
        add(okButton,new GridBagConstraints(1,5,1,1,0.0,
								0.0,GridBagConstraints.CENTER,
								GridBagConstraints.NONE,new Insets(5,5,5,5),0,0));
        add(cancelButton,new GridBagConstraints(2,5,1,1,0.0,
								0.0,GridBagConstraints.CENTER,
								GridBagConstraints.NONE,new Insets(5,5,5,5),0,0));
	}
	public void invoke(RoomUpgrade roomUpgrade,ChinaGroupAuditUI.UpgradeRoomList list,int selectRow){
			upgradeId = roomUpgrade.getUpgradeId(); 
			this.list = list;
			this.selectRow = selectRow;
			roomNameField.setText(roomUpgrade.getRoomName());
	        applicantField.setText(roomUpgrade.getApplicant());
	        curCountField.setText(String.valueOf(roomUpgrade.getCurrentCount()));
	        applyCountField.setText(String.valueOf(roomUpgrade.getApplyCount()));
	        applyReason.setText(roomUpgrade.getApplyReason());
	        // Preselects the requested count when it matches an item; on a non-editable combo box
	        // an unmatched value such as 250 leaves the selection unchanged, at the first item,
	        // 200.
	        finalCountBox.setSelectedItem(String.valueOf(roomUpgrade.getApplyCount()));
			JOptionPane optionPane = new JOptionPane();
			dlg = optionPane.createDialog(SparkManager.getMainWindow(), "群升级审批");
			// Because the dialog is modal, setVisible below blocks until the OK or cancel listener
			// disposes it. The panel replaces the option pane's content after pack, and the fixed
			// 300x360 size sets the final dimensions.
			dlg.setModal(true);
			dlg.pack();
			dlg.setSize(300, 360);
			dlg.setResizable(true);
			dlg.setContentPane(this);
			dlg.setLocationRelativeTo(SparkManager.getMainWindow());
			dlg.setVisible(true);
			dlg.toFront();
			dlg.requestFocus();
	}
	class okButtonListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			String selectItem = (String) operateBox.getSelectedItem();
			String roomname = roomNameField.getText().trim();
			String auditor = SparkManager.getUserManager().getNickname();
			// Rejecting keeps the room at its current size: the final count is the read-only
			// current-count field that invoke filled with String.valueOf, so parseInt gets a plain
			// integer. A blank reason stops here with a message and leaves the dialog open.
			if("拒绝".equals(selectItem)){
				String finalCount = curCountField.getText();
				String rejectReason = rejectReasonField.getText().trim();
				if(null == rejectReason || "".equals(rejectReason)){
					JOptionPane.showMessageDialog(SparkManager.getMainWindow(), "拒绝原因必须填写", "提示", JOptionPane.INFORMATION_MESSAGE);
					rejectReasonField.requestFocus();
					return;
				}
				RoomUpgrade roomUpgrade = new RoomUpgrade();
				roomUpgrade.setUpgradeId(upgradeId);
				roomUpgrade.setRoomName(roomname);
				roomUpgrade.setAuditor(auditor);
				// isPass is "0" for reject and "1" for pass; apart from this flag, the two
				// branches differ only in the final count and the reject reason.
				roomUpgrade.setIsPass("0");
				roomUpgrade.setFinalCount(Integer.parseInt(finalCount));
				roomUpgrade.setRejectReason(rejectReason);
				RoomUpgradeManager roomUpgradeManager = RoomUpgradeManager.getInstance(SparkManager.getConnection());
				roomUpgradeManager.sendRoomUpdateAudit(roomUpgrade);
			}else if("通过".equals(selectItem)){
				String finalCount = (String)finalCountBox.getSelectedItem();
				RoomUpgrade roomUpgrade = new RoomUpgrade();
				roomUpgrade.setUpgradeId(upgradeId);
				roomUpgrade.setRoomName(roomname);
				roomUpgrade.setAuditor(auditor);
				roomUpgrade.setIsPass("1");
				roomUpgrade.setFinalCount(Integer.parseInt(finalCount));
				roomUpgrade.setRejectReason("");
				RoomUpgradeManager roomUpgradeManager = RoomUpgradeManager.getInstance(SparkManager.getConnection());
				roomUpgradeManager.sendRoomUpdateAudit(roomUpgrade);
			}
			// Runs after either branch, once the send call returns, so the request leaves the
			// pending table as soon as a decision goes out.
			list.getTableModel().removeRow(selectRow);
			dlg.dispose();
		}
	}
	class cancelButtonListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			// Closes without sending anything, so the request keeps its row in the table.
			dlg.dispose();
		}
	}
	class operateBoxListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			String selectItem = (String) operateBox.getSelectedItem();
			if("拒绝".equals(selectItem)){
				rejectLabel.setVisible(true);
				rejectReasonField.setVisible(true);
				finalCountLabel.setVisible(false);
				finalCountBox.setVisible(false);
			}else if("通过".equals(selectItem)){
				rejectLabel.setVisible(false);
				rejectReasonField.setVisible(false);
				finalCountLabel.setVisible(true);
				finalCountBox.setVisible(true);
			}
		}
	}
}
