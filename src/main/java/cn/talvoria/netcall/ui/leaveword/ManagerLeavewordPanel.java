/*
 * Hosts one tab per asker's leave-word panel inside a shared tabbed pane, which sits in a
 * non-modal dialog that the constructor builds and shows. getInstance lazily creates the shared
 * pane. addContainerComponent registers each panel in a map keyed by asker JID and adds its tab.
 * closeLeavewordPanel and closeTab remove tabs and hide the dialog once none remain. Closing the
 * window asks for confirmation when more than one tab is open, then closes every leave-word panel
 * and hides the dialog rather than disposing it, so later additions can show it again.
 */
package cn.talvoria.netcall.ui.leaveword;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

import org.jivesoftware.resource.SparkRes;
import org.jivesoftware.spark.SparkManager;
import org.jivesoftware.spark.component.TitlePanel;
import org.jivesoftware.spark.component.tabbedPane.SparkTab;
import org.jivesoftware.spark.component.tabbedPane.SparkTabbedPane;
import org.jivesoftware.spark.component.tabbedPane.SparkTabbedPaneListener;
import org.jivesoftware.spark.ui.ChatRoom;
import org.jivesoftware.spark.ui.ContainerComponent;

public class ManagerLeavewordPanel extends SparkTabbedPane {
    private static final long serialVersionUID = 1L;
    
	private JOptionPane pane;
	private JDialog dlg;
	TitlePanel titlePanel;
	
	/**
	 * Keyed by asker JID, with at most one panel per asker; entries leave only through
	 * closeLeavewordPanel.
	 */
	private Map<String, LeavewordPanel> leavewordPanels = new HashMap<String,LeavewordPanel>() ;
	
	private static ManagerLeavewordPanel instance;  
	
	/**
	 * Synchronized so concurrent first calls cannot each build a pane and open a second dialog.
	 */
	public static synchronized ManagerLeavewordPanel getInstance() {  
	    if (instance == null) {  
	    	instance = new ManagerLeavewordPanel();
	    }  
	    return instance;  
	}  
    public ManagerLeavewordPanel() {
    	 setMinimumSize(new Dimension(450, 350));
    	 
    	 setCloseButtonEnabled(true);
    	 // Each tab removal, whether from the close button or from removeTabAt, calls closing() on
    	 // a ContainerComponent in that tab.
    	 addSparkTabbedPaneListener(new SparkTabbedPaneListener() {
             public void tabRemoved(SparkTab tab, Component component, int index) {
                 if (component instanceof ContainerComponent) {
                     ContainerComponent chatRoom = (ContainerComponent)component;
                     chatRoom.closing();
                 }
             }

             public void tabAdded(SparkTab tab, Component component, int index) {

             }

             public void tabSelected(SparkTab tab, Component component, int index) {
                 if (component instanceof ChatRoom) {
                     
                 }
             }

             public void allTabsRemoved() {

             }

             // Every tab may close; no tab can veto it.
             public boolean canTabClose(SparkTab tab, Component component) {
                 return true;
             }                
           });
    	 createDialog();
    }
    
