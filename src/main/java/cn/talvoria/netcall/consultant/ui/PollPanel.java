/*
 * Collects the user's rating of a specialist after a consultation: whether the problem was solved
 * and how satisfied they were, each picked from a radio group with a default already selected. One
 * shared action listener turns the clicked button's text into a code string held in solveString or
 * satisfyString. The submit button sends those two codes with the specialist id and session id
 * through ConsultantManager. It then closes the hosting toaster when one was given and disables
 * itself, so the button sends one poll per panel.
 */
package cn.talvoria.netcall.consultant.ui;

import cn.talvoria.smackx.consultant.ConsultantManager;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import org.jivesoftware.spark.SparkManager;
import org.jivesoftware.sparkimpl.plugin.alerts.SparkToaster;

/**
 * 会诊后对专家的评价面板
 * 
 */
public class PollPanel extends JPanel {
	private String spjid; // 专家jid
	private String spid; // 专家id
	private String sessionId; // 会诊对话的id
	private JLabel question = new JLabel("您的问题解决了吗？");
	private JLabel satisfaction = new JLabel("您对专家的回答满意吗？");

	private ButtonGroup group = new ButtonGroup(); // group为“是否解决”的单选钮分组
	private ButtonGroup group2 = new ButtonGroup(); // group2为“满意度”的单选钮分组

	private JRadioButton solve = new JRadioButton("解决");
	private JRadioButton unsolve = new JRadioButton("未解决");
	private JRadioButton verysatisfy = new JRadioButton("非常满意");
	private JRadioButton satisfy = new JRadioButton("满意");
	private JRadioButton general = new JRadioButton("一般");
	private JRadioButton unsatisfy = new JRadioButton("不满意");

	/**
	 * PollButton draws no border and fills no content area, so submit shows as bold text rather
	 * than a raised button.
	 */
	private PollButton submit = new PollButton("提交");

	/**
	 * These start at the codes of the preselected buttons, because selecting through the group
	 * below fires no action event; if a default changes, these must change with it.
	 */
	private String solveString = "solve";
	private String satisfyString = "verysatisfy";

	private SparkToaster toaster;

