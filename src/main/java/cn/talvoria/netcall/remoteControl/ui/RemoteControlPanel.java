/*
 * Shows a remote-control invitation inside a chat window: an icon, a prompt naming the inviting
 * peer, and an accept and a decline button. Accepting first checks with PresenceManager that the
 * peer is online. It then either passes jid and clientid to RemoteControlHelper.acceptRequire or,
 * if RemoteControlHelper.checkIsInstall fails, shows a message and answers the peer through
 * sendNo. Declining sends a RemoteControlIQ result straight over the Spark connection. Apart from
 * the offline case, both paths disable the buttons, so each panel answers one invitation.
 */
package cn.talvoria.netcall.remoteControl.ui;

import cn.talvoria.common.NetcallUtil;
import cn.talvoria.netcall.remoteControl.RemoteControlHelper;
import cn.talvoria.netcall.remoteControl.RemoteControlRes;
import cn.talvoria.netcall.remoteControl.smackx.RemoteControlIQ;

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
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.spark.PresenceManager;
import org.jivesoftware.spark.SparkManager;

/**
 * 聊天窗口采用提示显示远程协助的邀请
 *
 */
public class RemoteControlPanel extends JPanel {

	private JLabel images = new JLabel();
	private JLabel question = new JLabel();
	private DButton yes = new DButton("接受");
	private DButton no = new DButton("取消");
	/**
	 * jid is the peer every reply goes to; clientid is only forwarded to acceptRequire on the
	 * accept path.
	 */
	private String jid;
	private String clientid;

	public RemoteControlPanel(String jid, String clientid) {
		this.jid = jid;
		this.clientid = clientid;
		// The prompt text is set before the layout is built, so it is already in place when the
		// label is added.
		this.question.setText(NetcallUtil.getBareJID(jid) + "邀请你远程控制");

		this.setLayout(new GridBagLayout());
		this.setBackground(new Color(250, 249, 242));
		this.setBorder(BorderFactory
				.createMatteBorder(0, 0, 1, 0, Color.white));
		this.initializeComponent();
	}

	private void initializeComponent() {

		// Grid layout: the icon sits in column 0 and spans both rows (gridheight 2). The question
		// spans columns 1 and 2 on row 0, and the two buttons sit side by side below it.
		this.add(images, new GridBagConstraints(0, 0, 1, 2, 0.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(
						5, 5, 5, 5), 0, 0));

		this.add(question, new GridBagConstraints(1, 0, 2, 1, 0.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(
						5, 5, 5, 5), 0, 0));
		this.add(yes, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(5, 5, 5, 5), 0, 0));
		this.add(no, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(5, 5, 5, 5), 0, 0));
		images.setIcon(RemoteControlRes.getImageIcon("REMOTE_DESKTOP_24X24"));
		question.setForeground(new Color(73, 113, 196));
		question.setFont(new Font("Dialog", Font.BOLD, 12));

		question.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0,
				new Color(73, 113, 196)));

		yes.setForeground(new Color(73, 113, 196));
		yes.setFont(new Font("Dialog", Font.BOLD, 18));
		yes.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, new Color(73,
				113, 196)));
		no.setForeground(new Color(73, 113, 196));
		no.setFont(new Font("Dialog", Font.BOLD, 18));
		no.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, new Color(73,
				113, 196)));
		// DButton draws no border or fill, so the hand cursor on hover is what shows the text is
		// clickable.
		yes.addMouseListener(new MouseAdapter() {

			public void mouseEntered(MouseEvent e) {
				yes.setCursor(new Cursor(Cursor.HAND_CURSOR));
			}

			public void mouseExited(MouseEvent e) {
				yes.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			}

		});

		no.addMouseListener(new MouseAdapter() {

			public void mouseEntered(MouseEvent e) {
				no.setCursor(new Cursor(Cursor.HAND_CURSOR));
			}

			public void mouseExited(MouseEvent e) {
				no.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			}

		});

		yes.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				RemoteControlHelper helper = new RemoteControlHelper();
				// The offline check returns before the buttons are disabled, so the user can click
				// accept again once the peer is back online.
				if(!PresenceManager.isOnline(jid)){
					JOptionPane.showMessageDialog(RemoteControlPanel.this,
							"对方已经离线");
					return ;
				}
				if(RemoteControlHelper.checkIsInstall()){
					helper.acceptRequire(jid, clientid);
				}else{
					JOptionPane.showMessageDialog(RemoteControlPanel.this,
							"远程控制组件未安装，请检查");
					// Without the component installed, the peer still gets a refusal rather than
					// waiting for an answer.
					RemoteControlHelper.sendNo(jid);
				}
				// Both buttons are disabled whether or not the accept went through, which stops a
				// second reply to the same invitation.
				yes.setEnabled(false);
				no.setEnabled(false);
			}

		});
		no.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// The decline reply is a RESULT IQ sent from the current user to jid with
				// startSuccess "no". Unlike the accept path, it also greys out the question label.
				RemoteControlIQ iq = new RemoteControlIQ();
				iq.setStartSuccess("no");
				iq.setFrom(SparkManager.getConnection().getUser());
				iq.setTo(jid);
				iq.setType(IQ.Type.RESULT);
				SparkManager.getConnection().sendPacket(iq);
				question.setEnabled(false);
				yes.setEnabled(false);
				no.setEnabled(false);
			}

		});
	}

	/**
	 * Flat, text-only button variant; every constructor calls decorate so all instances look the
	 * same.
	 */
	private class DButton extends JButton {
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
		 * With no border painted and no content area filled, only the coloured label text and the
		 * matte underline set by the panel remain visible.
		 */
		private void decorate() {
			setBorderPainted(false);
			setOpaque(true);
			setContentAreaFilled(false);
			setMargin(new Insets(1, 1, 1, 1));
		}
	}
}
