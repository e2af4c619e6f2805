/*
 * Shows the consultant specialists from the consultant roster as collapsible groups on vertical
 * tabs. The children of the root groups "产品", "领域" and "行业" go to their own tab panels, and any
 * other root group goes to an extra tab that is added the first time such a group appears. After
 * construction, initialize() adds the list to the workspace, starts buffering specialist presence
 * packets, and then on the Swing thread builds the groups, puts every specialist in the offline
 * group, and attaches the context-menu and queue-size listeners. Buffered presences are applied a
 * second later: an online presence moves a specialist out of the offline group into its roster
 * groups, and an offline one moves it back after a three-second recheck. Roster callbacks add,
 * refresh or remove entries, connection events switch to the retry card and later rebuild, and
 * each group's collapsed state is written to specGroups.properties in the Spark user home at
 * shutdown.
 */
package cn.talvoria.netcall.consultant.ui;

import cn.talvoria.netcall.base.ContactBean;
import cn.talvoria.netcall.consultant.ConsultantPlugin;
import cn.talvoria.netcall.consultant.SpecialistPresenceManager;
import cn.talvoria.netcall.consultant.SpecialistQueueManager;
import cn.talvoria.netcall.consultant.SpecialistQueueSizeManager;
import cn.talvoria.smackx.consultant.ConsultantManager;
import cn.talvoria.smackx.consultant.SpecialistRoster;
import cn.talvoria.smackx.consultant.SpecialistRosterEntry;
import cn.talvoria.smackx.consultant.SpecialistRosterGroup;
import cn.talvoria.smackx.consultant.SpecialistRosterListener;
import cn.talvoria.smackx.consultant.packet.SpecialistNotifyPacket;
import cn.talvoria.smackx.consultant.packet.SpecialistPresence;
import cn.talvoria.smackx.consultant.packet.SpecialistQueueSize;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.jivesoftware.MainWindowListener;
import org.jivesoftware.Spark;
import org.jivesoftware.resource.Res;
import org.jivesoftware.resource.SparkRes;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.StreamError;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.spark.PluginManager;
import org.jivesoftware.spark.SparkManager;
import org.jivesoftware.spark.Workspace;
import org.jivesoftware.spark.component.VerticalFlowLayout;
import org.jivesoftware.spark.component.tabbedPane.SparkTab;
import org.jivesoftware.spark.plugin.ContextMenuListener;
import org.jivesoftware.spark.util.TaskEngine;
import org.jivesoftware.spark.util.log.Log;
import org.jivesoftware.sparkimpl.settings.local.LocalPreferences;
import org.jivesoftware.sparkimpl.settings.local.SettingsManager;

