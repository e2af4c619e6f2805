/*
 * Supplies one JButton per table row that serves as both editor and renderer for a join/leave
 * column, so the button that is painted is also the one clicked. Each button's first label comes
 * from SpecialistQueueManager's record of whether the specialist id in column 1 of that row is
 * queued. A click sends a join or exit request through ConsultantManager, updates that local
 * record, shows a dialog and flips the label. The label text is itself the state: the listener
 * picks join or exit by comparing it with the two label fields.
 */
package cn.talvoria.netcall.consultant.components;

import cn.talvoria.netcall.consultant.SpecialistQueueManager;
import cn.talvoria.netcall.consultant.ui.MessageCenterPanel;
import cn.talvoria.smackx.consultant.ConsultantManager;
import cn.talvoria.smackx.consultant.SpidJIDMap;
import cn.talvoria.smackx.consultant.packet.SpecialistNotifyPacket;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import org.jivesoftware.spark.SparkManager;

public class ButtonCellEditor extends AbstractCellEditor implements TableCellEditor, TableCellRenderer{

	/**
	 * Button labels. The click handler compares the button's current text with these strings, so
	 * they decide both what is shown and which branch runs.
	 */
	private String join = "加入";
	private String exit = "退出";
	
	/**
	 * Buttons keyed by view row index, shared by the editor and renderer paths. A row gets its
	 * button on the first of either call and keeps it for the life of this object.
	 */
	private Map<Integer,JButton> buttons = new HashMap<Integer, JButton>();
	
	@Override
	//按钮列不保存编辑结果，返回空串
	public Object getCellEditorValue() {
		return "";
	}

	/**
	 * Column 1 of the row must hold a String specialist id, since it is cast and passed to the
	 * queue calls.
	 */
	@Override
	public Component getTableCellEditorComponent(final JTable table,Object value, boolean isSelected, final int row, final int column) {
		
		// A cached button is returned as it is, so after creation its label is not re-read from
		// SpecialistQueueManager; only the click handlers change it.
		if(buttons.containsKey(row)){
			return buttons.get(row);
		}else{
			
			final JButton button ;
			// The label starts as exit if the id is already recorded as joined, and as join
			// otherwise.
			if(SpecialistQueueManager.getInstance().isJoinQueue((String)table.getValueAt(row,1))){
				button = new JButton(exit); 
			}else{
				button = new JButton(join);
			}
			
			buttons.put(row, button);
			button.setOpaque(true);
			
			// The listener captures row and table and reads the id again at click time, so it uses
			// whatever column 1 holds for that row index then.
			button.addActionListener(new ActionListener(){
	
				@Override
				public void actionPerformed(ActionEvent e) {
					if(table != null){
						if(join.equals(button.getText())){
							// A status of "yes" means success. Otherwise the result code chooses
							// the message: busy, repeat and sameone each have their own text, and
							// any other code gets the generic one.
							SpecialistNotifyPacket result = ConsultantManager.getInstance(
									SparkManager.getConnection())
									.joinSpecialistQueue((String)table.getValueAt(row,1));
							SparkManager.getMainWindow().requestFocus();
							if(result.getStatus().equals("yes")){
								// The join is recorded locally only after the server accepts it,
								// so buttons created later start as exit for this id.
								SpecialistQueueManager.getInstance().putWhenJoin((String)table.getValueAt(row,1));
								
								JOptionPane.showMessageDialog(null, "加入成功");
								button.setText(exit);
							}else{
								if (result.getResult().equals("busy")){
									JOptionPane.showMessageDialog(null, "专家正忙，队列已满");
								}else if (result.getResult().equals("repeat")){
									JOptionPane.showMessageDialog(null, "重复加入队列");
								}else if (result.getResult().equals("sameone")){
									JOptionPane.showMessageDialog(null, "不能加入自己队列");
								}else {
									JOptionPane.showMessageDialog(null, "无法加入队列");
								}
								button.setText(join);
							}
						}else if(exit.equals(button.getText())){
							String spid = (String)table.getValueAt(row,1);
							// Leaving removes the join message item for this specialist, or leaves
							// the queue when there is none yet. The button returns to join.
							if(MessageCenterPanel.getInstance().isHasSpecialistMessage(spid)){
								MessageCenterPanel.getInstance().removeJoinMessageItem(
												spid,SpidJIDMap.getJID(spid));
								SparkManager.getMainWindow().requestFocus();
								button.setText(join);
							}else{
								// Not one's turn yet: leave the queue at the server and here.
								SpecialistNotifyPacket reply = ConsultantManager.getInstance(SparkManager.getConnection())
										.exitSpecialistQueue(spid, "");
								// The local record is removed whatever the reply says. A null or
								// non-"yes" reply shows the not-in-queue message, and the label
								// still returns to join.
								SpecialistQueueManager.getInstance().removeWhenLeave(spid);
								if (reply == null || !"yes".equals(reply.getStatus())) {
									JOptionPane.showMessageDialog(null, "不在当前专家队列中");
								}
								button.setText(join);
							}
						}
					}
					
				}
	       	});
			return button;
		}
		
	}