	/**
	 * Leaves sessionId null, so a poll submitted from this panel carries a null session id.
	 */
	public PollPanel(String spid, String spjid) {
		this.spjid = spjid;
		this.spid = spid;
		this.setLayout(new GridBagLayout());
		setBackground(new Color(250, 249, 242));
		setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.white));
		initializeComponent();
	}

	/**
	 * The only constructor that sets sessionId and the toaster closed after submission.
	 */
	public PollPanel(String spid, String spjid, String sessionId,
			SparkToaster toaster) {
		this.spjid = spjid;
		this.spid = spid;
		this.toaster = toaster;
		this.sessionId = sessionId;
		this.setLayout(new GridBagLayout());
		setBackground(new Color(250, 249, 242));
		setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.white));
		initializeComponent();
	}

	private void initializeComponent() {
		// Grid rows: 0 the question across four columns, 1 the two solve options, 2 the
		// satisfaction question, 3 the four satisfaction options in columns 0 to 3, 4 submit from
		// column 1 spanning two.
		add(question, new GridBagConstraints(0, 0, 4, 1, 0.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
				new Insets(5, 5, 5, 5), 0, 0));
		add(solve, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5,
						5, 5, 5), 0, 0));
		add(unsolve, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5,
						5, 5, 5), 0, 0));
		add(satisfaction, new GridBagConstraints(0, 2, 4, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5,
						5, 5, 5), 0, 0));
		add(verysatisfy, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5,
						5, 5, 5), 0, 0));
		add(satisfy, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5,
						5, 5, 5), 0, 0));
		add(general, new GridBagConstraints(2, 3, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5,
						5, 5, 5), 0, 0));
		add(unsatisfy, new GridBagConstraints(3, 3, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5,
						5, 5, 5), 0, 0));
		add(submit, new GridBagConstraints(1, 4, 2, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5,
						5, 5, 5), 0, 0));
		solve.setForeground(new Color(73, 113, 196));
		solve.setFont(new Font("Dialog", Font.BOLD, 12));
		solve.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, new Color(
				73, 113, 196)));
		unsolve.setForeground(new Color(73, 113, 196));
		unsolve.setFont(new Font("Dialog", Font.BOLD, 12));
		unsolve.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0,
				new Color(73, 113, 196)));
		verysatisfy.setForeground(new Color(73, 113, 196));
		verysatisfy.setFont(new Font("Dialog", Font.BOLD, 12));
		verysatisfy.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0,
				new Color(73, 113, 196)));
		satisfy.setForeground(new Color(73, 113, 196));
		satisfy.setFont(new Font("Dialog", Font.BOLD, 12));
		satisfy.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, new Color(
				73, 113, 196)));
		general.setForeground(new Color(73, 113, 196));
		general.setFont(new Font("Dialog", Font.BOLD, 12));
		general.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, new Color(
				73, 113, 196)));
		unsatisfy.setForeground(new Color(73, 113, 196));
		unsatisfy.setFont(new Font("Dialog", Font.BOLD, 12));
		unsatisfy.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0,
				new Color(73, 113, 196)));

		submit.setForeground(new Color(73, 113, 196));
		submit.setFont(new Font("Dialog", Font.BOLD, 18));
		submit.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, new Color(
				73, 113, 196)));
		group.add(solve);
		group.add(unsolve);
		// Selecting through the group's model checks the default without firing the action
		// listener.
		group.setSelected(solve.getModel(), true);

		group2.add(verysatisfy);
		group2.add(satisfy);
		group2.add(general);
		group2.add(unsatisfy);
		group2.setSelected(verysatisfy.getModel(), true);

		ActionListener action = new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// The cast holds because this listener is registered only on the six radio
				// buttons. Matching is on visible text, so each string must equal its button's
				// label; clicking 一般 sets satisfyString to general, and text matching no branch
				// changes nothing.
				String label = ((JRadioButton) e.getSource()).getText();
				if (label.equals("解决")) {
					solveString = "solve";
				} else if (label.equals("未解决")) {
					solveString = "unsolve";
				} else if (label.equals("非常满意")) {
					satisfyString = "verysatisfy";
				} else if (label.equals("满意")) {
					satisfyString = "satisfy";
				} else if (label.equals("一般")) {
					satisfyString = "general";
				} else if (label.equals("不满意")) {
					satisfyString = "unsatisfy";
				}
			}

		};
		solve.addActionListener(action);
		unsolve.addActionListener(action);
		verysatisfy.addActionListener(action);
		satisfy.addActionListener(action);
		general.addActionListener(action);
		unsatisfy.addActionListener(action);
		submit.addMouseListener(new MouseAdapter() {
			public void mouseEntered(MouseEvent e) {
				// The cursor is set on submit itself, so only the button shows the hand.
				submit.setCursor(new Cursor(Cursor.HAND_CURSOR));
			}

			public void mouseExited(MouseEvent e) {
				submit.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			}
		});
		submit.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent arg0) {
				// Sends whatever codes the last clicks left, so an untouched panel reports solve
				// and verysatisfy.
				ConsultantManager.getInstance(SparkManager.getConnection())
						.sendPollPacket(spid, solveString, satisfyString,
								sessionId);
				// the two-argument constructor leaves no toaster to close
				if (toaster != null) {
					toaster.close();
				}
				// A disabled button delivers no further action events, so no second poll is sent
				// from this panel.
				submit.setEnabled(false);
			}

		});
	}

	/**
	 * Styled button used for submit; each constructor calls decorate after the superclass has set
	 * the text and icon.
	 */
	private class PollButton extends JButton {

		public PollButton() {
			decorate();
		}

		/**
		 * Intializes the button with the default text.
		 * 
		 * @param text
		 *            the text to display on the button.
		 */
		public PollButton(String text, Icon icon) {
			super(text, icon);
			decorate();
		}

		/**
		 * Initializes the button with the default text.
		 * 
		 * @param text
		 *            the text to display on the button.
		 */
		public PollButton(String text) {
			super(text);
			decorate();
		}

		/**
		 * Paints the button differently.
		 */
		private void decorate() {
			// With border painting and content fill off, the text in the font and color set on
			// submit is what shows; the margin keeps padding at one pixel per side.
			setBorderPainted(false);
			setOpaque(true);
			setContentAreaFilled(false);
			setMargin(new Insets(1, 1, 1, 1));
		}
	}

}
