/*
 * A modal dialog that lets the user choose which SpecialistGroup panels stay visible. invoke adds
 * one checkbox for each group in the panel passed in, checked when the group is shown, and then
 * blocks while the dialog is open. On OK, the unchecked boxes become a set of hidden names, every
 * group's hide flag is set from that set, and the set is sent through ConsultantManager with the
 * user and the panel type. The constructor only builds the layout and listeners; both buttons need
 * the dialog created by invoke, and OK also needs groupPanel and panelType.
 */
package cn.talvoria.netcall.consultant.ui;

import cn.talvoria.smackx.consultant.ConsultantManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashSet;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.jivesoftware.spark.SparkManager;

public class HideGroupPanel {

	final JPanel mainPanel = new JPanel(new BorderLayout());
	final JPanel centerPanel = new JPanel(new GridBagLayout());
	/**
	 * Set by invoke and read by the OK handler, which walks these components again to apply the
	 * hide flags.
	 */
	private JPanel groupPanel;
	/**
	 * When non-empty, this is the prefix for hidden names: a type "dept" and box text "A" give
	 * "dept::A". When empty, the box text is used alone.
	 */
	private String panelType;
	
	private JDialog dlg;

	public HideGroupPanel() {
		JLabel titleLabel = new JLabel("请勾选要显示的组");
		titleLabel.setFont(new Font("Dialog", Font.BOLD, 12));
		titleLabel.setHorizontalAlignment(JLabel.CENTER);

		final JButton okButton = new JButton("确定");
		okButton.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		final JButton cancelButton = new JButton("取消");
		cancelButton.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		JPanel bottomPanel = new JPanel(new GridBagLayout());
		bottomPanel.add(okButton, new GridBagConstraints(0, 0, 1, 1, 0.0, 1.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(
						5, 10, 5, 0), 0, 0));
		bottomPanel.add(cancelButton, new GridBagConstraints(1, 0, 1, 1, 0.0,
				1.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(5, 10, 5, 0), 0, 0));

		mainPanel.add(titleLabel, BorderLayout.NORTH);
		
		JScrollPane centerScrollPane = new JScrollPane(centerPanel);
		mainPanel.add(centerScrollPane, BorderLayout.CENTER);
		
		mainPanel.add(bottomPanel, BorderLayout.SOUTH);

		mainPanel.setBorder(BorderFactory.createLineBorder(Color.gray));

		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dlg.dispose();
			}
		});

		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Component[] comps = centerPanel.getComponents();
				Set<String> hideGroups = new HashSet<String>();
				// Only unchecked boxes go into the set; checked boxes and any components that are
				// not checkboxes are skipped.
				for(Component comp:comps){
					if(comp instanceof JCheckBox){
						JCheckBox checkBox = (JCheckBox)comp;
						
						if(!checkBox.isSelected() && panelType.length() > 0){
							hideGroups.add((panelType + "::" + checkBox.getText()));
						}else if(!checkBox.isSelected() && panelType.length() == 0){
							hideGroups.add(checkBox.getText());
						}
					}
				}
				// Each group is set either way, so a group re-checked here is shown again, not
				// only newly unchecked groups hidden.
				Component[] groupComps = groupPanel.getComponents();
				for(Component groupComp:groupComps){
					if(groupComp instanceof SpecialistGroup){
						SpecialistGroup group = (SpecialistGroup)groupComp;
						if(hideGroups.contains(group.getGroupName())){
							group.setHide(true);
						}else {
							group.setHide(false);
						}
					}
				}
				
				// The whole hidden set is sent every time, together with the connection's user and
				// the panel type. When every box is checked the set is empty.
				String username = SparkManager.getConnection().getUser();
				ConsultantManager.getInstance(SparkManager.getConnection())
				.saveHindGroupPacket(username, panelType, hideGroups);
				
				dlg.dispose();
			}
		});
	}

	public void invoke(JPanel groupPanel,String panelType) {
		this.groupPanel = groupPanel;
		this.panelType = panelType;
		
		Component[] comps = groupPanel.getComponents();
		if(comps != null && comps.length > 0){
			for(int i = 0; i < comps.length;i++){
				// The checkbox's grid row is the component's index in groupPanel, which keeps the
				// boxes in group order. Indexes held by components that are not groups leave empty
				// rows, and GridBagLayout collapses those.
				if(comps[i] instanceof SpecialistGroup){
					SpecialistGroup specGroup = (SpecialistGroup)comps[i];
					JCheckBox checkBox = new JCheckBox(specGroup.getGroupTitle(specGroup.getGroupName()));
					checkBox.setSelected(!specGroup.isHide());
					
					centerPanel.add(checkBox, new GridBagConstraints(0, i, 1, 1, 0.0, 1.0,
							GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(
									0, 20, 0, 0), 0, 0));
				}
			}
		}
		
		// The JOptionPane only supplies a dialog. Its content is replaced by mainPanel, and
		// because it is modal, setVisible blocks until OK or Cancel disposes it.
		dlg = new JOptionPane().createDialog(SparkManager.getMainWindow(), "显示隐藏组");
		dlg.setModal(true);
		dlg.pack();
		dlg.setSize(260, 380);
		dlg.setResizable(true);
		dlg.setContentPane(mainPanel);
		dlg.setLocationRelativeTo(SparkManager.getMainWindow());
		dlg.setVisible(true);
		dlg.toFront();
		dlg.requestFocus();
	}

}
