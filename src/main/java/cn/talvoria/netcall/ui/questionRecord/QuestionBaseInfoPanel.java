/*
 * Lays out the asker's contact details as a two-column form. Each addRow call puts a caption in
 * column 0 and its editor in column 1 of the given grid row. The panel only builds the components
 * and exposes them. The getters hand out the live fields, so callers read and fill them directly,
 * and nothing here validates or keeps values.
 */
package cn.talvoria.netcall.ui.questionRecord;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * 未解决问题记录: 咨询者的基本信息
 */
public class QuestionBaseInfoPanel extends JPanel {
	private static final long serialVersionUID = 1L;
	private final JTextField askerNameField = new JTextField();
	private final JTextField trueNameField = new JTextField();
	private final JTextField companyField = new JTextField();
	private final JTextField departmentField = new JTextField();
	private final JTextField homePhoneField = new JTextField();
	private final JTextField telephoneField = new JTextField();
	private final JTextField facsimileField = new JTextField();
	private final JTextField emailField = new JTextField();
	/**
	 * Four rows by twenty columns is only the preferred size; wrapping it in a JScrollPane in the
	 * constructor lets longer remarks scroll instead of growing the form.
	 */
	private final JTextArea remarkArea = new JTextArea(4, 20);

	public QuestionBaseInfoPanel() {
		setLayout(new GridBagLayout());
		addRow(0, "咨询者:", askerNameField);
		addRow(1, "姓名:", trueNameField);
		addRow(2, "公司:", companyField);
		addRow(3, "部门:", departmentField);
		addRow(4, "套件:", homePhoneField);
		addRow(5, "手机:", telephoneField);
		addRow(6, "传真:", facsimileField);
		addRow(7, "邮箱:", emailField);
		addRow(8, "备注:", new JScrollPane(remarkArea));
	}

	/**
	 * The caption gets weightx 0 and the editor 1.0, so any extra width goes to the editor column.
	 * HORIZONTAL fill stretches the editor across its cell but not downward. NORTHWEST keeps the
	 * caption level with the top of a multi-line area. Each call needs its own row number, because
	 * reusing one stacks two components in the same cells.
	 */
	private void addRow(int row, String label, JComponent field) {
		add(new JLabel(label), new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		add(field, new GridBagConstraints(1, row, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
	}

	/**
	 * Each getter returns the component itself, not a copy of its text, so edits through it show
	 * on screen at once.
	 */
	public JTextField getAskerNameField() {
		return askerNameField;
	}

	public JTextField getTrueNameField() {
		return trueNameField;
	}

	public JTextField getCompanyField() {
		return companyField;
	}

	public JTextField getDepartmentField() {
		return departmentField;
	}

	public JTextField getHomePhoneField() {
		return homePhoneField;
	}

	public JTextField getTelephoneField() {
		return telephoneField;
	}

	public JTextField getFacsimileField() {
		return facsimileField;
	}

	public JTextField getEmailField() {
		return emailField;
	}

	public JTextArea getRemarkArea() {
		return remarkArea;
	}
}
