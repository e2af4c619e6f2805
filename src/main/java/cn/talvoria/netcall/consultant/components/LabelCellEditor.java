/*
 * Renders a Boolean cell as a status icon, a green ball with an online tooltip for true and a
 * clear ball with an offline tooltip for false. Each call builds a new JLabel and keeps the last
 * one, so getCellEditorValue returns that label's tooltip.
 */
package cn.talvoria.netcall.consultant.components;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import org.jivesoftware.resource.SparkRes;

public class LabelCellEditor implements TableCellRenderer {
	
	private String online = "在线";
	private String offline = "离线";
	
	public LabelCellEditor() {
		
	}

	JLabel label;

	public Object getCellEditorValue() {
		return label.getToolTipText();
	}

	@Override
	public Component getTableCellRendererComponent(JTable table,Object value, boolean isSelected,boolean hasFocus, int row, int column) {
		JLabel label;
		// The cell value must be a non-null Boolean; unboxing null here throws.
		if((Boolean)value){
			label = new JLabel(SparkRes.getImageIcon("GREEN_BALL"));
			label.setToolTipText(online);
		}else{
			label = new JLabel(SparkRes.getImageIcon("CLEAR_BALL_ICON"));
			label.setToolTipText(offline);
		}
		
		label.setOpaque(true);
		this.label = label;
		return label;
	}
}