final public class SpecialistList extends JPanel implements ActionListener, SpecialistGroupListener,
        ConnectionListener, SpecialistRosterListener{
	
	/**
	 * These four tab panels hold group components stacked from the top. addContactGroup(String)
	 * picks one by the root group name, and the other panel only gets a tab once a group is placed
	 * on it.
	 */
	private JPanel domainPanel = new JPanel();  //领域
	private JPanel productPanel = new JPanel();  //产品
	private JPanel industryPanel = new JPanel();  //行业
	private JPanel otherPanel = new JPanel(); //其它
	private JScrollPane productScrollPane ;
	private JScrollPane domainScrollPane ;
	private JScrollPane industryScrollPane ;
	private JScrollPane otherScrollPane ;
	private JScrollPane messageCenterScrollPane;
    /**
     * Holds every displayed group except the offline group, roots and subgroups alike, so a lookup
     * by a full name such as "产品::X" can find a subgroup directly. addContactGroup(String) appends
     * without sorting, which is why getContactGroups() sorts a copy.
     */
    private final List<SpecialistGroup> groupList = new ArrayList<SpecialistGroup>();

	/**
	 * Holds the item last clicked, double-clicked or right-clicked; the start-chat menu item acts
	 * on it.
	 */
	private SpecialistItem activeItem;
    private SpecialistGroup activeGroup;
    private SpecialistGroup unfiledGroup;
	private JMenuItem chatMenu;
    /**
     * Holds a specialist while no online presence is known. It is created in the constructor and
     * never put into groupList, so loops over getContactGroups() do not reach it.
     */
    private SpecialistGroup offlineGroup;
	
    private final List<ContextMenuListener> contextListeners = new ArrayList<ContextMenuListener>();
    /**
     * Presence packets waiting to be applied. The packet listener appends to it outside the Swing
     * thread and a timer task drains it on the Swing thread, which is why the list is wrapped as
     * synchronized.
     */
    private List<SpecialistPresence> initialPresences = Collections.synchronizedList(new ArrayList<SpecialistPresence>());
    /**
     * Runs all delayed presence work on one background thread: the 1 s buffer drain, the 3 s
     * offline move and the 5 s icon reset. Each task hands its real work to the Swing thread with
     * invokeLater.
     */
    private final Timer presenceTimer = new Timer();

    private final List<SpecialistListListener> contactListListeners = new ArrayList<SpecialistListListener>();
    private Properties props; // 记录分组状态的配置文件
    /**
     * props maps each full group name to "true" or "false" for collapsed. It is read once in the
     * constructor and rewritten by saveState().
     */
    private File propertiesFile;
    private LocalPreferences localPreferences;
    public static final String RETRY_PANEL = "RETRY_PANEL";
    private RetryPanel retryPanel;
    private Workspace workspace;
    /**
     * Keyed by roster entry name. buildContactList clears and refills it, addUser adds later
     * entries, and getAllContacts() hands out this same map.
     */
    private Map<String, ContactBean> allContacts = new HashMap<String, ContactBean>();
    /**
     * contactItemClicked reads the Ctrl modifier of this event and then resets it to null; nothing
     * else in this class assigns it.
     */
    public static KeyEvent activeKeyEvent = null;
    private JTabbedPane specTabbedPane;
    /**
     * Set once the "其它" tab exists, so a second non-standard root group does not add the tab
     * again.
     */
    private boolean isAddOther;
    /**
     * Group names the server marks as hidden. It is filled before any group is created, because
     * addContactGroup(String) consults it while placing each group.
     */
    private Set<String> hideGroups = new HashSet<String>();
	/**
	 * Create a default ContactList.
	 */
    		
    public SpecialistList(){
    	// Only the three fixed tabs are added here; the other tab waits for a group that needs it.
    	localPreferences = SettingsManager.getLocalPreferences();

        // The offline group's name comes from the resource bundle, and the group is kept outside
        // groupList.
        offlineGroup = new SpecialistGroup(Res.getString("group.offline"));
        
    	chatMenu = new JMenuItem(Res.getString("menuitem.start.a.chat"), SparkRes
				.getImageIcon(SparkRes.SMALL_MESSAGE_IMAGE));
		chatMenu.addActionListener(this);
    	setLayout(new BorderLayout());
		setBackground((Color) UIManager.get("ContactList.background"));
        // 加载消息中心
        messageCenterScrollPane = new JScrollPane(MessageCenterPanel.getInstance());
        add(MessageCenterPanel.getInstance(), BorderLayout.NORTH);
        
    	// Each tab panel uses a top-aligned vertical flow with zero gaps. The domain scroll pane
    	// gets inline the same settings that setScrollPane applies to the other three.
    	domainPanel.setLayout(new VerticalFlowLayout(VerticalFlowLayout.TOP,0,0,true,false));
		domainPanel.setBackground((Color) UIManager.get("ContactItem.background"));
		domainScrollPane = new JScrollPane(domainPanel);
		domainScrollPane.setBorder(null);
		domainScrollPane.setBackground(Color.BLACK);
		domainScrollPane.setAutoscrolls(true);
		domainScrollPane.setOpaque(false);
		domainScrollPane.getVerticalScrollBar().setBlockIncrement(50);
		domainScrollPane.getVerticalScrollBar().setUnitIncrement(20);
		
		productPanel.setLayout(new VerticalFlowLayout(VerticalFlowLayout.TOP,0,0,true,false));
		productPanel.setBackground((Color) UIManager.get("ContactItem.background"));
        productScrollPane = new JScrollPane(productPanel);
		// setScrollPane gives the pane no border, a unit increment of 20 and a block increment of
		// 50, matching the domain pane above.
		setScrollPane(productScrollPane);

    	industryPanel.setLayout(new VerticalFlowLayout(VerticalFlowLayout.TOP,0,0,true,false));
    	industryPanel.setBackground((Color) UIManager.get("ContactItem.background"));
		industryScrollPane = new JScrollPane(industryPanel);
		setScrollPane(industryScrollPane);
		
    	otherPanel.setLayout(new VerticalFlowLayout(VerticalFlowLayout.TOP,0,0,true,false));
    	otherPanel.setBackground((Color) UIManager.get("ContactItem.background"));
		otherScrollPane = new JScrollPane(otherPanel);
		setScrollPane(otherScrollPane);
		
		retryPanel = new RetryPanel();
        workspace = SparkManager.getWorkspace();
        // The retry card is registered on the workspace card panel under RETRY_PANEL, so the
        // connection callbacks can switch to it by that key.
        workspace.getCardPanel().add(RETRY_PANEL, retryPanel);
        
        specTabbedPane = new JTabbedPane(JTabbedPane.LEFT);
        // The tab titles are HTML with line breaks, so the characters stack vertically on the
        // left-side tabs.
        specTabbedPane.addTab("<html>产<br>品</html>", productScrollPane);
        specTabbedPane.addTab("<html>领<br>域</html>", domainScrollPane);
        specTabbedPane.addTab("<html>行<br>业</html>", industryScrollPane);
        add(specTabbedPane, BorderLayout.CENTER);

        props = new Properties();
        propertiesFile = new File(Spark.getSparkUserHome() + "/specGroups.properties");
        // A missing file throws FileNotFoundException, which is an IOException and is ignored.
        // props then stays empty, and addContactGroup collapses every new group.
        try (FileInputStream in = new FileInputStream(propertiesFile)) {
            props.load(in);
        } catch (IOException e) {
            // We're all good on this. Props don't exist.
        }
    	
        // Group states are saved when the main window shuts down, in addition to shutdown() below.
        SparkManager.getMainWindow().addMainWindowListener(new MainWindowListener() {

            public void shutdown() {
                saveState();
            }

            public void mainWindowActivated() {
            }

            public void mainWindowDeactivated() {
            }
        });
        // This registration is what makes connectionClosed, connectionClosedOnError and the
        // reconnect callbacks below get called.
        SparkManager.getConnection().addConnectionListener(this);
        addPanelOfTabListener();
	 }

	/**
	 * Applies the shared scroll look to a tab's scroll pane: no border, non-opaque, autoscrolling,
	 * and the same scroll increments as the domain pane.
	 */
	private void setScrollPane(JScrollPane jScrollPane) {
		jScrollPane.setBorder(null);
		jScrollPane.setBackground(Color.BLACK);
		jScrollPane.setAutoscrolls(true);
		jScrollPane.setOpaque(false);
		jScrollPane.getVerticalScrollBar().setBlockIncrement(50);
		jScrollPane.getVerticalScrollBar().setUnitIncrement(20);
	}

	/**
	 * Synchronized so that the buffer drain and the direct calls from addUser and
	 * handleEntriesUpdated apply one presence at a time. A presence that carries an error is
	 * dropped.
	 */
	private synchronized void updateUserPresence(SpecialistPresence presence) throws Exception {
        if (presence.getError() != null) {
            return;
        }

        SpecialistRoster roster = ConsultantManager.getInstance(SparkManager.getConnection()).getRoster();

        StringUtils.parseBareAddress(presence.getFrom());
        String spid = presence.getSpID();
        SpecialistRosterEntry entry = roster.getEntry(spid);
        
        // An online presence only acts while the specialist's item sits in the offline group, so a
        // repeated online presence changes nothing. Presence types other than "online" and
        // "offline" are ignored.
        if (presence.getPresenceType().equals("online")
                && offlineGroup.getContactItemBySpid(spid) != null) {
            changeOfflineToOnline(spid, entry, presence);
        }
        else if (presence.getPresenceType().equals("offline")) {
        	moveToOfflineGroup(presence, spid, entry);
        }
	
	}

	/**
	 * Pushes a presence to the specialist's item in every group of groupList that holds it and
	 * repaints that group. For the offline group it hands the move to changeOfflineToOnline
	 * instead.
	 */
	private void updateContactItemsPresence(SpecialistPresence presence, SpecialistRosterEntry entry, String spid) {
		for (SpecialistGroup group : groupList) {
            SpecialistItem item = group.getContactItemBySpid(spid);
            if (item != null) {
                if (group == offlineGroup) {
                    changeOfflineToOnline(spid, entry, presence);
                }
                else {
                	item.setPresence(presence);
                	group.fireContactGroupUpdated();
                }
            }
        }
	}

	/**
	 * Each roster group of the entry is checked. An entry with no roster groups is left as it is.
	 * The groups' moves are timed on the list's presence timer and run on the Swing event thread.
	 */
	private void moveToOfflineGroup(final SpecialistPresence presence, String spid, SpecialistRosterEntry entry) {
		for (SpecialistRosterGroup rosterGroup : entry.getGroups()) {
			// Roster groups that are not shown in the list are skipped.
			SpecialistGroup group = getContactGroup(rosterGroup.getName());
			if (group == null) {
				continue;
			}
			
			// Only an item among the group's online items is scheduled to move; the else branch
			// below just refreshes the offline group's copy.
			final SpecialistItem item = group.getContactItemBySpid(spid);
			if (item != null) {

			    // 3 seconds before moving to the offline group.
			    int numberOfMillisecondsInTheFuture = 1000 * 3;
			    Date timeToRun = new Date(System.currentTimeMillis() + numberOfMillisecondsInTheFuture);
			    
			    // An item that already shows as unavailable gets no delayed move.
			    if (item.getPresence().isAvailable()) {
				   // The going-offline indicator and the cleared icon show at once, while the
				   // actual move waits for the timer.
				   item.showUserGoingOfflineOnline();
			    	item.setIcon(SparkRes.getImageIcon(SparkRes.CLEAR_BALL_ICON));
			    	group.fireContactGroupUpdated();
			    	
			    	presenceTimer.schedule(new TimerTask() {
							
							@Override
							public void run() {
								SwingUtilities.invokeLater(new Runnable() {
									public void run() {
										// The roster presence is checked again after the delay. If
										// the specialist is available by then, the item stays
										// where it is. Example: offline at t=0 and online again at
										// t=2 s, so the task that runs at t=3 s returns early.
										SpecialistPresence userPresence = ConsultantManager.getInstance(SparkManager.getConnection()).getRoster().getPresence(presence.getSpID());
										if (userPresence.isAvailable()) {
											return;
										}

										item.setPresence(presence);
									    group.removeContactItem(item);
		
									    // Looked up by the item's alias, which this code uses as
									    // the spid; the check keeps a second copy out of the
									    // offline group on this path.
									    if (offlineGroup.getContactItemBySpid(item.getAlias()) == null) {
									        moveToOffline(item);
									        offlineGroup.fireContactGroupUpdated();
									    }
									}
								});
							}
						}, timeToRun);
                }
            }
			else{
				// The item is not among the group's online items, so only the offline group's copy
				// receives the new presence.
				SpecialistItem offlineItem = offlineGroup.getContactItemBySpid(spid);
				if (offlineItem != null) {
					offlineItem.setPresence(presence);
				}
					
			}
		}
	}
    
	/**
	 * Moves a specialist from the offline group into every roster group of its entry, creating any
	 * group not yet displayed. It shows the coming-online indicator for five seconds before the
	 * normal presence icon returns. Nothing happens unless the offline group holds the spid.
	 */
	private void changeOfflineToOnline(final String spid, SpecialistRosterEntry entry, final SpecialistPresence presence) {
        final SpecialistItem offlineItem = offlineGroup.getContactItemBySpid(spid);
		if (offlineItem == null) {
			return;
		}
		// Removed first, so the specialist is not left in the offline group while it is shown
		// online in its groups.
		offlineGroup.removeContactItem(offlineItem);

        for (SpecialistRosterGroup rosterGroup : entry.getGroups()) {
            SpecialistGroup contactGroup = getContactGroup(rosterGroup.getName());
            if (contactGroup == null) {
                contactGroup = addContactGroup(rosterGroup.getName());
            }

            if (contactGroup != null) {
                SpecialistItem contactItem = null;
                
                // The group's existing item for the entry name is reused if there is one;
                // otherwise a new item is built from the entry's name, true name and user.
                if (contactGroup.getContactItemBySpid(entry.getName()) == null) {
                	contactItem = new SpecialistItem(entry.getName(), entry.getTruename(), entry.getUser());
                    contactGroup.addContactItem(contactItem);
                }
                else if(contactGroup.getContactItemBySpid(entry.getName()) != null){
                	contactItem = contactGroup.getContactItemBySpid(entry.getName());
                }
                
                try {
                	contactItem.setPresence(presence);
				} catch (NullPointerException e) {
					
				}
                // The item is marked available and its group made visible (unless hidden) before
                // the repaint, so a group that was hidden for lack of available contacts shows
                // again.
                contactItem.setAvailable(true);
                // Toggle visibility.
                toggleGroupVisibility(contactGroup.getGroupName(), true);

                // 用户上线，添加图标
                contactItem.updateAvatarInSideIcon();

                contactItem.showUserComingOnline();
                contactGroup.fireContactGroupUpdated();

                // Five-second window for the coming-online indicator, compared with three seconds
                // for the offline move.
                int numberOfMillisecondsInTheFuture = 1000 * 5;
                Date timeToRun = new Date(System.currentTimeMillis() + numberOfMillisecondsInTheFuture);
                
                // Final copies are made for the anonymous task, because the loop variables change
                // on the next roster group.
                final SpecialistItem staticItem = contactItem; 
                final SpecialistGroup staticGroup = contactGroup;
                presenceTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                            	// Restores the icon for whatever presence the item holds when the
                            	// task runs, which may already differ from the one applied above.
                            	staticItem.updatePresenceIcon(staticItem.getPresence());
                            	staticGroup.fireContactGroupUpdated();
                            }
                        });
                    }
                }, timeToRun);

            }
        }

    }

    /**
     * Rebuilds the group tree from the roster and puts every specialist in the offline group; real
     * presences arrive later through the presence buffer. It runs on the first load and again
     * after each reconnect.
     */
    private void buildContactList() {
        // Create each ContactGroup
        XMPPConnection con = SparkManager.getConnection();
        final SpecialistRoster roster = ConsultantManager.getInstance(con).getRoster();
         
        // Asks the server for queue sizes. The answers arrive as SpecialistQueueSize packets,
        // which the listener from addQueueSizeListener handles.
        SpecialistQueueSizeManager.getInstance().sendQueueSizePacket();
        
        // The roster listener is attached two seconds later on the task engine, so roster change
        // callbacks only begin after the build below.
        TaskEngine.getInstance().schedule(new TimerTask() {
			
			@Override
			public void run() {
                roster.addRosterListener(SpecialistList.this);
			}
		}, 2000);
        
        try {
        	   // Loaded before any group is created, because addContactGroup(String) marks the
        	   // groups found in this set as hidden. On failure the previous set stays in use.
        	   hideGroups = ConsultantManager.getInstance(con).getHideGroupsPacket();
		} catch (Exception e) {
			Log.error("加载隐藏组失败", e);
			e.printStackTrace();
		}

        allContacts.clear();
        
        
        // The first pass creates every group, so that moveToOffline in the second pass can find
        // each roster group of an entry and add its offline copy there.
        for (SpecialistRosterGroup group : roster.getGroups()) {
            addContactGroup(group.getName());
        }
        
        for (SpecialistRosterGroup group : roster.getGroups()) {
            getContactGroup(group.getName());

            //Proceed through individual contacts
            for (SpecialistRosterEntry entry : group.getEntries()) {
                // Create new ContactItem
                final SpecialistItem contactItem = new SpecialistItem(entry.getName(), entry.getTruename(), entry.getUser());
                
                // Every specialist starts with a synthetic offline presence; the presence buffer
                // later moves the available ones out of the offline group.
                final SpecialistPresence presence = new SpecialistPresence("offline");
                contactItem.setPresence(presence);
                
                // An entry in several roster groups reaches this point once per group. Only the
                // first visit creates its offline item, and that moveToOffline call already adds
                // the offline copies for all of its groups.
                if (offlineGroup.getContactItemBySpid(entry.getName()) == null) {
                    moveToOffline(contactItem);
                }
                
                // The second bean field is the part of the user address before the first '@'.
                // Beans are keyed by entry name, so for an entry in several groups the bean of the
                // last group visited is the one kept.
                ContactBean bean = new ContactBean(entry.getUser(), entry.getUser().split("@")[0], entry.getName(),entry.getTruename());
                bean.setGroupName(group.getName());
                allContacts.put(entry.getName(), bean);
            }
        }
    }

    /**
     * This roster callback moves its work to the Swing thread. Each new spid is looked up in the
     * plugin's roster and passed to addUser.
     */
    public void entriesAdded(Collection addresses) {
    	SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				        SpecialistRoster roster = ((ConsultantPlugin) PluginManager.getInstance().getPlugin(ConsultantPlugin.class)).
				                getConsultantManager().getRoster();
				        for ( Object address : addresses ) {
				            String spid = (String) address;
				            SpecialistRosterEntry entry = roster.getEntry(spid);
				            addUser( entry );
				        }
			}
		});
    }

    /**
     * Adds a new roster entry as an offline item, then runs its current roster presence through
     * updateUserPresence, which moves it into its groups if that presence is online.
     */
    private void addUser( SpecialistRosterEntry entry ) {
    	
        SpecialistItem newContactItem = new SpecialistItem(entry.getName(), entry.getTruename(), entry.getUser());
        
        ContactBean bean = new ContactBean(entry.getUser(), entry.getUser().split("@")[0], entry.getName(), entry.getTruename());
        bean.setGroupName("");
        // Keyed by the entry name, as in buildContactList; the group name is left empty.
        allContacts.put(entry.getName(), bean);

        moveToOffline(newContactItem);
        
        final SpecialistPresence presence = ConsultantManager.getInstance(SparkManager.getConnection()).getRoster().getPresence(entry.getName());
                try {
                    updateUserPresence(presence);
                }
                catch (Exception e1) {
                    Log.error(e1);
                }
    }

    /**
     * Delegates to handleEntriesUpdated, which does the work on the Swing thread.
     */
    public void entriesUpdated(Collection addresses) {
        handleEntriesUpdated(addresses);
    }

    /**
     * Removes the items of each deleted spid from all groups, on the Swing thread.
     */
    public void entriesDeleted(Collection addresses) {
    	SwingUtilities.invokeLater(new Runnable() {
			public void run() {
		        for ( Object address : addresses ) {
		            String spid = (String) address;
		            removeContactItem(spid);
		        }
			}
		});
    }

    /**
     * Reconciles the list with changed roster entries on the Swing thread; the synchronized
     * modifier only covers queuing that work. For each entry it first makes sure every roster
     * group holds the specialist, creating groups and items as needed, then drops copies from
     * groups the entry has left.
     */
    private synchronized void handleEntriesUpdated(Collection addresses) {
    	SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				SpecialistRoster roster = ((ConsultantPlugin) PluginManager.getInstance().getPlugin(ConsultantPlugin.class)).
		                getConsultantManager().getRoster();
				
				Iterator updatedSpids = addresses.iterator();
				
				while (updatedSpids.hasNext()) {
		            String spid = (String) updatedSpids.next();
		            SpecialistRosterEntry rosterEntry = roster.getEntry(spid);
		
		            // Spids that have no roster entry are skipped.
		            if (rosterEntry != null) {
		                Collection<SpecialistRosterGroup> rosterGroups = rosterEntry.getGroups();
		                for (SpecialistRosterGroup group : rosterGroups) {
		                	//如果该分组尚未加入联系人列表
		                	if(getContactGroup(group.getName()) == null){
								// A group first seen in an update starts invisible. It becomes
								// visible only if the specialist is available and the group is not
								// hidden.
								SpecialistGroup contactGroup = addContactGroup(group.getName());
								contactGroup.setVisible(false);
								contactGroup = getContactGroup(group.getName());
								SpecialistItem contactItem = new SpecialistItem(rosterEntry.getName(),rosterEntry.getTruename(), rosterEntry.getUser());
			
								contactGroup.addContactItem(contactItem);
								
								// Here the presence comes from SpecialistPresenceManager rather
								// than from the roster.
								final SpecialistPresence presence = SpecialistPresenceManager.getSpecialistPresence(rosterEntry.getName());
								contactItem.setPresence(presence);
								if(presence.isAvailable()){
		                        	contactGroup.setVisible(!contactGroup.isHide());
		                        }
		                	}
		                	//分组已在联系人列表中
		                	else{
						        //添加好友分两部分
			                	/*
			                	 * A.用户群在联系人管理器(SpecialistGroup)中，且在一个或多个群的SpecialistPresence被移除(SpecialistItem)
			                	 * B.用户群不存在于群的SpecialistPresence
			                	 */
			
								SpecialistGroup contactGroup = getContactGroup(group.getName());
			                	/*
			                	 * 对应A
			                	 */
			                	SpecialistItem item = offlineGroup.getContactItemBySpid(spid);
			                	// The specialist is looked for in this order: the offline group,
			                	// then the group's online items, then its offline items. groupItem
			                	// stays null only if the group holds no copy at all, and then an
			                	// offline copy is added.
			                	SpecialistItem groupItem = contactGroup.getContactItemBySpid(spid);
			                	groupItem = null == groupItem ? contactGroup.getOfflineContactItemBySpid(spid):groupItem;
			                	item = item==null? groupItem : item;
		                		if(null == groupItem){
		                			contactGroup.addOfflineContactItem(rosterEntry.getName(),rosterEntry.getTruename(),rosterEntry.getUser(),null);
		                		}
		            
					            // If no copy exists anywhere, a fresh item goes into the group
					            // when available, or otherwise into the offline group, which also
					            // adds offline copies to its roster groups.
					            if(item == null){
					            	item = new SpecialistItem(rosterEntry.getName(),rosterEntry.getTruename(), rosterEntry.getUser());
					        		final SpecialistPresence presence = SpecialistPresenceManager.getSpecialistPresence(rosterEntry.getName());
					                item.setPresence(presence);
					                
					                if(presence.isAvailable()){
					                	contactGroup.addContactItem(item);
					                	contactGroup.fireContactGroupUpdated();
					                }else{
					                	moveToOffline(item);
					                	offlineGroup.fireContactGroupUpdated();
					                }	                	
					            }
					            else{ 
					            	/*
					            	 *  对应B  
					            	 */
					            	roster.getEntry(spid);
					            	// For an existing item, the presence is refreshed and also run
					            	// through updateUserPresence, which may move the item between
					            	// the offline group and its roster groups.
					            	final SpecialistPresence presence = SpecialistPresenceManager.getSpecialistPresence(rosterEntry.getName());
					                item.setPresence(presence);
					                try {
										updateUserPresence(presence);
									} catch (Exception e) {
										Log.error(e);
									}
		                            contactGroup.fireContactGroupUpdated();
			                	}
		                	}              		
						}
		                
		                /* 
		                 * 如果A在某一组不存在
		                 * 多个群相比较
		                 */
		                Iterator spids = addresses.iterator();
		                // This second pass covers every spid in the batch and is repeated once for
		                // each entry handled above. Any item found in a displayed group whose name
		                // is not among the entry's roster groups is passed to
		                // removeOfflineContactItem. Example: an entry moved from group A to group
		                // B has its item in A removed. Entries with no roster groups are left
		                // alone.
		                while (spids.hasNext()) {
		                    Set<String> userGroupSet = new HashSet<String>();
		                    spid = (String) spids.next();
		                    rosterEntry = roster.getEntry(spid);
		                    
		                    boolean unfiled = true;
		                    for(SpecialistRosterGroup g:rosterEntry.getGroups()){
		                    	userGroupSet.add(g.getName());
		                    	unfiled = false;
		                    }
		                    
		                    for(SpecialistGroup group : new ArrayList<SpecialistGroup>(getContactGroups())){
		                    	SpecialistItem itemFound = group.getContactItemBySpid(spid);
		                    	if(null == itemFound){
		                    		itemFound = group.getOfflineContactItemBySpid(spid);
		                    	}
		                    	
		                    	if(itemFound != null && !unfiled && group != unfiledGroup && group != offlineGroup){
		                    		if(!userGroupSet.contains(group.getGroupName()))
		                    			group.removeOfflineContactItem(itemFound);  
		                    	}
		                    }
		                }
		            }
				}   			
			}
		});
    
    }

    /**
     * Roster presence callbacks are ignored; presences come through the packet listener added by
     * addSubscriptionListener.
     */
    public void presenceChanged(SpecialistPresence presence) {
    }

	/**
	 * Returns the first match in sorted group order, so for a specialist in several groups the
	 * group that sorts first wins. The offline group is not searched.
	 */
	public SpecialistItem getContactItemBySpid(String spid) {
    	
        for (SpecialistGroup group : getContactGroups()) {
            SpecialistItem item = group.getContactItemBySpid(spid);
            if (item != null) {
                return item;
            }
        }
        return null;
    }

    /**
     * Same first-match search in sorted group order, with each group's lookup called with true.
     */
    public SpecialistItem getContactItemBySpid(String spid, boolean includeOffline) {
        for (SpecialistGroup group : getContactGroups()) {
            SpecialistItem item = group.getContactItemBySpid(spid, true);
            if (item != null) {
                return item;
            }
        }
        return null;
    }

    /**
     * Collects one item per group that holds the spid, for a specialist listed in several groups.
     */
    public Collection<SpecialistItem> getContactItemsBySpid(String spid) {
        List<SpecialistItem> list = new ArrayList<SpecialistItem>();
        for (SpecialistGroup group : getContactGroups()) {
            SpecialistItem item = group.getContactItemBySpid(spid);
            if (item != null) {
                list.add(item);
            }
        }
        return list;
    }

    /**
     * @param spid Specialist JID
     * @param icon The ImageIcon to show.
     */
    public void setIconFor(String spid, Icon icon) {
        // Every group that holds the spid gets the icon and a repaint, not only the first.
        for (SpecialistGroup group : getContactGroups()) {
            SpecialistItem item = group.getContactItemBySpid(spid);
            if (item != null) {
                item.setIcon(icon);
                group.fireContactGroupUpdated();
            }
        }

    }

    /**
     * Removes any custom ImageIcon and switches back to the default ImageIcons.
     *
     * @param spid The Specialist JID of the contact.
     */
    public void useDefaults(String spid) {
        // The icon is recomputed from each item's stored presence, in every group that holds the
        // spid.
        for (SpecialistGroup group : getContactGroups()) {
            SpecialistItem item = group.getContactItemBySpid(spid);
            if (item != null) {
                item.updatePresenceIcon(item.getPresence());
                group.fireContactGroupUpdated();
            }
        }
    }

    /**
     * Returns the item from the first group, in sorted order, that matches the display name.
     */
    public SpecialistItem getContactItemByDisplayName(String displayName) {

        for (SpecialistGroup contactGroup : getContactGroups()) {
            SpecialistItem item = contactGroup.getContactItemByDisplayName(displayName);
            if (item != null) {
                return item;
            }
        }
        return null;
    }

    /**
     * Inserts a group at its sorted position: groupList is re-sorted and the group is added to
     * domainPanel at the same index. Any exception from the panel insert is only logged, and the
     * group stays in groupList.
     */
    private void addContactGroup(SpecialistGroup group) {
        groupList.add(group);
        Collections.sort(groupList, GROUP_COMPARATOR);
        try {
        	domainPanel.add(group, groupList.indexOf(group));
		} catch (Exception e) {
			Log.error(e);
		}
        group.addContactGroupListener(this);
    }

    /**
     * Creates the chain of groups named by a "::" path, reuses levels that already exist, and
     * returns the group with the full name. Example: with "产品" present, "产品::X" creates group X
     * with full name "产品::X" as a child of 产品, adds it to groupList and then to productPanel. If
     * every level already exists, nothing is added and the existing group is returned.
     */
    private SpecialistGroup addContactGroup(String groupName) {
        // StringTokenizer treats each ':' as a delimiter and skips empty tokens, so "a:b" splits
        // the same way as "a::b".
        final StringTokenizer tkn = new StringTokenizer(groupName, "::");
        SpecialistGroup rootGroup = null;
        SpecialistGroup lastGroup = null;
        final StringBuffer buf = new StringBuffer();
        boolean groupAdded = false;

        while (tkn.hasMoreTokens()) {
            final String group = tkn.nextToken();
            buf.append(group);
            if (tkn.hasMoreTokens()) {
                buf.append("::");
            }

            // name is the full path so far without the trailing separator and is used for the
            // lookup; a new group's display name is only the current token.
            String name = buf.toString();
            if (name.endsWith("::")) {
                name = name.substring(0, name.length() - 2);
            }
            SpecialistGroup newContactGroup = getContactGroup(name);
           
            // Use the existing group instead)
            if (newContactGroup == null) {
                newContactGroup = new SpecialistGroup(group);
                newContactGroup.setPosition(getGroupPosition(name));
                
                String realGroupName = buf.toString();
                if (realGroupName.endsWith("::")) {
                    realGroupName = realGroupName.substring(0, realGroupName.length() - 2);
                }
                newContactGroup.setGroupName(realGroupName);
            }            
            // Group was added. Therefore, we shouldn't attempt to return null.
            else if (newContactGroup != offlineGroup && newContactGroup != unfiledGroup) {
				rootGroup = newContactGroup;
				continue;
			}
            
            // Add new Sub group
            if (lastGroup != null) {
                lastGroup.addContactGroup(newContactGroup);
                groupList.add(newContactGroup);
            }
            // Add new Child group
            else if (rootGroup != null) {
                rootGroup.addContactGroup(newContactGroup);
                groupList.add(newContactGroup);
            }
            // Add new root group
            else {
                rootGroup = newContactGroup;
            }

            lastGroup = newContactGroup;
            
            newContactGroup.addContactGroupListener(this);

            // Saved collapse states apply only when the properties file had entries. With no
            // entries every new group starts collapsed, and with entries a group not listed keeps
            // its default state.
            if (props.size() > 0) {
                final String prop = props.getProperty(newContactGroup.getGroupName());
                if (prop != null) {
                    final boolean isCollapsed = Boolean.valueOf(prop);
                    newContactGroup.setCollapsed(isCollapsed);
                }
            }
            // Collapse by default
            else {
                newContactGroup.setCollapsed(true);
            }

            groupAdded = true;
            
        }
        
        if (!groupAdded) {
            return getContactGroup(groupName);
        }
        
        // A new root is added here; a root that already existed is in groupList already.
        if (!groupList.contains(rootGroup)) {
            groupList.add(rootGroup);
        }

        try {
        	// Placement depends on the root. For "产品", "领域" and "行业", every child is added to the
        	// matching tab panel again, not just the new one, and because a Swing component has
        	// one parent each child moves to the panel's end. Any other top-level root is itself
        	// placed on the other panel. When rootGroup is an intermediate level, its name
        	// contains "::" and nothing is placed.
        	if (!rootGroup.getGroupName().contains("::") && rootGroup.getGroupName().equals("产品")) {
				for (SpecialistGroup group : rootGroup.getContactGroups()) {
					if (hideGroups.contains(group.getGroupName())) {
						group.setHide(true);
					}
					group.setSubPane(false);
					productPanel.add(group);
				}
			}else if(!rootGroup.getGroupName().contains("::") && rootGroup.getGroupName().equals("领域")) {
				for (SpecialistGroup group : rootGroup.getContactGroups()) {
					if (hideGroups.contains(group.getGroupName())) {
						group.setHide(true);
					}
					group.setSubPane(false);
					domainPanel.add(group);
				}
			}else if(!rootGroup.getGroupName().contains("::") && rootGroup.getGroupName().equals("行业")){
				for (SpecialistGroup group : rootGroup.getContactGroups()) {
					if (hideGroups.contains(group.getGroupName())) {
						group.setHide(true);
					}
					group.setSubPane(false);
					industryPanel.add(group);
				}
			}else if(!rootGroup.getGroupName().contains("::")){
				// The other tab is created on first use.
				if (!isAddOther) {
					addOtherScrollPanel();
				}
				if (hideGroups.contains(rootGroup.getGroupName())) {
					rootGroup.setHide(true);
				}
				otherPanel.add(rootGroup);
			} 					
		} catch (Exception e) {
			Log.error(e);
		}
        
        return getContactGroup(groupName);
    }
    
    /**
     * Adds the "其它" tab after the fixed three and records that it now exists.
     */
    private void addOtherScrollPanel() {
		specTabbedPane.addTab("<html>其<br>它</html>", otherScrollPane);
		isAddOther = true;
	}
    
    public JTabbedPane getTabbedPane(){
    	return specTabbedPane;
    }
    

    /**
     * Matches on the full group name. Each entry of groupList is tested, then its subgroups
     * recursively, and the first match is returned. A bare token such as "X" only matches a group
     * whose full name is "X".
     */
    public SpecialistGroup getContactGroup(String groupName) {
        SpecialistGroup cGroup = null;
        for (SpecialistGroup contactGroup : groupList) {
            if (contactGroup.getGroupName().equals(groupName)) {
                cGroup = contactGroup;
                break;
            }
            cGroup = getSubContactGroup(contactGroup, groupName);
            if (cGroup != null) {
                break;
            }
        }
        return cGroup;
    }

    /**
     * 查询父分组
     *
     * @param groupName 分组名
     * @return
     */
    public SpecialistGroup getParentGroup(String groupName) {
        // Example: "产品::X::Y" gives the parent name "产品::X". A name without "::", a name with no
        // such group, or a missing parent yields null.
        if (!groupName.contains("::")) {
            return null;
        }

        SpecialistGroup group = getContactGroup(groupName);

        if (group == null) {
            return null;
        }

        int index = groupName.lastIndexOf("::");
        String parentGroupName = groupName.substring(0, index);

        return getContactGroup(parentGroupName);
    }

    /**
     * Depth-first search of a group's subgroups by full name; returns null when no descendant
     * matches.
     */
    private SpecialistGroup getSubContactGroup(SpecialistGroup group, String groupName) {
        Iterator contactGroups = group.getContactGroups().iterator();
        SpecialistGroup grp = null;
        while (contactGroups.hasNext()) {
            final SpecialistGroup contactGroup = (SpecialistGroup) contactGroups.next();
            if (contactGroup.getGroupName().equals(groupName)) {
                grp = contactGroup;
                break;
            }
            else if (contactGroup.getContactGroups().size() > 0) {
                grp = getSubContactGroup(contactGroup, groupName);
                if (grp != null) {
                    break;
                }
            }
        }
        return grp;
    }
    


    /**
     * Each token of the path is looked up as a whole group name. For "产品::X" the root 产品 gets the
     * given visibility, while "X" only matches a group with that exact full name. The full-path
     * group is then shown unless hidden, whatever visible was.
     */
    public void toggleGroupVisibility(String groupName, boolean visible) {
    	
        final StringTokenizer tkn = new StringTokenizer(groupName, "::");
        while (tkn.hasMoreTokens()) {
            final String group = tkn.nextToken();

            final SpecialistGroup contactGroup = getContactGroup(group);
            if (contactGroup != null) {
                contactGroup.setVisible(visible);
            }
        }

        SpecialistGroup group = getContactGroup(groupName);
        if (group != null) {
            group.setVisible(!group.isHide());
        }

    }

    /**
     * 点击“开始聊天”菜单时，与当前选中的联系人开始聊天
     * @param e
     */

    public void actionPerformed(ActionEvent e) {
        // Only the start-chat menu item is handled, and nothing opens when there is no active
        // item.
        if(e.getSource() == chatMenu){
            if(activeItem!=null){
            	SparkManager.getChatManager().activateChat(activeItem.getJID(), activeItem.getDisplayName());
            }
        }
    }

    /**
     * Each group drops its offline copy by spid. A group that also held an online item loses that
     * item too and is hidden by checkGroup once it has no available contacts.
     */
    private void removeContactItem(String spid) {
        for (SpecialistGroup group : new ArrayList<SpecialistGroup>(getContactGroups())) {
            SpecialistItem item = group.getContactItemBySpid(spid);
            group.removeOfflineContactItem(spid);
            if (item != null) {
                group.removeContactItem(item);
                checkGroup(group);
            }
        }

    }

   /*设置用户点击后选中调用的方法
    */
    public void contactItemClicked(SpecialistItem item) {

        activeItem = item;
        
        // A click with Ctrl held keeps the selections in other groups,
        // and any other click clears them. activeKeyEvent is cleared after each click, so a key
        // press affects only the next click.
        if(activeKeyEvent == null || (activeKeyEvent.getModifiers() & InputEvent.CTRL_MASK) == 0){

            // This will make sure that only one contact item is selected through out the list.
            clearSelectionList(item);
        }
        
        // Listeners are told after the selection has been settled.
        fireContactItemClicked(item);
        activeKeyEvent = null;
    }

    /**
     * A double-click joins the specialist's queue when SpecialistPresenceManager reports them
     * available. Otherwise it opens a leave-word panel, unless the specialist's bare address
     * equals the logged-in user's; resources are stripped from both before they are compared.
     */
    public void contactItemDoubleClicked(SpecialistItem item) {
        activeItem = item;
        final String spid = activeItem.getAlias();
        String user = activeItem.getJID();
        String trueName = activeItem.getNickname();
        SpecialistPresence specialistPresence = SpecialistPresenceManager.getSpecialistPresence(spid);
        if (specialistPresence.isAvailable()) {
        	joinSpecialQueue(spid);
		}else {
			 if(!StringUtils.parseBareAddress(user).equals(StringUtils.parseBareAddress(SparkManager.getConnection().getUser()))){
				 new LeaveWordSendPanel(spid, user, trueName);
			 } else {
				 JOptionPane.showMessageDialog(SparkManager.getMainWindow(), "无法加入自己的队列");
			 }
		}
        // Selections in other groups are cleared after the action, whatever its outcome.
        clearSelectionList(item);
        fireContactItemDoubleClicked(item);
    }

    /**
     * Builds a group's right-click menu. Context-menu listeners add their entries first, then come
     * show/hide-groups, expand all and collapse all. Show/hide-groups only appears for groups
     * whose sub-pane flag is false, which addContactGroup sets for groups placed on a tab panel.
     */
    public void contactGroupPopup(MouseEvent e, final SpecialistGroup group) {
        // Don't popup on special groups ie offline
        if (group == offlineGroup || group == unfiledGroup) {
            return;
        }

        JPopupMenu popup = new JPopupMenu();
        fireContextMenuListenerPopup(popup, group);

        JMenuItem expand = new JMenuItem(Res.getString("menuitem.expand.all.groups"));
        JMenuItem collapse = new JMenuItem(Res.getString("menuitem.collapse.all.groups"));
        JMenuItem hideGroup = new JMenuItem("显示/隐藏组");
        if (!group.isSubPane()) {
			popup.add(hideGroup);
		}
        
        popup.addSeparator();
        popup.add(expand);
        popup.add(collapse);
        
        // The hide dialog works on the tab panel for the group's root name. Any other root uses
        // the other panel with an empty type, the same as addPanelOfTabListener.
        hideGroup.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String rootGroupName = group.getRootGroupName();
				if ("产品".equals(rootGroupName)) {
					new HideGroupPanel().invoke(productPanel,"产品");
				} else if("领域".equals(rootGroupName)) {
					new HideGroupPanel().invoke(domainPanel,"领域");
				}else if ("行业".equals(rootGroupName)) {
					new HideGroupPanel().invoke(industryPanel,"行业");
				}else {
					new HideGroupPanel().invoke(otherPanel,"");
				}
			}
		});
        
        // Expand and collapse act on every group in groupList, not only the one clicked.
        expand.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                final Collection<SpecialistGroup> groups = getContactGroups();
                for (SpecialistGroup group : groups) {
                    group.setCollapsed(false);
                }
            }
        });

        collapse.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                final Collection<SpecialistGroup> groups = getContactGroups();
                for (SpecialistGroup group : groups) {
                    group.setCollapsed(true);
                }
            }
        });
        popup.show(group, e.getX(), e.getY());

        // Recorded after the menu is shown, for getActiveGroup.
        activeGroup = group;
       
    }

    /**
     * Item menu: listeners add their actions first and the start-chat item goes last. The menu is
     * anchored on the list of the item's group, so the item's group name must resolve through
     * getContactGroup.
     */
    public void showPopup(MouseEvent e, SpecialistItem item) {

        // Cannot find the spid for this contact.
        if (item.getJID() == null) {
            return;
        }

        activeItem = item;

        JPopupMenu popup = new JPopupMenu();
        fireContextMenuListenerPopup(popup, item);
        popup.add(chatMenu);

        final SpecialistGroup group = getContactGroup(item.getGroupName());
        popup.show(group.getList(), e.getX(), e.getY());
    }
    
    /**
     * Anchors the menu on the group of the first item. An empty collection or an unresolved group
     * leaves group null, and the resulting exception is caught, so no menu appears.
     */
    public void showPopup(MouseEvent e, Collection<SpecialistItem> items) {

        SpecialistGroup group = null;
        
        // Try to get ContactGroup.
        for(Iterator iterator = items.iterator(); iterator.hasNext();){
            SpecialistItem item = (SpecialistItem) iterator.next();
            group = getContactGroup(item.getGroupName());
            break;
        }

        JPopupMenu popup = new JPopupMenu();
        fireContextMenuListenerPopup(popup, items);

        try {
            popup.show(group.getList(), e.getX(), e.getY());
        }
        catch (NullPointerException ee) {
            // Not a valid group.
        }
    }

    /**
     * Clears the selection in every group of groupList except the clicked item's own group;
     * selection inside that group is left to the group itself.
     */
    private void clearSelectionList(SpecialistItem selectedItem) {

        if(selectedItem == null)
            return;

        SpecialistGroup owner = getContactGroup(selectedItem.getGroupName());

        List<SpecialistGroup> groupList = new ArrayList<SpecialistGroup>(this.groupList);
        for (SpecialistGroup contactGroup : groupList) {
            if (owner != contactGroup) {
            	contactGroup.clearSelection();
            }
        }
    }

    /**
     * Must run after construction. It shows the tab, starts buffering presences, then queues
     * loadContactList. The TaskEngine task only hands the work back to the Swing thread, so the
     * load itself runs there.
     */
    public void initialize() {

        setBorder(BorderFactory.createEmptyBorder());

        addContactListToWorkspace();
        // The presence listener is registered before the list is loaded; buffered online presences
        // only take effect for specialists whose items are already in the offline group.
        addSubscriptionListener();

        // Run in new thread.
        Runnable sharedGroupLoader = new Runnable() {
            public void run() {
                SwingUtilities.invokeLater(new Runnable() {

                    public void run() {
                        loadContactList();
                    }
                });
            }
        };
        TaskEngine.getInstance().submit(sharedGroupLoader);
 
    }

    /**
     * Order matters here. Visibility preferences are applied only after buildContactList has
     * created the groups, and the context-menu and queue-size listeners are attached last. Both
     * preference setters also save the settings.
     */
    private void loadContactList() {
        buildContactList();
        boolean show = localPreferences.isEmptyGroupsShown();
        showEmptyGroups(show);

        showOfflineUsers(localPreferences.isOfflineUsersShown());

        addSpecialistContextListener();
        addQueueSizeListener();
    }

    /**
     * Every SpecialistPresence packet is buffered, and a drain is scheduled one second later on
     * the presence timer. Each drain works on a snapshot on the Swing thread, so packets that
     * arrive close together are applied by whichever drain runs first. Example: three packets
     * within a second are all applied by the first drain, and the later two drains find nothing
     * left or only newer packets.
     */
    public void addSubscriptionListener() {
        PacketFilter packetFilter = new PacketTypeFilter(SpecialistPresence.class);
        PacketListener subscribeListener = new PacketListener() {
            public void processPacket(Packet packet) {
                final SpecialistPresence presence = (SpecialistPresence)packet;
                try {
                    initialPresences.add(presence);
                } catch (Exception e) {
					Log.error(e);
				}

                int numberOfMillisecondsInTheFuture = 1000;
                presenceTimer.schedule(new TimerTask() {
                    public void run() {
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                for (SpecialistPresence userToUpdate : new ArrayList<SpecialistPresence>(initialPresences)) {
                                    // Removed before it is applied, so a later drain does not
                                    // apply it twice. An exception for one presence is logged and
                                    // the rest still run.
                                    initialPresences.remove(userToUpdate);
                                    try {
										updateUserPresence(userToUpdate);
									} catch (Exception e) {
										Log.error(e);
									}
                                }
                            }
                        });

                    }
                }, numberOfMillisecondsInTheFuture);
            }
        };
        SparkManager.getConnection().addPacketListener(subscribeListener, packetFilter);
    }

    /**
     * Saves the group states; canShutDown always allows the shutdown.
     */
    public void shutdown() {
       
        saveState();
    }

    public boolean canShutDown() {
        return true;
    }
    

    /**
     * Adds the list as a workspace tab and selects that tab.
     */
    private void addContactListToWorkspace() {
        Workspace workspace = SparkManager.getWorkspace();
        SparkTab consultantTab = workspace.getWorkspacePane().addTab("座席", SparkRes.getImageIcon("SMALL_ALL_CHATS_IMAGE"), this);
        int tabPosition = workspace.getWorkspacePane().getTabPosition(consultantTab);
        workspace.getWorkspacePane().setSelectedIndex(tabPosition);

    }

    /**
     * Displays all groups in the ContactList even if they are empty.
     *
     * @param show true if should be shown.
     */
    private void showEmptyGroups(boolean show) {
        // The offline group is skipped. With show false, a group is visible only when it is not
        // hidden and has available contacts. The choice is stored in local preferences and saved.
        for (SpecialistGroup group : getContactGroups()) {
            if (group != offlineGroup) {
                if (show) {
                    group.setVisible(!group.isHide());
                }
                else {
                    // Toggle the visibility depending on if the group is available; hidden groups stay hidden
                    group.setVisible(!group.isHide() && group.hasAvailableContacts());
                }
            }
        }
        
        localPreferences.setEmptyGroupsShown(show);
        SettingsManager.saveSettings();
    }

    /**
     * Sets the visibility of offline users.
     *
     * @param show the visibility of offline users.
     */
    private void showOfflineUsers(boolean show) {
        // Each group shows or hides its offline copies. The preference is saved so that
        // moveToOffline can apply it again to new copies.
        for (SpecialistGroup group : getContactGroups()) {
            if (group != offlineGroup) {
                group.toggleOfflineVisibility(show);
            }

            if (group == offlineGroup) {
                if (show) {
                    group.setVisible(!group.isHide());
                }
                else {
                    group.setVisible(false);
                }
            }
        }

        localPreferences.setOfflineUsersShown(show);
        SettingsManager.saveSettings();
    }

    /**
     * Shows on the bottom of the ContactList as it's own group.
     *
     * @param show if true show the offline group.
     */
    private void showOfflineGroup(boolean show) {
        // The two views exclude each other: showing the offline group hides every group's offline
        // copies, and hiding it shows them.
        localPreferences.setOfflineGroupVisible(show);
        SettingsManager.saveSettings();

        offlineGroup.setVisible(show);

        if (show) {
            for (SpecialistGroup group : getContactGroups()) {
                group.toggleOfflineVisibility(false);
            }
        }
        else {
            for (SpecialistGroup group : getContactGroups()) {
                group.toggleOfflineVisibility(true);
            }
        }
    }

    /**
     * Orders groups by trimmed, lower-cased full name, so a root sorts before its subgroups: "产品"
     * < "产品::a" < "产品::b", and "产品::B" compares as "产品::b". An offline group passed as the second
     * argument sorts after the first.
     */
    public static final Comparator<SpecialistGroup> GROUP_COMPARATOR = new Comparator<SpecialistGroup>() {

        public int compare(SpecialistGroup group1, SpecialistGroup group2) {
            if (group2.isOfflineGroup()) {
                return -1;
            }
            return group1.getGroupName().trim().toLowerCase().compareTo(group2.getGroupName().trim().toLowerCase());
        }
    };

    public JPanel getMainPanel() {
        return domainPanel;
    }

    /**
     * Returns a sorted copy of groupList, so callers can iterate it while groups are added or
     * removed without touching the original.
     */
    public List<SpecialistGroup> getContactGroups() {
        List<SpecialistGroup> gList = new ArrayList<SpecialistGroup>(groupList);
        Collections.sort(gList, GROUP_COMPARATOR);
        return gList;
    }

    public void addContextMenuListener(ContextMenuListener listener) {
        contextListeners.add(listener);
    }

    public void removeContextMenuListener(ContextMenuListener listener) {
        contextListeners.remove(listener);
    }

    /**
     * Iterates a copy, so a listener may add or remove listeners while the menu is being built.
     */
    public void fireContextMenuListenerPopup(JPopupMenu popup, Object object) {
        for (ContextMenuListener listener : new ArrayList<ContextMenuListener>(contextListeners)) {
            listener.poppingUp(object, popup);
        }
    }

    public JComponent getGUI() {
        return this;
    }

    public SpecialistGroup getActiveGroup() {
        return activeGroup;
    }
    
    /**
     * Gathers the selected items of all groups in sorted group order.
     */
    public Collection<SpecialistItem> getSelectedUsers(){
        List<SpecialistItem> list = new ArrayList<SpecialistItem>();
    	for(SpecialistGroup group : getContactGroups()){
            for(SpecialistItem item : group.getSelectedContacts()){
                list.add(item);
            }
        }
        return list;
    }

    /**
     * In the case of this <code>SpecialistGroup</code> not having
     * available contacts, hide it unless it is the special offline
     * group or unfiled group.
     *
     * @param group the <code>SpecialistGroup</code> to check.
     */
    private void checkGroup(SpecialistGroup group) {
        if (!group.hasAvailableContacts() && group != offlineGroup && group != unfiledGroup) {
            group.setVisible(false);
        }
    }
   
    /**
     * Group callbacks are passed on unchanged to the list listeners.
     */
    public void contactItemAdded(SpecialistItem item) {
        fireContactItemAdded(item);
    }

    public void contactItemRemoved(SpecialistItem item) {
        fireContactItemRemoved(item);
    }

    public void addContactListListener(SpecialistListListener listener) {
        contactListListeners.add(listener);
    }

    public void removeContactListListener(SpecialistListListener listener) {
        contactListListeners.remove(listener);
    }

    /**
     * Each fire method iterates a copy of the listeners, so a listener may add or remove listeners
     * during notification.
     */
    public void fireContactItemAdded(SpecialistItem item) {
        for (SpecialistListListener contactListListener : new ArrayList<SpecialistListListener>(contactListListeners)) {
            contactListListener.contactItemAdded(item);
        }
    }

    public void fireContactItemRemoved(SpecialistItem item) {
        for (SpecialistListListener contactListListener : new ArrayList<SpecialistListListener>(contactListListeners)) {
            contactListListener.contactItemRemoved(item);
        }
    }

    public void fireContactGroupAdded(SpecialistGroup group) {
        for (SpecialistListListener contactListListener : new ArrayList<SpecialistListListener>(contactListListeners)) {
            contactListListener.contactGroupAdded(group);
        }
    }

    public void fireContactGroupRemoved(SpecialistGroup group) {
        for (SpecialistListListener contactListListener : new ArrayList<SpecialistListListener>(contactListListeners)) {
            contactListListener.contactGroupRemoved(group);
        }
    }

    public void fireContactItemClicked(SpecialistItem contactItem) {
        for (SpecialistListListener contactListListener : new ArrayList<SpecialistListListener>(contactListListeners)) {
            contactListListener.contactItemClicked(contactItem);
        }
    }

    public void fireContactItemDoubleClicked(SpecialistItem contactItem) {
        for (SpecialistListListener contactListListener : new ArrayList<SpecialistListListener>(contactListListeners)) {
            contactListListener.contactItemDoubleClicked(contactItem);
        }
    }

    public void uninstall() {
    }

    /**
     * Writes every group's collapsed flag under its full name into props and stores the file.
     * Entries for groups no longer shown stay in props as loaded. A write failure is logged, and
     * the states of this session are not kept.
     */
    private void saveState() {
        // Save the state of specs in a properties.
        if (props == null) {
            return;
        }

        for (SpecialistGroup contactGroup : getContactGroups()) {
            props.put(contactGroup.getGroupName(), Boolean.toString(contactGroup.isCollapsed()));
        }

        try (FileOutputStream out = new FileOutputStream(propertiesFile)) {
            props.store(out, "Tracks the state of groups.");
        } catch (IOException e) {
            Log.error("Unable to save specGroup properties.", e);
        }
    }

    /**
     * Each SpecialistQueueSize packet carries sizes keyed by spid, and each spid's display text is
     * passed on. Unlike the presence listener, this handler updates items directly without moving
     * to the Swing thread.
     */
    private void addQueueSizeListener() {
        PacketFilter packetFilter = new PacketTypeFilter(SpecialistQueueSize.class);
        PacketListener queueSizeListener = new PacketListener() {
            public void processPacket(Packet packet) {
                final SpecialistQueueSize queueSizePacket = (SpecialistQueueSize)packet;
                Map<String, String> queueSizes = queueSizePacket.getQueueSizes();
                
                for (String spid : queueSizes.keySet()) {
                    String queueSize = queueSizePacket.getSizeText(spid);
                    changeSpecialistQueueSize(spid, queueSize);
                }
            }
        };
        SparkManager.getConnection().addPacketListener(queueSizeListener, packetFilter);
    }
    
    /**
     * Sets the queue-size text on the specialist's item in each of its roster groups. The loop
     * returns at the first roster group that is not displayed or lacks the item among its online
     * items, so later groups are left alone. Example: with groups A and B and the specialist
     * offline in A, B is not updated.
     */
    private void changeSpecialistQueueSize(String spid, String queueSize) {
        SpecialistRoster roster = ConsultantManager.getInstance(SparkManager.getConnection()).getRoster();
        SpecialistRosterEntry entry = roster.getEntry(spid);

        for ( SpecialistRosterGroup rosterGroup : entry.getGroups() ) {
            SpecialistGroup contactGroup = getContactGroup(rosterGroup.getName());
            if (contactGroup == null) {
                return;
            }

            SpecialistItem contactItem = null;
            if (contactGroup.getContactItemBySpid(entry.getName()) == null) {
                return;
            }
            contactItem = contactGroup.getContactItemBySpid(entry.getName());
            contactItem.setQueueSizeText(queueSize);
            contactGroup.fireContactGroupUpdated();
        }
    }
    
    /**
     * Adds two context-menu actions: joining the queue of every selected specialist, and showing
     * the profile of the first selected one.
     */
    public void addSpecialistContextListener() {
        final SpecialistList list = this;

        Action joinAction = new AbstractAction() {
            public void actionPerformed(ActionEvent actionEvent) {

                for(SpecialistItem si : list.getSelectedUsers()){
                    joinSpecialQueue(si.getAlias());
                }

            }
        };
        joinAction.putValue(Action.NAME, "加入队列");
        joinAction.putValue(Action.SMALL_ICON, SparkRes.getImageIcon("SMS_SEND_TO_GROUP"));

        Action detailAction = new AbstractAction() {
            public void actionPerformed(ActionEvent actionEvent) {
                // The profile shown is for the first selected specialist in sorted group order.
                if (list.getSelectedUsers().iterator().hasNext()) {
                	String spid = list.getSelectedUsers().iterator().next().getAlias();
                	
					SpecialistVCardVeiwer spViewer = new SpecialistVCardVeiwer(spid);

					final JOptionPane pane;
					final JFrame dlg;
					dlg = new JFrame(Res.getString("title.view.profile.for", spid));
					Object[] options = new Object[] { "确定" };

					// The pane has a single "确定" button. The frame is disposed when the pane's
					// value becomes that button's label.
					pane = new JOptionPane(spViewer,
							JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION,
							null, options, options[0]);

					PropertyChangeListener changeListener = new PropertyChangeListener() {
						public void propertyChange(PropertyChangeEvent e) {
							String value = (String) pane.getValue();

							if (value.equals("确定")) {
								pane.removePropertyChangeListener(this);
								dlg.dispose();
							}
						}
					};

					pane.addPropertyChangeListener(changeListener);

					dlg.setIconImage(SparkRes.getImageIcon(
							SparkRes.PROFILE_IMAGE_16x16).getImage());
					// pack is followed by a fixed 350 by 250 size, so the fixed size is the one
					// used.
					dlg.pack();
					dlg.setSize(350, 250);
					dlg.setResizable(true);
					dlg.setContentPane(pane);
					dlg.setLocationRelativeTo(SparkManager.getMainWindow());
					dlg.setVisible(true);
					dlg.toFront();
					dlg.requestFocus();
                    
                }
            }
        };
        detailAction.putValue(Action.NAME, "专家资料");
        detailAction.putValue(Action.SMALL_ICON, SparkRes.getImageIcon("EXPERT_INFORMATION"));
        addContextMenuListener(new ContextMenuListener() {
            public void poppingUp(Object component, JPopupMenu popup) {
                // Join is offered only when the right-clicked item is available and something is
                // selected; the profile is offered only when exactly one specialist is selected.
                if (component instanceof SpecialistItem && list.getSelectedUsers().size() > 0 && ((SpecialistItem)component).getPresence().isAvailable()) {
                	popup.add(joinAction);
                }
                
                if (component instanceof SpecialistItem && list.getSelectedUsers().size() == 1) {
                	popup.add(detailAction);
                }
            }

            public void poppingDown(JPopupMenu popup) {
            }

            public boolean handleDefaultAction(MouseEvent e) {
                return false;
            }
        });
    }
    
    /**
     * Sends the join request and reads the returned reply. Status "yes" records the join with
     * SpecialistQueueManager. Other replies are told apart by result: "busy", "repeat" and
     * "sameone" each get their own message, and any other value gets a generic failure message.
     */
    private void joinSpecialQueue(String spid){
		SpecialistNotifyPacket result = ConsultantManager.getInstance(SparkManager.getConnection()).joinSpecialistQueue(spid);
		if (result.getStatus().equals("yes")) {
			SpecialistQueueManager.getInstance().putWhenJoin(spid);
			JOptionPane.showMessageDialog(SparkManager.getMainWindow(), "加入成功");
		} else {
			if (result.getResult().equals("busy")) {
				JOptionPane.showMessageDialog(SparkManager.getMainWindow(), "专家正忙，队列已满");
			} else if (result.getResult().equals("repeat")){
				JOptionPane.showMessageDialog(SparkManager.getMainWindow(), "重复加入队列");
			} else if (result.getResult().equals("sameone")) {
				JOptionPane.showMessageDialog(SparkManager.getMainWindow(), "不能加入自己队列");
			}else {
				JOptionPane.showMessageDialog(SparkManager.getMainWindow(), "无法加入队列");
			}
		}
    }

    /**
     * 连接关闭，重连中，重连成功对各自的处理
     **/
    public void connectionClosed() {
        // A normal close brings up the main window, switches to the retry card with the general
        // disconnect message, and empties every group; clientReconnected rebuilds the list later.
        retryPanel.setClosedOnError(false);
        SparkManager.getMainWindow().setVisible(true);
        SparkManager.getNativeManager().flashWindowStopOnFocus(SparkManager.getMainWindow());
        workspace.changeCardLayout(RETRY_PANEL);
        String errorMessage = Res.getString("message.disconnected.error");
        retryPanel.setDisconnectReason(errorMessage);

        removeAllUsers();
    }

    /**
     * Used by the error path: the same switch to the retry card as connectionClosed, but with the
     * given message.
     */
    private void reconnect(String message) {
        SparkManager.getMainWindow().setVisible(true);
        SparkManager.getNativeManager().flashWindowStopOnFocus(SparkManager.getMainWindow());
        workspace.changeCardLayout(RETRY_PANEL);
        retryPanel.setDisconnectReason(message);

        // Clear the contact list
        removeAllUsers();
    }

    public void clientReconnected() {
        // Goes back to the workspace card and rebuilds the groups and offline items from the
        // roster.
        workspace.changeCardLayout(Workspace.WORKSPACE_PANE);
        buildContactList();
    }

    /**
     * Only an XMPPException with a stream error reads its code; any other keeps the disconnect
     * message. "conflict" and "system-shutdown" get their own messages, and any other code is shown
     * inside the general message. The retry panel is switched on the Swing event thread.
     */
    public void connectionClosedOnError(Exception ex) {
        // See if it was a error caused by a conflict.
        String errorMessage = Res.getString("message.disconnected.error");
        if (ex != null && ex instanceof XMPPException && ((XMPPException) ex).getStreamError() != null) {
            XMPPException xmppEx = (XMPPException) ex;
            StreamError error = xmppEx.getStreamError();
            String reason = error.getCode();
            if ("conflict".equals(reason)) {
                errorMessage = Res.getString("message.disconnected.conflict.error");
            }
            else if ("system-shutdown".equals(reason)) {
                errorMessage = Res.getString("message.disconnected.shutdown");
            }
            else {
                errorMessage = Res.getString("message.general.error", reason);
            }
        }
        final String message = errorMessage;

        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                retryPanel.setClosedOnError(true);
                reconnect(message);
            }
        });


    }

    private  void removeAllUsers()
    {
        for( SpecialistGroup contactGroup : new ArrayList<SpecialistGroup>(getContactGroups()))
        {
            contactGroup.removeAllContacts();
        }
        // The offline group is not in the group list; emptied too, so the rebuild lists every specialist again.
        offlineGroup.removeAllContacts();
    }

    public void reconnectingIn(int seconds) {
        // Zero means a reconnect attempt is under way; any other count is shown as the wait in
        // seconds.
        if (seconds == 0) {
            retryPanel.setReconnectText(Res.getString("message.reconnect.attempting"));
        }
        else {
            retryPanel.setReconnectText(Res.getString("message.reconnect.wait", seconds));
        }
    }

    public void reconnectionSuccessful() {
        clientReconnected();
    }

    public void reconnectionFailed(Exception exception) {
        retryPanel.setReconnectText(Res.getString("message.reconnect.failed"));
    }
    
    public void moveToOffline(SpecialistItem contactItem) {
        moveToOffline(contactItem, false);
    }
    
    public void moveUnfiledToOffline(SpecialistItem contactItem) {
        moveToOffline(contactItem, true);
    }

    /**
     * Adds the item to the offline group, and adds an offline copy built from its alias, nickname,
     * JID and status to each displayed roster group of its entry. The alias is looked up as the
     * spid in the plugin's roster.
     */
    private void moveToOffline(SpecialistItem contactItem, boolean isUnfiledForce) {
        offlineGroup.addContactItem(contactItem);
        
        String spid = contactItem.getAlias();
		SpecialistRoster roster = ((ConsultantPlugin) PluginManager.getInstance().getPlugin(ConsultantPlugin.class)).
                getConsultantManager().getRoster();
		
		for(SpecialistRosterGroup group:roster.getEntry(spid).getGroups()){
        	SpecialistGroup contactGroup = getContactGroup(group.getName());
        	if (contactGroup != null) {
				contactGroup.addOfflineContactItem(contactItem.getAlias(),contactItem.getNickname(),contactItem.getJID(),contactItem.getStatus());
			}
        }
        
        // 如果不显示离线用户，则隐藏联系人项
        if (!localPreferences.isOfflineUsersShown()) {
            // Applied to every group, not only the ones just touched, so the new copies follow the
            // preference.
            for (SpecialistGroup group : getContactGroups()) {
                if (group != offlineGroup) {
                    group.toggleOfflineVisibility(false);
                }
            }
        }
    }

	/**
	 * Returns the map itself, so changes made by callers show up here and are lost at the next
	 * rebuild.
	 */
	public Map<String, ContactBean> getAllContacts() {
		return allContacts;
	}
	
	/*
     * 敲击键盘时的数据比较
     */
    public static final Comparator<SpecialistItem> ContactItemComparator = new Comparator<SpecialistItem>() {

        // Case-insensitive display-name order; unlike GROUP_COMPARATOR, it does not trim.
        public int compare(SpecialistItem item1, SpecialistItem item2) {
            return item1.getDisplayName().toLowerCase().compareTo(item2.getDisplayName().toLowerCase());
        }
    };
	
	/**
	 * Right-clicking empty space on a tab panel opens the same show/hide dialog as the group menu;
	 * the other panel passes an empty type.
	 */
	private void addPanelOfTabListener() {
		addTabPanelListener(productPanel, "产品");
		addTabPanelListener(domainPanel, "领域");
		addTabPanelListener(industryPanel, "行业");
		addTabPanelListener(otherPanel,"");
	}
	
	private void addTabPanelListener(final JPanel tabGroupPanel,final String panelType){
		tabGroupPanel.addMouseListener(new MouseAdapter() {
            
			@Override
            public void mousePressed(MouseEvent e) {
                checkPopup(e);
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                checkPopup(e);
            }
			// Checked on both press and release, because the popup trigger comes on press on some
			// platforms and on release on others.
			public void checkPopup(MouseEvent e) {

                if (e.isPopupTrigger()) {
                    // Consumed so that no other mouse listener on the panel handles this trigger.
                    e.consume();

                    JPopupMenu popup = new JPopupMenu();

                    JMenuItem hideGroup = new JMenuItem("显示/隐藏组");
                    hideGroup.addActionListener(new ActionListener() {
                        
                        public void actionPerformed(ActionEvent e) {
                        	new HideGroupPanel().invoke(tabGroupPanel,panelType);
                        }
                    });

                    popup.add(hideGroup);

                    popup.addSeparator();

                    popup.show(tabGroupPanel, e.getX(), e.getY());
                }
            }
		});
	}
	
	/**
	 * Gives fixed positions to eight product subgroups, matched case-insensitively on full name.
	 * The result feeds setPosition when addContactGroup(String) creates a group, and any other
	 * name gets Integer.MAX_VALUE.
	 */
	public int getGroupPosition(String groupName) {
        if ("产品::工程软件(i6P GEP)".equalsIgnoreCase(groupName)) {
            return 1;
        }
        else if ("产品::企业软件(i6)".equalsIgnoreCase(groupName)) {
            return 2;
        }
        else if ("产品::电子商务软件(UIC ishop)".equalsIgnoreCase(groupName)) {
            return 3;
        }
        else if ("产品::企业软件(A3 GE)".equalsIgnoreCase(groupName)) {
            return 4;
        }
        else if ("产品::中小企业财务软件(SE)".equalsIgnoreCase(groupName)) {
            return 5;
        }
        else if ("产品::政府理财(G6 Gsoft G3)".equalsIgnoreCase(groupName)) {
            return 6;
        }
        else if ("产品::农村经营软件(N3 N3H)".equalsIgnoreCase(groupName)) {
            return 7;
        }
        else if ("产品::工会管理软件(GH)".equalsIgnoreCase(groupName)) {
            return 8;
        }

        return Integer.MAX_VALUE;
    }

}
