/*
 * Standalone test frame that adds two integers typed into text fields and shows the sum in a
 * label. The compute listener parses and adds; the reset listener puts both fields back to "0" and
 * clears the answer. The constructor wires both listeners, adds every component to one panel and
 * shows the frame; main only constructs it.
 */
package cn.talvoria.test;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

 //测试创建UI界面
public class win extends JFrame {
	JPanel panel = new JPanel();
	JTextField firstNumberField = new JTextField(5);// 文本框1
	JTextField secondNumberField = new JTextField(5);// 文本框2
	JButton computeButton = new JButton("计算");
	JButton resetButton = new JButton("复原");
	JLabel plusLabel = new JLabel("+");
	JLabel answerLabel = new JLabel("答案=");

	public win() {
		super();
		setBackground(new Color(0, 0, 0));

		computeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					// Empty or non-integer text, such as "3.5", makes parseInt throw
					// NumberFormatException, caught below to show a prompt instead of a sum.
					int x = Integer.parseInt(firstNumberField.getText());// 字符串要转化为数字
					int y = Integer.parseInt(secondNumberField.getText());
					// Plain int addition, so 3 and 4 show 答案=7, while 2147483647 plus 1 wraps to
					// -2147483648.
					int z = x + y;
					answerLabel.setText("答案=" + z);
				} catch (NumberFormatException ex) {
					answerLabel.setText("答案=请输入整数");
				}
			}
		});
		resetButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				firstNumberField.setText("0");
				secondNumberField.setText("0");
				answerLabel.setText("答案=");
			}
		});
		this.setTitle("UI测试");
		this.setSize(360, 100);
		panel.setSize(200, 20);
		panel.add(firstNumberField);
		panel.add(plusLabel);
		panel.add(secondNumberField);
		panel.add(computeButton);
		panel.add(resetButton);
		panel.add(answerLabel);
		// Closing this frame ends the whole JVM.
		this.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		add(panel);
		setVisible(true);
	}

	public static void main(String[] args) {
		new win();
	}
}
