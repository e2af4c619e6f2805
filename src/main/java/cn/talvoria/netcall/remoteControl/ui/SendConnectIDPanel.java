/*
 * Shows two hint lines and a single button that sends a remote-service request. The hints tell the
 * user to click only after the remote software is connected and shows its user ID and password.
 * Clicking passes spjid to the RemoteControlHelper singleton's startRequire and then disables the
 * button. No code here re-enables it, so each panel sends at most one request.
 */
package cn.talvoria.netcall.remoteControl.ui;

import cn.talvoria.netcall.remoteControl.RemoteControlHelper;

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
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class SendConnectIDPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private JLabel hintLine1 = new JLabel();
	private JLabel hintLine2 = new JLabel();
	private JButton send = new JButton("请求远程服务");
	/**
	 * Target of the request; it is fixed at construction and read only by the button's action
	 * listener.
	 */
	private String spjid;

	public SendConnectIDPanel(String spjid) {
		this.spjid = spjid;
		this.hintLine1.setText("请在TeamView正常连接服务器以及显示出用户ID及密码后，");
		this.hintLine2.setText("点击“请求远程服务”按钮，否则远程服务无法正常使用。");

		this.setLayout(new GridBagLayout());
		this.setBackground(new Color(250, 249, 242));
		this.setBorder(BorderFactory
				.createMatteBorder(0, 0, 1, 0, Color.white));
		this.initializeComponent();
	}

	private void initializeComponent() {

		this.add(hintLine1, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(5, 5, 5, 5), 0, 0));

		this.add(hintLine2, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(5, 5, 5, 5), 0, 0));

		// The 100-pixel left and right insets keep the button narrower than the hint lines above
		// it. HORIZONTAL fill stretches it across the space that remains, and ipadx 10 widens its
		// minimum size.
		this.add(send, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(5, 100, 5, 100), 10, 0));

		hintLine1.setForeground(new Color(73, 113, 196));
		hintLine1.setFont(new Font("Dialog", Font.BOLD, 12));
		hintLine2.setForeground(new Color(73, 113, 196));
		hintLine2.setFont(new Font("Dialog", Font.BOLD, 12));

		// The hand cursor on hover gives pointer feedback for the request button.
		send.addMouseListener(new MouseAdapter() {

			public void mouseEntered(MouseEvent e) {
				send.setCursor(new Cursor(Cursor.HAND_CURSOR));
			}

			public void mouseExited(MouseEvent e) {
				send.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			}

		});

		send.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// The button is disabled right after the call, so repeated clicks cannot send
				// duplicate requests for the same spjid.
				RemoteControlHelper.getInstance().startRequire(spjid);
				send.setEnabled(false);
			}

		});
	}

	/**
	 * Flat, text-only button variant; each constructor calls decorate.
	 */
	private class DButton extends JButton {
		private static final long serialVersionUID = 1L;

		public DButton() {
			super();
			decorate();
		}

		public DButton(String lable, Icon icon) {
			super(lable, icon);
			decorate();
		}

		public DButton(String lable) {
			super(lable);
			decorate();
		}

		/**
		 * Turns off the border and content fill and uses a 1-pixel margin, leaving mostly the
		 * label visible.
		 */
		private void decorate() {
			setBorderPainted(false);
			setOpaque(true);
			setContentAreaFilled(false);
			setMargin(new Insets(1, 1, 1, 1));
		}
	}
}