    private void createDialog() {
        
    	ImageIcon icon = null;
        if (icon == null) {
            icon = SparkRes.getImageIcon("BLANK_24x24");
        }

        titlePanel = new TitlePanel("咨询者的留言", "您可以选择性的回复", icon, true);
        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new BorderLayout());
        // The tabbed pane itself fills the centre of the dialog's content panel.
        mainPanel.add(this, BorderLayout.CENTER);
        JOptionPane p = new JOptionPane();
        dlg = p.createDialog(SparkManager.getWorkspace(), "留言板");
        // Hidden only by the listener below, so answering No keeps the board open.
        dlg.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        dlg.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent windowEvent) {
				 // Confirmation is asked only for two or more tabs: with 3 open the user is asked
				 // about 3 windows, while with 1 the dialog closes straight away.
				 if (ManagerLeavewordPanel.this.getTabCount() > 1) {
    		            int ok = JOptionPane.showConfirmDialog(dlg, "是否确认关闭已打开的" + ManagerLeavewordPanel.this.getTabCount() + "个聊天窗口", "关闭窗口", JOptionPane.YES_NO_OPTION);
    		            if (ok != JOptionPane.YES_OPTION) {
    		                return;
    		            }
    		        }
    		        // Passes the live tab count, so the loop in closeAllContainerComponent reads
    		        // exactly the current tabs.
    		        closeAllContainerComponent(ManagerLeavewordPanel.this.getTabCount());

    		        dlg.setVisible(false);
			}
        	
        } );
        
        dlg.setModal(false);
        dlg.pack();
        // The size is set after pack, so the fixed 588 by 500 replaces the packed size.
        dlg.setSize(588, 500);
        dlg.setResizable(true);
        dlg.setContentPane(mainPanel);
        
        dlg.setLocationRelativeTo(SparkManager.getWorkspace());
        // The dialog is shown during construction, so the first getInstance call opens the board.
        dlg.setVisible(true);
        dlg.toFront();
        dlg.requestFocus();
    }

    public void addContainerComponent(LeavewordPanel comp) {
    	// A second panel for the same asker JID is ignored, and the existing tab stays as it is.
    	if (isHasLeavewordPanel(comp.getAskerJid())) {
    		return;
        }
    	// Shows the dialog again after it was hidden by the window close or by the last tab
    	// closing.
    	if (!dlg.isVisible()) {
            dlg.setVisible(true);
        }
    	
    	addTab(comp.getTabTitle(), comp.getTabIcon(), comp.getGUI(), "ly");
        leavewordPanels.put(comp.getAskerJid(), comp);
    }
    public boolean isHasLeavewordPanel(String askerJid) {
    	return leavewordPanels.containsKey(askerJid);
    }
    

    /**
     * Removes a tab by its component without touching the asker map, so a panel closed this way
     * stays registered.
     */
    public void closeTab(final java.awt.Component component) {
        int location = indexOfComponent(component);
        if (location == -1) {
            return;
        }
        removeTabAt(location);

        // An empty board is hidden, not disposed, so addContainerComponent can show it again.
        if (getTabCount() == 0 && dlg.isVisible()) {
            dlg.setVisible(false);
        }
    }
    /**
     * Does nothing unless the asker is registered. The dialog hides once the last tab is gone.
     */
    public void closeLeavewordPanel(LeavewordPanel leavewordPanel) {
    	if(!isHasLeavewordPanel(leavewordPanel.getAskerJid())){
    		return;
    	}
    	// Dropped first: a tab closed by its own button is gone already and comes back here.
    	leavewordPanels.remove(leavewordPanel.getAskerJid());
    	int location = indexOfComponent(leavewordPanel);
    	if (location != -1) {
            removeTabAt(location);
        }
        leavewordPanel = null;

        if (getTabCount() == 0 && dlg.isVisible()) {
            dlg.setVisible(false);
        }
    }
    
    /**
     * Returns null for an unknown asker.
     */
    public LeavewordPanel getLeavewordPanel(String askerJid){
    	if(isHasLeavewordPanel(askerJid))
    		return leavewordPanels.get(askerJid);
    	else{
    		return null;
    	}
    }
    
    /**
     * tabCount must not exceed getTabCount(), because getComponentAt rejects a larger index.
     */
    public void closeAllContainerComponent(int tabCount) {
    	final List<Component> components = new ArrayList<Component>();

        for (int i = 0; i < tabCount; i++) {
        	final Component comp = getComponentAt(i);
            if (comp instanceof ContainerComponent) {
                components.add(comp);
            }
        }

        // Components are gathered first and closed afterwards because each close removes a tab and
        // shifts later indices; closing inside the first loop would skip tabs.
        for (Component containerComponent : components) {
            if(containerComponent instanceof LeavewordPanel){
            	closeLeavewordPanel((LeavewordPanel)containerComponent);
            }
        }
    }

}
