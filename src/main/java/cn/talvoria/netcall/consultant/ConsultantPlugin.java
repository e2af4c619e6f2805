/*
 * Spark plug-in that builds the specialist list with a search button under it and wires the
 * consultant server traffic into the UI. Two IQ listeners handle server-pushed SET packets. A
 * "ready" notice adds a join entry to MessageCenterPanel, and a rating request opens a toaster
 * that holds a PollPanel. The launcher's start argument is passed on to NetcallStartupListener
 * only after the roster has been fetched on a worker thread and the event thread is reached.
 */
package cn.talvoria.netcall.consultant;

import cn.talvoria.netcall.consultant.ui.MessageCenterPanel;
import cn.talvoria.netcall.consultant.ui.PollPanel;
import cn.talvoria.netcall.consultant.ui.SpecialistList;
import cn.talvoria.netcall.consultant.ui.SpecialistSearchDialog;
import cn.talvoria.smackx.consultant.ConsultantManager;
import cn.talvoria.smackx.consultant.packet.SpecialistNotifyPacket;
import cn.talvoria.smackx.consultant.packet.SpecialistPollPacket;

import com.install4j.api.launcher.StartupNotification;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.IQTypeFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.spark.SparkManager;
import org.jivesoftware.spark.plugin.Plugin;
import org.jivesoftware.spark.util.TaskEngine;
import org.jivesoftware.sparkimpl.plugin.alerts.SparkToaster;

/**
 * The consultant plug-in: loads the specialist roster, shows the "座席" tab with its search button, shows
 * the 开始/结束 row when the server says it is the user's turn and the rating toaster when it asks for a
 * rating, and handles netcall.cc:// start arguments.
 */
public class ConsultantPlugin implements Plugin {

    private ConsultantManager consultantManager;
    private SpecialistList specialistList;

    public void initialize() {
        XMPPConnection connection = SparkManager.getConnection();
        consultantManager = ConsultantManager.getInstance(connection);
        specialistList = new SpecialistList();
        // The list must be built before consultantManager.initialize(), or it misses the presences
        // that arrive with the roster.
        specialistList.initialize();
        // The roster is asked for once the list listens: the server sends the presences with it.
        consultantManager.initialize();

        JButton searchButton = new JButton("搜索专家");
        searchButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                new SpecialistSearchDialog().setVisible(true);
            }
        });
        specialistList.add(searchButton, BorderLayout.SOUTH);

        // The filter passes only IQ SET packets of this class. Results and errors of the same type
        // never reach the listener, and that is why the cast below cannot fail.
        connection.addPacketListener(new PacketListener() {
            public void processPacket(Packet packet) {
                final SpecialistNotifyPacket notify = (SpecialistNotifyPacket) packet;
                // Any status other than "ready" is ignored.
                if ("ready".equals(notify.getStatus())) {
                    // processPacket runs on Smack's listener thread, so the Swing work is posted
                    // to the event thread.
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            MessageCenterPanel.getInstance().addJoinMessageItem(notify.getResult(), notify.getSpjid(), notify.getSpid());
                        }
                    });
                }
            }
        }, new AndFilter(new PacketTypeFilter(SpecialistNotifyPacket.class), new IQTypeFilter(IQ.Type.SET)));

        connection.addPacketListener(new PacketListener() {
            public void processPacket(Packet packet) {
                final SpecialistPollPacket poll = (SpecialistPollPacket) packet;
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        SparkToaster toaster = new SparkToaster();
                        // The toaster stays until the user closes it; it is also handed to
                        // PollPanel along with the spid, JID and session id.
                        toaster.setNotifyShowForever(true);
                        toaster.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
                        toaster.showToaster("请评价专家的服务", new PollPanel(poll.getSpid(), poll.getSpjid(), poll.getSessionId(), toaster));
                    }
                });
            }
        }, new AndFilter(new PacketTypeFilter(SpecialistPollPacket.class), new IQTypeFilter(IQ.Type.SET)));

        // The launcher hands over its start argument right after this method, before the list is
        // built: handle it on the event thread once the roster is in, after the list's own build.
        final NetcallStartupListener startupListener = new NetcallStartupListener();
        StartupNotification.registerStartupListener(new StartupNotification.Listener() {
            public void startupPerformed(final String arguments) {
                // getRoster runs on a TaskEngine worker so the event thread is not held while it
                // works. The argument is only dealt with after it returns.
                TaskEngine.getInstance().submit(new Runnable() {
                    public void run() {
                        consultantManager.getRoster();
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                startupListener.startupPerformed(arguments);
                            }
                        });
                    }
                });
            }
        });
    }

    public SpecialistList getSpecialistList() {
        return specialistList;
    }

    public ConsultantManager getConsultantManager() {
        return consultantManager;
    }

    /**
     * Nothing is removed here; the packet and startup listeners stay registered.
     */
    public void shutdown() {
    }

    /**
     * The plug-in never blocks Spark from shutting down.
     */
    public boolean canShutDown() {
        return true;
    }

    public void uninstall() {
    }
}
