/*
 * Builds and shows a non-modal dialog for recording an unresolved question, with tabs for asker
 * details, the question description and attachments, then sends the entered data to a server-side
 * service as an XMPP IQ set request. The constructor creates one record key and hands it to the
 * attachment tab, so the attachment panel and the IQ sent later both receive the same key.
 * Pressing save runs isvalidInfo, which stops at the first empty or malformed field. Only when
 * every check passes is the listener detached, the record sent and the dialog closed, with the
 * reply awaited for at most five seconds.
 */
package cn.talvoria.netcall.ui.questionRecord;

import cn.talvoria.netcall.util.StringUtil;
import cn.talvoria.smackx.attachmenttransfer.FileTransferManager;
import cn.talvoria.smackx.specialist.packet.QuestionRecordIQ;

import java.awt.BorderLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import org.jivesoftware.resource.Res;
import org.jivesoftware.resource.SparkRes;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.spark.SparkManager;
import org.jivesoftware.spark.component.TitlePanel;

public class QuestionRecordEditor {
	private QuestionBaseInfoPanel questionBaseInfoPanel;
	private QuestionDescriptionPanel questionDescriptionPanel;
	/**
	 * Generated once per editor, so every save from this dialog carries the same key that the
	 * attachment panel was given.
	 */
	private String questionRecordId;
	private AttachmentPanel attachmentPanel;
	
	
	public QuestionRecordEditor(FileTransferManager fileTransferManager) {
		JTabbedPane tabbedPane = new JTabbedPane();
		questionBaseInfoPanel = new QuestionBaseInfoPanel();
		tabbedPane.add("基本信息", questionBaseInfoPanel);
		questionDescriptionPanel = new QuestionDescriptionPanel();
		tabbedPane.add("问题描述", questionDescriptionPanel);
		questionRecordId = StringUtil.getPrimaryKey();
		// Created after the key exists, since the panel receives it at construction.
		attachmentPanel = new AttachmentPanel(questionRecordId,fileTransferManager);
		tabbedPane.add("附件", attachmentPanel);
		ImageIcon icon = null;
        if (icon == null) {
            icon = SparkRes.getImageIcon(SparkRes.BLANK_24x24);
        }
		TitlePanel titlePanel = new TitlePanel("记录未解决的问题信息", Res.getString("message.save.profile"), icon, true);
		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new BorderLayout());
		mainPanel.add(titlePanel, BorderLayout.NORTH);
		final Object[] options = {Res.getString("save"), Res.getString("cancel")};
		// The option pane wraps the tab set and uses the two localized labels as its buttons; its
		// value becomes the label of the button pressed, which the listener below compares
		// against.
		final JOptionPane pane = new JOptionPane(tabbedPane, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION, null,
                options, options[0]);
		mainPanel.add(pane, BorderLayout.CENTER);
		// A second, empty option pane only serves to create a dialog parented on the workspace;
		// its content is replaced by mainPanel below.
		JOptionPane optionPane = new JOptionPane();
		final JDialog dlg = optionPane.createDialog(SparkManager
                .getWorkspace(), "未解决问题记录");
		// Non-modal, so the constructor returns once the dialog is shown rather than waiting for
		// the user to close it.
		dlg.setModal(false);
        dlg.pack();
        dlg.setSize(588, 500);
        dlg.setResizable(true);
        // Swapping the content pane does not resize the dialog, so the 588 by 500 size set above
        // is what appears.
        dlg.setContentPane(mainPanel);
        dlg.setLocationRelativeTo(SparkManager.getWorkspace());
        // Reacts to every property change of the pane, reading its current value each time; only
        // the two button labels lead to any action.
        final PropertyChangeListener changeListener = new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent e) {
				String value = (String) pane.getValue();
				if (Res.getString("cancel").equals(value)) {
                    // Detaching before dispose keeps the listener from acting on later events of
                    // the discarded pane.
                    pane.removePropertyChangeListener(this);
                    dlg.dispose();
                } else if (Res.getString("save").equals(value)) {
                	if(isvalidInfo()){
                	 	// Detached first so no later value change on this pane can reach the save
                	 	// path again.
                	 	pane.removePropertyChangeListener(this);
                		saveQuestionDescription();
                    	dlg.dispose();
                	}else{
                		// Resetting the value lets the save button fire a fresh change event on
                		// the next press; otherwise the value would stay equal to the save label
                		// and a second press would not notify. The reset itself calls this
                		// listener again, but matches neither branch.
                		pane.setValue(JOptionPane.UNINITIALIZED_VALUE); 
                	}
                }
			}
		};
		pane.addPropertyChangeListener(changeListener); 
		dlg.setVisible(true);
        dlg.toFront();
        dlg.requestFocus();
	}
	
	
	/**
	 * Checks the required fields in tab order and reports only the first problem: a warning names
	 * the field, focus moves to it, and false is returned. Text is trimmed first, so a field
	 * holding only spaces counts as empty. The remark and prime-reason areas are not read here and
	 * stay optional.
	 */
	private boolean isvalidInfo(){
		String askername = questionBaseInfoPanel.getAskerNameField().getText().trim();
		String askertruename = questionBaseInfoPanel.getTrueNameField().getText().trim();
		String company = questionBaseInfoPanel.getCompanyField().getText().trim();
		String department = questionBaseInfoPanel.getDepartmentField().getText().trim();
		String hometelephone = questionBaseInfoPanel.getHomePhoneField().getText().trim();
		String persontelephone = questionBaseInfoPanel.getTelephoneField().getText().trim();
		String facsimile = questionBaseInfoPanel.getFacsimileField().getText().trim();
		String email = questionBaseInfoPanel.getEmailField().getText().trim();
		String product = questionDescriptionPanel.getProductField().getSelectedItem().toString().trim();
		String version = questionDescriptionPanel.getVersionField().getText().trim();
		String applyserver = questionDescriptionPanel.getApplyServerField().getText().trim();
		String databaseserver = questionDescriptionPanel.getDatabaseServerField().getText().trim();
		String databaseversion= questionDescriptionPanel.getDatabaseVserionField().getText().trim();
		String databasetype = questionDescriptionPanel.getDatabaseTypeField().getText().trim();
		String questiondescription= questionDescriptionPanel.getQuestionDescriptionArea().getText().trim();
		
		if("".equals(askername)){
			JOptionPane.showMessageDialog(SparkManager.getMainWindow(),"咨询者不能为空","警告对话框", JOptionPane.WARNING_MESSAGE);
			questionBaseInfoPanel.getAskerNameField().requestFocus();
			return false;
		}
		
		if("".equals(askertruename)){
			JOptionPane.showMessageDialog(SparkManager.getMainWindow(),"姓名不能为空","警告对话框", JOptionPane.WARNING_MESSAGE);
			questionBaseInfoPanel.getTrueNameField().requestFocus();
			return false;
		}
		
		if("".equals(company)){
			JOptionPane.showMessageDialog(SparkManager.getMainWindow(),"公司不能为空","警告对话框", JOptionPane.WARNING_MESSAGE);
			questionBaseInfoPanel.getCompanyField().requestFocus();
			return false;
		}
		
		if("".equals(department)){
			JOptionPane.showMessageDialog(SparkManager.getMainWindow(),"部门不能为空","警告对话框", JOptionPane.WARNING_MESSAGE);
			questionBaseInfoPanel.getDepartmentField().requestFocus();
			return false;
		}
		
		if("".equals(hometelephone)){
			JOptionPane.showMessageDialog(SparkManager.getMainWindow(),"套件不能为空","警告对话框", JOptionPane.WARNING_MESSAGE);
			questionBaseInfoPanel.getHomePhoneField().requestFocus();
			return false;
		}
		if("".equals(persontelephone)){
			JOptionPane.showMessageDialog(SparkManager.getMainWindow(),"手机不能为空","警告对话框", JOptionPane.WARNING_MESSAGE);
			questionBaseInfoPanel.getTelephoneField().requestFocus();
			return false;
		}
		if("".equals(facsimile)){
			JOptionPane.showMessageDialog(SparkManager.getMainWindow(),"传真不能为空","警告对话框", JOptionPane.WARNING_MESSAGE);
			questionBaseInfoPanel.getFacsimileField().requestFocus();
			return false;
		}
		if("".equals(email)){
			JOptionPane.showMessageDialog(SparkManager.getMainWindow(),"邮箱不能为空","警告对话框", JOptionPane.WARNING_MESSAGE);
			questionBaseInfoPanel.getEmailField().requestFocus();
			return false;
		}
		String regex = "[a-zA-Z0-9_\\-\\.]+@[a-zA-Z0-9\\-]+(\\.[a-zA-Z0-9\\-]+)*\\.[a-zA-Z]{2,}";
		if(!email.matches(regex)){
			JOptionPane.showMessageDialog(SparkManager.getMainWindow(),"邮箱格式不合法","警告对话框", JOptionPane.WARNING_MESSAGE);
			questionBaseInfoPanel.getEmailField().requestFocus();
			return false;
		}
		// Product comes from a combo box, so the empty check applies to the selected item's text.
		if("".equals(product)){
			JOptionPane.showMessageDialog(SparkManager.getMainWindow(),"产品不能为空","警告对话框", JOptionPane.WARNING_MESSAGE);
			questionDescriptionPanel.getProductField().requestFocus();
			return false;
		}
		if("".equals(version)){
			JOptionPane.showMessageDialog(SparkManager.getMainWindow(),"版本不能为空","警告对话框", JOptionPane.WARNING_MESSAGE);
			questionDescriptionPanel.getVersionField().requestFocus();
			return false;
		}
		if("".equals(applyserver)){
			JOptionPane.showMessageDialog(SparkManager.getMainWindow(),"应用服务器不能为空","警告对话框", JOptionPane.WARNING_MESSAGE);
			questionDescriptionPanel.getApplyServerField().requestFocus();
			return false;
		}
		if("".equals(databaseserver)){
			JOptionPane.showMessageDialog(SparkManager.getMainWindow(),"数据库服务器不能为空","警告对话框", JOptionPane.WARNING_MESSAGE);
			questionDescriptionPanel.getDatabaseServerField().requestFocus();
			return false;
		}
		if("".equals(databasetype)){
			JOptionPane.showMessageDialog(SparkManager.getMainWindow(),"数据库类型不能为空","警告对话框", JOptionPane.WARNING_MESSAGE);
			questionDescriptionPanel.getDatabaseTypeField().requestFocus();
			return false;
		}
		// Database version is checked after database type, not in the order the values were read
		// above.
		if("".equals(databaseversion)){
			JOptionPane.showMessageDialog(SparkManager.getMainWindow(),"数据库版本不能为空","警告对话框", JOptionPane.WARNING_MESSAGE);
			questionDescriptionPanel.getDatabaseVserionField().requestFocus();
			return false;
		}
		if("".equals(questiondescription)){
			JOptionPane.showMessageDialog(SparkManager.getMainWindow(),"问题描述不能为空","警告对话框", JOptionPane.WARNING_MESSAGE);
			questionDescriptionPanel.getQuestionDescriptionArea().requestFocus();
			return false;
		}
		return true;
	}
	
	/**
	 * Builds the IQ from the same trimmed field values that isvalidInfo checks, adds the remark
	 * and prime-reason text, sends it and waits for the matching reply. It does no validation
	 * itself; within this class it is only called after isvalidInfo returns true.
	 */
	public void saveQuestionDescription(){
		QuestionRecordIQ questionIQ = new QuestionRecordIQ();
		questionIQ.setType(IQ.Type.SET);
		// Addressed to a fixed sub-service name prefixed onto the connected server's service name.
		questionIQ.setTo("talvoriaAgentExpert." + SparkManager.getConnection().getServiceName());
		//记录主键
		questionIQ.setQuestionrecordid(questionRecordId);
		
		//插入基本信息
		String askername = questionBaseInfoPanel.getAskerNameField().getText().trim();
		questionIQ.setAskername(askername);
		String askertruename = questionBaseInfoPanel.getTrueNameField().getText().trim();
		questionIQ.setAskertruename(askertruename);
		String company = questionBaseInfoPanel.getCompanyField().getText().trim();
		questionIQ.setCompany(company);
		String department = questionBaseInfoPanel.getDepartmentField().getText().trim();
		questionIQ.setDepartment(department);
		String hometelephone = questionBaseInfoPanel.getHomePhoneField().getText().trim();
		// The home-phone field's text is stored under the product-suit property of the IQ.
		questionIQ.setProductsuit(hometelephone);
		String persontelephone = questionBaseInfoPanel.getTelephoneField().getText().trim();
		questionIQ.setPersontelephone(persontelephone);
		String facsimile = questionBaseInfoPanel.getFacsimileField().getText().trim();
		questionIQ.setFacsimile(facsimile);
		String email = questionBaseInfoPanel.getEmailField().getText().trim();
		questionIQ.setEmail(email);
		String remark = questionBaseInfoPanel.getRemarkArea().getText().trim();
		questionIQ.setRemark(remark);
		
		//插入问题描述
		String product = questionDescriptionPanel.getProductField().getSelectedItem().toString().trim();
		questionIQ.setProduct(product);
		String version = questionDescriptionPanel.getVersionField().getText().trim();
		questionIQ.setVersion(version);
		String applyserver = questionDescriptionPanel.getApplyServerField().getText().trim();
		questionIQ.setApplyserver(applyserver);
		String databaseserver = questionDescriptionPanel.getDatabaseServerField().getText().trim();
		questionIQ.setDatabaseserver(databaseserver);
		String databaseversion= questionDescriptionPanel.getDatabaseVserionField().getText().trim();
		questionIQ.setDatabaseversion(databaseversion);
		String databasetype = questionDescriptionPanel.getDatabaseTypeField().getText().trim();
		questionIQ.setDatabasetype(databasetype);
		String questiondescription= questionDescriptionPanel.getQuestionDescriptionArea().getText().trim();
		questionIQ.setQuestiondescription(questiondescription);
		String primeopinion = questionDescriptionPanel.getPrimeReasonArea().getText().trim();
		questionIQ.setPrimeopinion(primeopinion);
		
		// The collector is registered before sending so a fast reply carrying this packet ID
		// cannot arrive unseen.
		PacketCollector collector = SparkManager.getConnection().createPacketCollector(
                new PacketIDFilter(questionIQ.getPacketID()));
		SparkManager.getConnection().sendPacket(questionIQ);
		// Blocks the calling thread, the Swing event thread when reached from the save button, for
		// up to 5000 milliseconds; null means no reply came in time.
		IQ result = (IQ)collector.nextResult(5000);
		// Cancelling unregisters the collector from the connection whether or not a reply arrived.
		collector.cancel();
		// Only a reply without an error element counts as success; a timeout and an error reply
		// both show the failure dialog.
		if (result != null && result.getError() == null) {
            JOptionPane.showMessageDialog(SparkManager.getMainWindow(),"记录成功", Res.getString("title.success"), JOptionPane.INFORMATION_MESSAGE);
		}else {
			JOptionPane.showMessageDialog(SparkManager.getMainWindow(),"记录失败", Res.getString("title.error"), JOptionPane.ERROR_MESSAGE);
		}
	}
}
