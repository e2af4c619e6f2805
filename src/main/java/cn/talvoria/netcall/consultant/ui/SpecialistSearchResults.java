/*
 * Shows specialist search hits in a six-column table inside a scroll pane that fills the panel.
 * The first call to showUsersFound builds the table and scroll pane. Later calls only empty the
 * table and fill it again, and clearTable empties it without touching the layout. Each entity
 * becomes one row: online status, id, name, field and queue size, with column 5 drawn by a button
 * cell editor.
 */
package cn.talvoria.netcall.consultant.ui;

import cn.talvoria.netcall.consultant.components.ButtonCellEditor;
import cn.talvoria.netcall.consultant.components.LabelCellEditor;
import cn.talvoria.smackx.consultant.entity.SearchSpecialistEntity;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.jivesoftware.spark.component.Table;

/**
 * Displays search results associated with Specialist's search.
 */
public class SpecialistSearchResults extends JPanel {
    /**
     * Stays null until the first showUsersFound call, so clearTable must check it before use.
     */
    private UsersInfoTable resultsTable;
    /**
     * 构造器.
     */
    public SpecialistSearchResults() {
        setLayout(new BorderLayout());
    }

    /**
     * 设置需要显示的数据.
     * 
     * @param data the SearchSpecialistEntity data instances.
     */
    public void showUsersFound(List<SearchSpecialistEntity> data) {
        // Headers for the six columns; their order must match the value order built below and the
        // column indexes used for widths and editors.
        List<String> columnList = new ArrayList<String>();
        columnList.add("状态");
        columnList.add("专家号");
        columnList.add("专家姓名");
        columnList.add("分类");
        columnList.add("队列数");
        columnList.add("操作");
        // Reuses one table so that repeated searches don't stack a new scroll pane into the CENTER
        // slot.
        if (resultsTable == null) {
            resultsTable = new UsersInfoTable(columnList.toArray(new String[columnList.size()]));
            JScrollPane scrollPane = new JScrollPane(resultsTable);
            scrollPane.getViewport().setBackground(Color.white);
            add(scrollPane, BorderLayout.CENTER);
        } else {
            resultsTable.clearTable();
        }
        // The data list must not be null, since iterator() is called on it directly. An empty list
        // leaves an empty table and skips the editor and width setup below.
        for (Iterator<SearchSpecialistEntity>iterator = data.iterator(); iterator.hasNext();) {
            List<Object> modelList = new ArrayList<Object>();
            final SearchSpecialistEntity row = iterator.next();
            modelList.add(row.isOnline());
            modelList.add(row.getSpid());
            modelList.add(row.getSpTruename());
            modelList.add(row.getField());
            modelList.add(row.getSerivceQueue());
            // Column setup runs on each pass, so each row replaces the editors set by the one
            // before it. The instances from the last pass are the ones that remain.
            resultsTable.getTableModel().setColumnEditable(5, true);
            final ButtonCellEditor buttonCellEditor = new ButtonCellEditor();
            final LabelCellEditor labelCellEditor = new LabelCellEditor();
            resultsTable.getColumnModel().getColumn(0).setCellRenderer(labelCellEditor);

            // The same ButtonCellEditor instance both edits and renders column 5, which is the one
            // column marked editable.
            resultsTable.getColumnModel().getColumn(5).setCellEditor(buttonCellEditor);
            resultsTable.getColumnModel().getColumn(5).setCellRenderer(buttonCellEditor);

            // Preferred, max and min are equal for each column, so the widths are fixed:
            // 50+90+90+200+70+70 = 570 pixels in total.
            resultsTable.getColumnModel().getColumn(0).setPreferredWidth(50);
            resultsTable.getColumnModel().getColumn(0).setMaxWidth(50);
            resultsTable.getColumnModel().getColumn(0).setMinWidth(50);
            resultsTable.getColumnModel().getColumn(1).setPreferredWidth(90);
            resultsTable.getColumnModel().getColumn(1).setMaxWidth(90);
            resultsTable.getColumnModel().getColumn(1).setMinWidth(90);
            resultsTable.getColumnModel().getColumn(2).setPreferredWidth(90);
            resultsTable.getColumnModel().getColumn(2).setMaxWidth(90);
            resultsTable.getColumnModel().getColumn(2).setMinWidth(90);
            resultsTable.getColumnModel().getColumn(3).setPreferredWidth(200);
            resultsTable.getColumnModel().getColumn(3).setMaxWidth(200);
            resultsTable.getColumnModel().getColumn(3).setMinWidth(200);
            resultsTable.getColumnModel().getColumn(4).setPreferredWidth(70);
            resultsTable.getColumnModel().getColumn(4).setMaxWidth(70);
            resultsTable.getColumnModel().getColumn(4).setMinWidth(70);
            resultsTable.getColumnModel().getColumn(5).setPreferredWidth(70);
            resultsTable.getColumnModel().getColumn(5).setMaxWidth(70);
            resultsTable.getColumnModel().getColumn(5).setMinWidth(70);
            resultsTable.getTableModel().addRow(modelList.toArray());
        }
    }

    /**
     * A Spark Table with no gap between columns that allows selecting one whole row at a time.
     */
    private final class UsersInfoTable extends Table {

        UsersInfoTable(String[] headers) {
            super(headers);
            getColumnModel().setColumnMargin(0);
            setSelectionBackground(Table.SELECTION_COLOR);
            setSelectionMode(DefaultListSelectionModel.SINGLE_SELECTION);
            setRowSelectionAllowed(true);
        }
    }

    /**
     * Clears the current specialist information table.
     */
    public void clearTable() {
        // Before the first search there is no table, so the call does nothing.
        if (resultsTable != null) {
            resultsTable.clearTable();
        }
    }
}
