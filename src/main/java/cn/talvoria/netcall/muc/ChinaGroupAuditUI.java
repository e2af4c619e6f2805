/*
 * Lists room-upgrade requests that are not yet audited and opens a ChinaGroupAuditPanel for the
 * chosen one. invoke starts a SwingWorker that asks RoomUpgradeManager for the pending requests,
 * then shows the modal dialog. When the worker finishes, each request is stored in upgradeInfos
 * under its room name and added as a table row. Selecting a row enables the audit button; that
 * button or a double-click passes the request, the table and the row index to the panel, which
 * removes the row once a decision is sent.
 */
package cn.talvoria.netcall.muc;

import cn.talvoria.smackx.roomupgrade.RoomUpgrade;
import cn.talvoria.smackx.roomupgrade.RoomUpgradeManager;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.spark.SparkManager;
import org.jivesoftware.spark.component.Table;
import org.jivesoftware.spark.util.SwingWorker;

public class ChinaGroupAuditUI extends JPanel {
    private static final long serialVersionUID = 1L;
    private UpgradeRoomList applyRoomList;
    /**
     * Requests keyed by room name, which is read back from column 0 of the selected row; two
     * pending requests for the same room name share one entry, whichever was put last.
     */
    private Map<String,RoomUpgrade> upgradeInfos = new HashMap<String,RoomUpgrade>();
    private JButton auditButton;
    private JButton closeButton;
    private JDialog dlg;
    public ChinaGroupAuditUI(){
    	this.setLayout(new BorderLayout());
    	applyRoomList = new UpgradeRoomList();
    	JScrollPane applyRoomPane = new JScrollPane(applyRoomList);
    	auditButton = new JButton("审核");
    	// Starts disabled; the selection listener enables it only while a row is selected.
    	auditButton.setEnabled(false);
    	auditButton.addActionListener(new AditButtonListener());
    	closeButton = new JButton("关闭");
    	closeButton.addActionListener(new ColseButtonListener());
    	JPanel bottomPanel = new JPanel();
    	bottomPanel.add(auditButton);
    	bottomPanel.add(closeButton);
    	addTabListener();
    	add(applyRoomPane,BorderLayout.CENTER);
    	add(bottomPanel,BorderLayout.SOUTH);
    }
    private void addTabListener(){
    	applyRoomList.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
					
					@Override
					public void valueChanged(ListSelectionEvent e) {
						int selectRow = applyRoomList.getSelectedRow();
						if(-1 != selectRow){
							auditButton.setEnabled(true);
						}else{
							auditButton.setEnabled(false);
						}
					}
				});
    }
    class AditButtonListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			int selectedRow = applyRoomList.getSelectedRow();
			if(-1 != selectedRow){
				String roomName = (String) applyRoomList.getValueAt(selectedRow, 0);
				RoomUpgrade roomUpgrade = upgradeInfos.get(roomName);
				ChinaGroupAuditPanel chinaGroupAuditPanel = new ChinaGroupAuditPanel();
				chinaGroupAuditPanel.invoke(roomUpgrade, applyRoomList, selectedRow);
			}else{
				int rowCount = applyRoomList.getRowCount();
				if(rowCount>0){
					JOptionPane.showMessageDialog(SparkManager.getMainWindow(), "请选择一行数据", "提示", JOptionPane.INFORMATION_MESSAGE);
				}else{
					auditButton.setEnabled(false);
				}
			}
			
		}
	}
    class ColseButtonListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			// dlg is created by invoke, so this listener relies on invoke having run.
			dlg.dispose();
		}
	}
    public void invoke(){
    		// construct runs the query and finished fills the table; if the query throws
    		// XMPPException, applyRooms stays null and no rows are added.
    		SwingWorker worker = new SwingWorker(){
    			Collection<RoomUpgrade> applyRooms;
				@Override  
                public Object construct() {   
					try {
						RoomUpgradeManager roomUpgradeManager = RoomUpgradeManager.getInstance(SparkManager.getConnection());
						applyRooms = roomUpgradeManager.getRoomUpgradeNotAudit();
					} catch (XMPPException e) {
						e.printStackTrace();
					}   
                    return applyRooms;   
                } 
				@Override
                public void finished(){
					// nothing to show if the request failed
					if(applyRooms == null){
						return;
					}
					for(RoomUpgrade applyRoom:applyRooms){
						String roomName = applyRoom.getRoomName();
						String applicant = applyRoom.getApplicant();
						String curCount = String.valueOf(applyRoom.getCurrentCount());
						String applyCount = String.valueOf(applyRoom.getApplyCount());
						upgradeInfos.put(roomName, applyRoom);
						addApplyRoomToTable(roomName,applicant,curCount,applyCount);
					}
				}
			};
			// The worker starts before the dialog is shown because setVisible on a modal dialog
			// blocks until the dialog is closed.
			worker.start();
			JOptionPane optionPane = new JOptionPane();
			dlg = optionPane.createDialog(SparkManager.getMainWindow(), "群升级审批");
			dlg.setModal(true);
			dlg.pack();
			dlg.setSize(400, 360);
			dlg.setResizable(true);
			dlg.setContentPane(this);
			dlg.setLocationRelativeTo(SparkManager.getMainWindow());
			dlg.setVisible(true);
			dlg.toFront();
			dlg.requestFocus();
    	}
    private void addApplyRoomToTable(String roomName, String applicant, String curCount, String applyCount) {
		Object[] insertRoom = {roomName,applicant,curCount,applyCount};
		applyRoomList.getTableModel().addRow(insertRoom);
	}
	public class UpgradeRoomList extends Table
    {

		private static final long serialVersionUID = 1L;

		public UpgradeRoomList()
        {
            // Column order must match addApplyRoomToTable's array order; the room name at index 0
            // is the key into upgradeInfos.
            super(new String[] {
                "申请群名称", "申请人", "现有人数", "申请人数"
            });
            getColumnModel().setColumnMargin(0);
            setSelectionBackground(Table.SELECTION_COLOR);
            // Only one row can be selected, which
            // matches the single row index passed to the audit panel.
            setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            setRowSelectionAllowed(true);
            addMouseListener(new MouseAdapter() {
           	 
            	@Override
                public void mouseClicked(MouseEvent e) {
                    
                    // A double-click opens the same audit panel as the audit button, but with no
                    // selection it simply returns.
                    if (e.getClickCount() == 2) {
                    	int selectedRow = applyRoomList.getSelectedRow();
                    	if (-1 == selectedRow) {
                    		return;
                    	}
        				String roomName = (String) applyRoomList.getValueAt(selectedRow, 0);
        				RoomUpgrade roomUpgrade = upgradeInfos.get(roomName);
        				ChinaGroupAuditPanel chinaGroupAuditPanel = new ChinaGroupAuditPanel();
        				chinaGroupAuditPanel.invoke(roomUpgrade, UpgradeRoomList.this, selectedRow);
                    }

                }
            	@Override
                public void mouseReleased(MouseEvent e) {
                    checkPopup(e);
                }
            	@Override
                public void mousePressed(MouseEvent e) {
                    checkPopup(e);
                }

            });
        }

        private void checkPopup(MouseEvent e)
        {
        }
    }
}
