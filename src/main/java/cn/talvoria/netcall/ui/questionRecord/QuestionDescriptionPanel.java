/*
 * Lays out the problem description as a two-column form of caption and editor per grid row. The
 * editors are the product, the version, the application and database servers, the database type
 * and version, and two text areas for the description and the first opinion. The getters hand out
 * the live components, so callers fill and read them directly, and nothing here checks the values.
 */
package cn.talvoria.netcall.ui.questionRecord;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * 未解决问题记录: 问题描述
 */
public class QuestionDescriptionPanel extends JPanel {
	private static final long serialVersionUID = 1L;
	// Editable, with an empty first item so that a selected item always exists.
	private final JComboBox productField = new JComboBox(new String[] { "" });
	private final JTextField versionField = new JTextField();
	private final JTextField applyServerField = new JTextField();
	private final JTextField databaseServerField = new JTextField();
	private final JTextField databaseVersionField = new JTextField();
	private final JTextField databaseTypeField = new JTextField();
	/**
	 * Preferred sizes of four and three rows only; both areas are wrapped in scroll panes, so
	 * longer text scrolls within them.
	 */
	private final JTextArea questionDescriptionArea = new JTextArea(4, 20);
	private final JTextArea primeReasonArea = new JTextArea(3, 20);

	public QuestionDescriptionPanel() {
		setLayout(new GridBagLayout());
		// An editable combo box also accepts a product typed by hand, not only the items in its
		// model, which starts with just the empty string.
		productField.setEditable(true);
		addRow(0, "产品:", productField);
		addRow(1, "版本:", versionField);
		addRow(2, "应用服务器:", applyServerField);
		addRow(3, "数据库服务器:", databaseServerField);
		addRow(4, "数据库类型:", databaseTypeField);
		addRow(5, "数据库版本:", databaseVersionField);
		addRow(6, "问题描述:", new JScrollPane(questionDescriptionArea));
		addRow(7, "初步意见:", new JScrollPane(primeReasonArea));
	}

	/**
	 * Same grid rules as the other form: a fixed-width caption in column 0 and an editor in column
	 * 1 that takes all extra width and stretches only sideways. Row numbers must stay distinct, or
	 * two components share cells.
	 */
	private void addRow(int row, String label, JComponent field) {
		add(new JLabel(label), new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		add(field, new GridBagConstraints(1, row, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
	}

	/**
	 * The raw JComboBox is returned, so callers choose how to read a typed or a selected product.
	 */
	public JComboBox getProductField() {
		return productField;
	}

	public JTextField getVersionField() {
		return versionField;
	}

	public JTextField getApplyServerField() {
		return applyServerField;
	}

	public JTextField getDatabaseServerField() {
		return databaseServerField;
	}

	public JTextField getDatabaseVserionField() {
		return databaseVersionField;
	}

	public JTextField getDatabaseTypeField() {
		return databaseTypeField;
	}

	public JTextArea getQuestionDescriptionArea() {
		return questionDescriptionArea;
	}

	public JTextArea getPrimeReasonArea() {
		return primeReasonArea;
	}
}
