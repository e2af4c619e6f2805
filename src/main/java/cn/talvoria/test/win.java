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
	JPanel pp = new JPanel();
	JTextField tt1 = new JTextField(5);// 文本框1
	JTextField tt2 = new JTextField(5);// 文本框2
	JButton bb1 = new JButton("计算");
	JButton bb2 = new JButton("复原");
	JLabel cc1 = new JLabel("+");
	JLabel cc2 = new JLabel("答案=");

	public win() {
		super();
		setBackground(new Color(0, 0, 0));

		bb1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					int x = Integer.parseInt(tt1.getText());// 字符串要转化为数字
					int y = Integer.parseInt(tt2.getText());
					int z = x + y;
					cc2.setText("答案=" + z);
				} catch (NumberFormatException ex) {
					cc2.setText("答案=请输入整数");
				}
			}
		});
		bb2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				tt1.setText("0");
				tt2.setText("0");
				cc2.setText("答案=");
			}
		});
		this.setTitle("UI测试");
		this.setSize(360, 100);
		pp.setSize(200, 20);
		pp.add(tt1);
		pp.add(cc1);
		pp.add(tt2);
		pp.add(bb1);
		pp.add(bb2);
		pp.add(cc2);
		this.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		add(pp);
		setVisible(true);
	}

	public static void main(String[] args) {
		new win();
	}
}
