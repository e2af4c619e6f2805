/*
 * Adds expert features to a Spark client when the user has logged in through the public login.
 * initialize registers this object as a listener for three custom IQ packets. For expert users it
 * also puts a button on the command panel, requests the leave-word count and decorates every new
 * one-to-one chat room. processPacket moves each received packet onto the Swing thread, where
 * transcripts are saved, leave-word messages are shown in a panel per sender, and the count
 * becomes the button text. shutdown removes the listener and the IQ providers again.
 */
package cn.talvoria.netcall;

import cn.talvoria.netcall.expert.transcript.TranscriptManager;
import cn.talvoria.netcall.resources.ExpertRes;
import cn.talvoria.netcall.ui.ChatTranscriptDecorator;
import cn.talvoria.netcall.ui.ExpertConfigUI;
import cn.talvoria.netcall.ui.QuestionnaireRoomDecorator;
import cn.talvoria.netcall.ui.leaveword.LeavewordPanel;
import cn.talvoria.netcall.ui.leaveword.ManagerLeavewordPanel;
import cn.talvoria.netcall.ui.questionRecord.QuestionRecordEditor;
import cn.talvoria.smackx.attachmenttransfer.FileTransferManager;
import cn.talvoria.smackx.specialist.ExpertManager;
import cn.talvoria.smackx.specialist.packet.LeaveWordIQ;
import cn.talvoria.smackx.specialist.packet.LeavewordInfoIQ;
import cn.talvoria.smackx.specialist.packet.NotifySaveTranscriptIQ;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;
import java.util.TimerTask;

import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.jivesoftware.resource.SparkRes;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.filter.OrFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.spark.SparkManager;
import org.jivesoftware.spark.component.RolloverButton;
import org.jivesoftware.spark.plugin.Plugin;
import org.jivesoftware.spark.ui.ChatRoom;
import org.jivesoftware.spark.ui.ChatRoomButton;
import org.jivesoftware.spark.ui.ChatRoomListenerAdapter;
import org.jivesoftware.spark.ui.CommandPanel;
import org.jivesoftware.spark.ui.rooms.ChatRoomImpl;
import org.jivesoftware.spark.util.SwingTimerTask;
import org.jivesoftware.spark.util.TaskEngine;
import org.jivesoftware.sparkimpl.settings.local.LocalPreferences;
import org.jivesoftware.sparkimpl.settings.local.SettingsManager;

public class ExpertPlugin implements Plugin, PacketListener {

	/**
	 * Created once in the constructor, so the packet listener can update it even when it was never
	 * added to the command panel. Its text holds the leave-word count and is passed to
	 * ExpertConfigUI on click.
	 */
	private final RolloverButton expertButton;

	public ExpertPlugin() {

		expertButton = new RolloverButton(ExpertRes.getImageIcon(ExpertRes.EXPERT_IMAGE));

	}

