// Stand-in for the host client's table: a JTable over a model whose columns are read-only unless set editable.
package org.jivesoftware.spark.component;

import java.awt.Color;
import java.awt.Component;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;

public class Table extends JTable {
    public static final Color SELECTION_COLOR = new Color(166, 202, 240);

    private final EditableTableModel tableModel;

    public Table(String[] headers) {
        tableModel = new EditableTableModel(headers);
        setModel(tableModel);
    }

    /** A cell holding a JLabel shows the label itself (its icon). */
    public TableCellRenderer getCellRenderer(int row, int column) {
        if (getValueAt(row, column) instanceof JLabel) {
            return new TableCellRenderer() {
                public Component getTableCellRendererComponent(JTable table, Object value, boolean selected, boolean focus, int r, int c) {
                    return (JLabel) value;
                }
            };
        }
        return super.getCellRenderer(row, column);
    }

    public EditableTableModel getTableModel() {
        return tableModel;
    }

    public void clearTable() {
        tableModel.setRowCount(0);
    }

    public static class EditableTableModel extends DefaultTableModel {
        private final Set<Integer> editableColumns = new HashSet<Integer>();

        EditableTableModel(String[] headers) {
            super(headers, 0);
        }

        public void setColumnEditable(int column, boolean editable) {
            if (editable) {
                editableColumns.add(column);
            } else {
                editableColumns.remove(column);
            }
        }

        public boolean isCellEditable(int row, int column) {
            return editableColumns.contains(column);
        }
    }
}
