/*
 * Shows a frame with the message history for one search key: a header, a year/month/day picker and
 * a read-only HTML pane. The header depends on the title string. "sms" and "broadcast" get a fixed
 * label; any other value is treated as a contact and shown in a VCardPanel. A click on the search
 * button turns the chosen date into a Date and passes it, with the key stored by setAllTitle and
 * this frame, to HistoryMessageManager.showSearchResult. Callers write into the pane from
 * getTranscriptPane and can call scrollToBottom; closing the window empties the pane.
 */
package cn.talvoria.netcall.expert.transcript;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.text.html.HTMLEditorKit;

import org.jivesoftware.resource.Res;
import org.jivesoftware.resource.SparkRes;
import org.jivesoftware.spark.component.BackgroundPanel;
import org.jivesoftware.spark.ui.VCardPanel;
import org.jivesoftware.spark.util.GraphicUtils;
import org.jivesoftware.spark.util.log.Log;

public class HistoryMessagePanel extends JFrame {
	private static final long serialVersionUID = 1L;
	/**
	 * Static, so it is shared by every instance and reassigned by each constructor.
	 */
	private static JPanel mainPanel;
	private JEditorPane window;
	private VCardPanel vCardPanel;
	private JPanel topPanel;
	/**
	 * This initializer runs before the constructor body and creates the three combo boxes, the
	 * labels and the search button. The constructor's date preselection depends on them already
	 * existing.
	 */
	private JPanel searchPanel = getSearchPanel();
	private JComboBox yearbox, monthbox, daybox;
	private JLabel labelyear, labelmonth, labelday;
	private JButton searchButton;
	/**
	 * Set only through setSearchKey, normally from setAllTitle; the search button passes it
	 * unchanged to HistoryMessageManager.
	 */
	private String searchKey;
	private JLabel broadcastLabel;
	private JScrollPane pane;