	public void initialize() {
		final LocalPreferences preferences = SettingsManager.getLocalPreferences();
		// Non-public logins get nothing at all: no packet listener and no button, so processPacket
		// never runs for them.
		if (!preferences.isPublicLogin()) {
			return;
		}

		// The OrFilter lets one listener receive just these three IQ types; every other packet on
		// the connection bypasses processPacket.
		OrFilter packetFilter = new OrFilter();
		packetFilter.addFilter(new PacketTypeFilter(NotifySaveTranscriptIQ.class));
		packetFilter.addFilter(new PacketTypeFilter(LeaveWordIQ.class));
		packetFilter.addFilter(new PacketTypeFilter(LeavewordInfoIQ.class));
		SparkManager.getConnection().addPacketListener(this, packetFilter);

		// The listener is already registered before this check, so non-expert public users still
		// get transcript saving and leave-word panels, but no button and no room decorations.
		boolean isExpert = ExpertManager.getInstance(SparkManager.getConnection()).isExpert();
		if (isExpert) {
			expertButton.setToolTipText("我是专家");
			CommandPanel cp = SparkManager.getWorkspace().getCommandPanel();
			// Index 0 puts the button first on the command panel, and validate lays out the panel
			// again after the insertion.
			cp.add(expertButton, 0);
			cp.validate();
			cp.invalidate();
			// Only sends the request; the count arrives later as a LeavewordInfoIQ, which
			// processPacket writes into the button text.
			ExpertManager.getInstance(SparkManager.getConnection()).loadLeavewordInfo();
			SparkManager.getChatManager().addChatRoomListener(new ChatRoomListenerAdapter() {

				@Override
				public void chatRoomOpened(final ChatRoom room) {
					// Decoration runs from a SwingTimerTask scheduled 100 ms later instead of
					// directly in the callback. Rooms that are not ChatRoomImpl instances are left
					// untouched.
					final TimerTask task = new SwingTimerTask() {

						public void doRun() {
							if (room instanceof ChatRoomImpl) {
								new ChatTranscriptDecorator(room);
								new QuestionnaireRoomDecorator(room);
								ChatRoomButton recordButton = new ChatRoomButton(SparkRes.getImageIcon("DOCUMENT_16x16"));
								recordButton.setToolTipText("未解决问题记录");
								recordButton.addActionListener(new ActionListener() {
									public void actionPerformed(ActionEvent e) {
										// Each click opens a fresh QuestionRecordEditor with its
										// own FileTransferManager on the current connection.
										new QuestionRecordEditor(new FileTransferManager(SparkManager.getConnection()));
									}
								});
								room.getToolBar().addChatRoomButton(recordButton);
							}

						}
					};
					TaskEngine.getInstance().schedule(task, 100);

				}
			});
			expertButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					// The button text, which processPacket sets to the leave-word count, is handed
					// to the configuration dialog.
					new ExpertConfigUI(expertButton.getText()).invoke();
				}
			});
			JMenuItem noteQuestionMenuItem = new JMenuItem("常见问题", SparkRes.getImageIcon("DOCUMENT_16x16"));
			noteQuestionMenuItem.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {

				}

			});
		}
	}

	public void shutdown() {
		// Removes the packet listener, then unregisters seven IQ providers, each keyed by element
		// name and namespace.
		SparkManager.getConnection().removePacketListener(this);
		ProviderManager.getInstance().removeIQProvider("query", "ng:iq:specialistsearch");
		ProviderManager.getInstance().removeIQProvider("query", "ng:iq:chattranscript");
		ProviderManager.getInstance().removeIQProvider("questionrecord", "ng:iq:questionrecordconfig");
		ProviderManager.getInstance().removeIQProvider("query", "ng:iq:expertvcard");
		ProviderManager.getInstance().removeIQProvider("query", "ng:iq:questionnairestatus");
		ProviderManager.getInstance().removeIQProvider("notifynextasker", "ng:iq:notifynextasker");
		ProviderManager.getInstance().removeIQProvider("query", "ng:iq:querycurrentasker");

	}

	public boolean canShutDown() {
		return false;
	}

	public void uninstall() {

	}

	public void processPacket(final Packet packet) {
		// Packets arrive on Smack's listener thread. All handling is posted to the Swing event
		// thread because it creates and updates Swing components, including the expert button.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				if (packet instanceof NotifySaveTranscriptIQ) {
					NotifySaveTranscriptIQ notifyIQ = (NotifySaveTranscriptIQ) packet;
					TranscriptManager tm = new TranscriptManager();
					// Collects the asker's locally logged messages strictly between the start and
					// over times. An empty string means none fell in that window, and then nothing
					// is sent to the server.
					String body = tm.getRoomTranscript(notifyIQ.getAskerJid(), notifyIQ.getStartTime(), notifyIQ
							.getOverTime());
					if (body.length() > 0) {
						// The packet's spid value fills the expertname field of the stored item.
						tm.saveChatTranscript2DB(notifyIQ.getAskerJid(), body, notifyIQ.getSpid());
					}
				}
				if (packet instanceof LeaveWordIQ) {
					LeaveWordIQ leaveword = (LeaveWordIQ) packet;
					// Only leave-word packets whose message type is send are shown; all others are
					// ignored.
					if ("send".equals(leaveword.getMsgType())) {
						String fromUser = leaveword.getFromUser();
						String fromTrueName = leaveword.getFromTrueName();
						// Panels are looked up by the sender's user id. The first message from a
						// sender creates a panel and registers it with the manager; later messages
						// are appended to the existing panel.
						LeavewordPanel leavewordPanel = ManagerLeavewordPanel.getInstance().getLeavewordPanel(fromUser);
						if (leavewordPanel == null) {
							leavewordPanel = new LeavewordPanel(fromUser, leaveword.getSpid(), fromTrueName);
							ManagerLeavewordPanel.getInstance().addContainerComponent(leavewordPanel);
							// getCreateDate is taken as milliseconds since the epoch by the Date
							// constructor.
							Date date = new Date(leaveword.getCreateDate());
							leavewordPanel.getTranscriptWindow().insertHistoryMessage(fromTrueName, leaveword.getBody(),
									date);
						} else {
							Date date = new Date(leaveword.getCreateDate());
							leavewordPanel.getTranscriptWindow().insertHistoryMessage(fromTrueName, leaveword.getBody(),
									date);
						}
					}
				}
				if (packet instanceof LeavewordInfoIQ) {
					LeavewordInfoIQ leavewordInfoIQ = (LeavewordInfoIQ) packet;
					// Replaces the whole button text with the count, so the most recent
					// LeavewordInfoIQ wins.
					expertButton.setText(leavewordInfoIQ.getCount());
				}
			}
		});

	}

	public RolloverButton getExpertButton() {
		return expertButton;
	}

}
