/*
 * Builds a modal prompt that asks whether closing the main window should hide it or exit the
 * program, with a box to stop asking. The constructor stacks two panels: the two radio buttons
 * under a titled border, then the checkbox with confirm and cancel buttons. showCloseConfirmFrame
 * preselects a radio from the stored preference, then opens a dialog owned by the main window.
 * Confirm writes both preferences, saves settings, and then either shuts down or saves the layout
 * and hides the main window; cancel only closes the dialog.
 */
package cn.talvoria.netcall.ui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import org.jivesoftware.spark.SparkManager;
import org.jivesoftware.spark.component.VerticalFlowLayout;
import org.jivesoftware.sparkimpl.settings.local.SettingsManager;

public class CloseConfirmFrame extends JPanel  {

	/**
	 * Created anew on each showCloseConfirmFrame call; the button listeners close whichever dialog
	 * this field holds at that moment.
	 */
	private JDialog  dialog;

	private JRadioButton hideRadio;
	
	private JRadioButton exitRadio;
	
	private JCheckBox   check;
	
	private JButton buttonConfirm;

	private JButton buttonCancel;

	/**
	 * Makes the two radio buttons mutually exclusive; both loadSetting and the confirm listener
	 * set or read the choice through this group using exitRadio's or hideRadio's model.
	 */
	private ButtonGroup group;

	private JPanel generalPanel = new JPanel();
	
	private JPanel generalPanel2 = new JPanel();

	public CloseConfirmFrame() {
		super();
		
		hideRadio = new JRadioButton("隐藏到任务通知区域，不退出程序"); 
		exitRadio = new JRadioButton("退出程序");		
		group = new ButtonGroup();
		check = new JCheckBox("不再提示");
		buttonConfirm = new JButton("确定");
		buttonCancel = new JButton("取消");
		
		
		// Places the radio panel above the checkbox-and-buttons panel.
		setLayout(new VerticalFlowLayout());
		add(generalPanel);
		add(generalPanel2);
		
		group.add(hideRadio);
		group.add(exitRadio);
		
		generalPanel.setBorder(BorderFactory.createTitledBorder("关闭窗口时"));
		generalPanel.setLayout(new GridBagLayout());
		generalPanel.add(hideRadio, new GridBagConstraints(0, 0, 1, 1, 0.0,
				0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(5, 5, 5, 5), 0, 0));
		generalPanel.add(exitRadio, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5,
						5, 5, 5), 0, 0));
		
		generalPanel2.setLayout(new GridBagLayout());
		// The checkbox spans grid columns 0 and 1, so confirm and cancel sit at columns 2 and 3 on
		// the same row.
		generalPanel2.add(check, new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5,
						5, 5, 5), 0, 0));
		generalPanel2.add(buttonConfirm, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5,
						5, 5, 5), 0, 0));
		generalPanel2.add(buttonCancel, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5,
						5, 5, 5), 0, 0));
	}

	public void showCloseConfirmFrame(){
		// Runs before the dialog opens so the selected radio matches the saved choice.
		loadSetting();
		// The true flag makes the dialog modal, so setVisible(true) below blocks until a listener
		// hides it.
		dialog = new JDialog(SparkManager.getMainWindow(), "提醒", true);
		buttonConfirm.addActionListener(new ActionListener(){

			public void actionPerformed(ActionEvent e) {
				// Stores true when exit is chosen; a ticked checkbox stores false for showing the
				// prompt, which is why the value is negated.
				SettingsManager.getLocalPreferences().setDirectWhenClose(group.isSelected(exitRadio.getModel()));
				SettingsManager.getLocalPreferences().setShowConfirmDialog(!check.isSelected());
				SettingsManager.saveSettings();
				dialog.setVisible(false);
				dialog.dispose();
				
				// Repeats the group test: exit shuts the application down, hide saves the window
				// layout before making the main window invisible.
				if(group.isSelected(exitRadio.getModel())){
					SparkManager.getMainWindow().shutdown();
				}else{
					SparkManager.getMainWindow().saveLayout();
					SparkManager.getMainWindow().setVisible(false);
				}
				
			}
			
		});
		buttonCancel.addActionListener(new ActionListener(){

			public void actionPerformed(ActionEvent e) {

				dialog.setVisible(false);
				dialog.dispose();
				
			}
			
		});
		
		dialog.pack();
		// A fixed 300x200 replaces the size that pack just computed.
		dialog.setSize(300, 200);
		dialog.setContentPane(this);
		// Check position of window.
		dialog.setLocationRelativeTo(SparkManager.getMainWindow());
		dialog.setVisible(true);
		dialog.toFront();
	}
	
	private void loadSetting(){
		// A false preference selects hide and true selects exit; selecting through the group
		// clears the other button.
		if(!SettingsManager.getLocalPreferences().isDirectWhenClose()){
			this.group.setSelected(this.hideRadio.getModel(), true);
		}else{
			this.group.setSelected(this.exitRadio.getModel(), true);
		}
	}
}