	/**
	 * Mirrors the editor path step by step and uses the same map, so whichever of the two methods
	 * runs first for a row creates the button and its listener, and the other returns that button.
	 */
	@Override
	public Component getTableCellRendererComponent(final JTable table,Object value, boolean isSelected, boolean hasFocus, final int row, int column) {
		
		if(buttons.containsKey(row)){
			return buttons.get(row);
		}else{
			
			final JButton button ;
			if(SpecialistQueueManager.getInstance().isJoinQueue((String)table.getValueAt(row,1))){
				button = new JButton(exit); 
			}else{
				button = new JButton(join);
			}
			
			buttons.put(row, button);
			button.setOpaque(true);
			
			button.addActionListener(new ActionListener(){
	
				@Override
				public void actionPerformed(ActionEvent e) {
					if(table != null){
						if(join.equals(button.getText())){
							SpecialistNotifyPacket result = ConsultantManager.getInstance(
									SparkManager.getConnection())
									.joinSpecialistQueue((String)table.getValueAt(row,1));
							SparkManager.getMainWindow().requestFocus();
							if(result.getStatus().equals("yes")){
								SpecialistQueueManager.getInstance().putWhenJoin((String)table.getValueAt(row,1));
								
								JOptionPane.showMessageDialog(null, "加入成功");
								button.setText(exit);
							}else{
								if (result.getResult().equals("busy")){
									JOptionPane.showMessageDialog(null, "专家正忙，队列已满");
								}else if (result.getResult().equals("repeat")){
									JOptionPane.showMessageDialog(null, "重复加入队列");
								}else if (result.getResult().equals("sameone")){
									JOptionPane.showMessageDialog(null, "不能加入自己队列");
								}else {
									JOptionPane.showMessageDialog(null, "无法加入队列");
								}
								button.setText(join);
							}
						}else if(exit.equals(button.getText())){
							String spid = (String)table.getValueAt(row,1);
							if(MessageCenterPanel.getInstance().isHasSpecialistMessage(spid)){
								MessageCenterPanel.getInstance().removeJoinMessageItem(
										spid,SpidJIDMap.getJID(spid));
								SparkManager.getMainWindow().requestFocus();
								button.setText(join);
							}else{
								// Not one's turn yet: leave the queue at the server and here.
								SpecialistNotifyPacket reply = ConsultantManager.getInstance(SparkManager.getConnection())
										.exitSpecialistQueue(spid, "");
								SpecialistQueueManager.getInstance().removeWhenLeave(spid);
								if (reply == null || !"yes".equals(reply.getStatus())) {
									JOptionPane.showMessageDialog(null, "不在当前专家队列中");
								}
								button.setText(join);
							}
						}
					}
					
				}
	       	});
			return button;
		}
	}

}