	public HistoryMessagePanel(String title) {

		searchPanel.setOpaque(false);
		mainPanel = new BackgroundPanel();
		mainPanel.setLayout(new BorderLayout());
		topPanel = new JPanel();
		topPanel.setOpaque(false);
		topPanel.setLayout(new GridBagLayout());
		if (title.equals("sms")) {
			broadcastLabel = new JLabel(Res.getString("label.sms.histoyr.name"));
			// gridx 0 with gridheight 0 (REMAINDER) puts the header at the left of a single row.
			// The search panel goes at gridx 2 with the same weights, so both share any extra
			// width.
			topPanel.add(broadcastLabel, new GridBagConstraints(0, 0, 1, 0, 1.0D, 1.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 0, 5, 0),
					0, 0));
		} else if (title.equals("broadcast")) {
			broadcastLabel = new JLabel(Res.getString("label.broadcast.hitory.name"));
			topPanel.add(broadcastLabel, new GridBagConstraints(0, 0, 1, 0, 1.0D, 1.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 0, 5, 0),
					0, 0));
		} else {
			vCardPanel = new VCardPanel(title);
			topPanel.add(vCardPanel, new GridBagConstraints(0, 0, 1, 0, 1.0D, 1.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 0, 5, 0), 0,
					0));
		}

		topPanel.add(searchPanel, new GridBagConstraints(2, 0, 1, 0, 1.0D, 1.0D, GridBagConstraints.NORTHEAST, GridBagConstraints.BOTH, new Insets(5, 0, 5, 0), 0, 0));
		mainPanel.add(topPanel, BorderLayout.NORTH);

		window = new JEditorPane();
		window.setEditorKit(new HTMLEditorKit());
		window.setBackground(Color.white);

		pane = new JScrollPane(window);
		pane.getVerticalScrollBar().setBlockIncrement(50);
		pane.getVerticalScrollBar().setUnitIncrement(20);
		mainPanel.add(pane, BorderLayout.CENTER);
		setIconImage(SparkRes.getImageIcon("HISTORY_16x16").getImage());

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(mainPanel, BorderLayout.CENTER);
		pack();

		// Applied after pack, so the frame opens at 600 by 400 whatever preferred size pack
		// computed.
		setSize(600, 400);

		window.setCaretPosition(0);

		GraphicUtils.centerWindowOnScreen(this);

		setVisible(true);

		// Preselect today's date in the search boxes
		Calendar calendar = Calendar.getInstance();
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		// Calendar months are 0-based, so +1 matches the 1 to 12 strings in monthbox. For example,
		// March gives 2 + 1 = 3, which selects index 2.
		int month = calendar.get(Calendar.MONTH) + 1;
		int year = calendar.get(Calendar.YEAR);
		for (int i = 0; i < daybox.getItemCount(); i++) {
			int d = Integer.parseInt(daybox.getItemAt(i).toString());
			if (day == d) {
				daybox.setSelectedIndex(i);
			}
		}
		for (int i = 0; i < monthbox.getItemCount(); i++) {
			int m = Integer.parseInt(monthbox.getItemAt(i).toString());
			if (month == m) {
				monthbox.setSelectedIndex(i);
			}
		}
		// Years run from 2008 to 2037, so a current year of 2008 + k selects index k. A year
		// outside that range matches nothing and leaves the first item selected.
		for (int i = 0; i < yearbox.getItemCount(); i++) {
			int y = Integer.parseInt(yearbox.getItemAt(i).toString());
			if (year == y) {
				yearbox.setSelectedIndex(i);
			}

		}

		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				// Only empties the pane; hiding or disposing the frame is left to its default
				// close operation.
				window.setText("");
			}

		});

		window.setEditable(false);
	}

	public JEditorPane getTranscriptPane() {
		return window;
	}

	/**
	 * Picks the window title with the same sms/broadcast/contact rule as the constructor. It also
	 * stores the title as the search key, so later searches run against it.
	 */
	public void setAllTitle(String title) {
		if (title.equals("sms")) {
			setTitle(Res.getString("title.sms.transcript"));
		} else if (title.equals("broadcast")) {
			setTitle(Res.getString("label.broadcast.history.title"));
		} else {
			setTitle(Res.getString("title.history.for", new Object[] { title }));
		}
		setSearchKey(title);
	}

	public JPanel getSearchPanel() {
		JPanel searchPanel = new JPanel();
		yearbox = new JComboBox();
		monthbox = new JComboBox();
		daybox = new JComboBox();
		searchButton = new JButton(Res.getString("ok"));
		ArrayList<String> yearlist = new ArrayList<String>();
		// Thirty entries give the years 2008 to 2037. Months run from 1 to 12, and days from 1 to
		// 31 for every month, with no check of month length.
		for (int i = 0; i < 30; i++) {
			yearlist.add((i + 2008) + "");
		}
		String[] years = yearlist.toArray(new String[yearlist.size()]);
		ArrayList<String> monthlist = new ArrayList<String>();
		for (int i = 0; i < 12; i++) {
			monthlist.add((i + 1) + "");
		}
		String[] months = monthlist.toArray(new String[monthlist.size()]);
		ArrayList<String> daylist = new ArrayList<String>();
		for (int i = 0; i < 31; i++) {
			daylist.add((i + 1) + "");
		}
		String[] days = daylist.toArray(new String[daylist.size()]);
		for (int i = 0; i < years.length; i++) {
			yearbox.addItem(years[i]);
		}
		for (int i = 0; i < months.length; i++) {
			monthbox.addItem(months[i]);
		}
		for (int i = 0; i < days.length; i++) {
			daybox.addItem(days[i]);
		}
		labelyear = new JLabel(Res.getString("combobox.searchpanel.year"));
		labelmonth = new JLabel(Res.getString("combobox.searchpanel.month"));
		labelday = new JLabel(Res.getString("combobox.searchpanel.day"));
		searchPanel.setLayout(new FlowLayout());
		searchPanel.setVisible(true);
		searchPanel.add(yearbox);
		searchPanel.add(labelyear);
		searchPanel.add(monthbox);
		searchPanel.add(labelmonth);
		searchPanel.add(daybox);
		searchPanel.add(labelday);

		searchPanel.add(searchButton);
		searchPanel.setBackground(Color.WHITE);

		searchButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String year = yearbox.getSelectedItem().toString();
				String month = monthbox.getSelectedItem().toString();
				String day = daybox.getSelectedItem().toString();
				// Builds strings such as 2008-3-7, and the yyyy-MM-dd parser accepts single-digit
				// fields. SimpleDateFormat is lenient by default, so a day past the month end
				// rolls over: February 31 becomes March 2 in a leap year and March 3 otherwise.
				String tempDate = year + "-" + month + "-" + day;
				DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
				Date date = null;
				try {
					date = format.parse(tempDate);
				} catch (ParseException e1) {
					e1.printStackTrace();
				}
				// The parsed date has no time fields, so it is midnight local time; false is
				// passed as the last argument to showSearchResult.
				HistoryMessageManager.getInstance().showSearchResult(searchKey, date, getMessageHistoryPanel(), false);
			}
		});
		return searchPanel;
	}

	public void setSearchKey(String key) {
		searchKey = key;
	}

	public HistoryMessagePanel getMessageHistoryPanel() {
		return this;
	}

	public void scrollToBottom() {
		// Moving the caret to the document end and then setting the scroll bar to its maximum both
		// push the view to the last message. Exceptions from the scroll bar are logged rather than
		// thrown.
		int lengthOfChat = window.getDocument().getLength();
		window.setCaretPosition(lengthOfChat);

		try {
			JScrollBar scrollBar = pane.getVerticalScrollBar();
			scrollBar.setValue(scrollBar.getMaximum());
		} catch (Exception e) {
			Log.error(e);
		}
	}
}
