package cn.talvoria.netcall.consultant.ui;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.jivesoftware.resource.Res;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.spark.SparkManager;
import org.jivesoftware.spark.util.TaskEngine;
import org.jivesoftware.spark.util.log.Log;

/**
 * The workspace card shown while the connection is down: the reason, and a button that tells the
 * reconnection state and reconnects at once when pressed.
 */
public class RetryPanel extends JPanel {

    private final JLabel reasonLabel = new JLabel("", SwingConstants.CENTER);
    private final JButton retryButton = new JButton("重新连接");
    private boolean closedOnError;

    public RetryPanel() {
        super(new GridBagLayout());
        setBackground(Color.WHITE);
        add(reasonLabel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        add(retryButton, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        retryButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                retryButton.setText(Res.getString("message.reconnect.attempting"));
                TaskEngine.getInstance().submit(new Runnable() {
                    public void run() {
                        try {
                            // connect() logs in again with the former credentials and tells the
                            // connection listeners of the success.
                            SparkManager.getConnection().connect();
                        } catch (XMPPException ex) {
                            Log.error("Reconnect failed", ex);
                            setReconnectText(Res.getString("message.reconnect.failed"));
                        }
                    }
                });
            }
        });
    }

    /**
     * False when the connection was closed on purpose; Smack then does not retry by itself.
     */
    public void setClosedOnError(boolean closedOnError) {
        this.closedOnError = closedOnError;
    }

    public void setDisconnectReason(String reason) {
        reasonLabel.setText("<html><center>" + reason + "</center></html>");
    }

    public void setReconnectText(String text) {
        retryButton.setText(text);
    }
}
