/*
 * Dialog that searches specialists through SearchManager and shows the results in
 * SpecialistSearchResults. The type box decides the mode. 专家号 and 姓名 use the free-text field. 产品,
 * 领域 and 行业 instead use up to three chained combo boxes, each filled from the group path formed by
 * the choices before it. Changing the type or any level refills the levels after it, and the
 * search button maps the visible choices onto SearchManager's arguments for that mode.
 */
package cn.talvoria.netcall.consultant.ui;

import cn.talvoria.netcall.consultant.SearchManager;
import cn.talvoria.netcall.consultant.SearchManager.SeachType;
import cn.talvoria.smackx.consultant.entity.SearchSpecialistEntity;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.jivesoftware.spark.SparkManager;

/**
 * Searches the specialists by spid, by true name, or by a 产品/领域/行业 group path chosen level by level
 * from the list's sub-groups, and shows the results with their queue counts and 加入/退出 buttons.
 */
public class SpecialistSearchDialog extends JDialog {

    /**
     * The index in this array is the index used by DEPTHS and by the switch in search(), so the
     * three must stay in the same order.
     */
    private static final String[] TYPES = {"专家号", "姓名", "产品", "领域", "行业"};
    /** The path levels each type takes: 产品::id::product::name, 领域::id::name, 行业::id. */
    private static final int[] DEPTHS = {0, 0, 3, 2, 1};

    private final SearchManager searchManager = new SearchManager();
    private final JComboBox typeBox = new JComboBox(TYPES);
    private final JTextField wordField = new JTextField(12);
    private final JComboBox[] levelBoxes = {new JComboBox(), new JComboBox(), new JComboBox()};
    private final SpecialistSearchResults results = new SpecialistSearchResults();

    public SpecialistSearchDialog() {
        super(SparkManager.getMainWindow(), "搜索专家");
        JPanel top = new JPanel(new FlowLayout(FlowLayout.LEFT));
        top.add(typeBox);
        top.add(wordField);
        for (int i = 0; i < levelBoxes.length; i++) {
            top.add(levelBoxes[i]);
            // Choosing in level i refills only levels i+1 and deeper; the choices made before it
            // are kept.
            final int next = i + 1;
            levelBoxes[i].addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    fillLevels(next);
                }
            });
        }
        JButton searchButton = new JButton("搜索");
        top.add(searchButton);
        typeBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                fillLevels(0);
            }
        });
        searchButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                search();
            }
        });
        getContentPane().add(top, BorderLayout.NORTH);
        getContentPane().add(results, BorderLayout.CENTER);
        // Fills the levels for the type selected first, 专家号, which hides them all.
        fillLevels(0);
        setSize(640, 400);
        setLocationRelativeTo(SparkManager.getMainWindow());
    }

    /**
     * Refills the level choices from the given level on. The first level must be chosen; a deeper one
     * may stay blank, and is hidden when its group has no sub-groups.
     */
    private void fillLevels(int from) {
        int type = typeBox.getSelectedIndex();
        // The text field is only shown for the two types without levels.
        wordField.setVisible(DEPTHS[type] == 0);
        for (int i = from; i < levelBoxes.length; i++) {
            Vector<String> items = new Vector<String>();
            String path = TYPES[type];
            // The path starts with the type name and adds each earlier choice. For 产品 with "A"
            // then "B" chosen, level 1 asks for "产品::A" and level 2 for "产品::A::B". A blank or
            // hidden earlier level makes the path null, and every level after it stays empty.
            for (int j = 0; j < i && path != null; j++) {
                String word = getLevel(j);
                path = word == null ? null : path + "::" + word;
            }
            // Levels at or beyond the type's depth are never fetched, so 行业 (depth 1) only ever
            // shows level 0.
            if (i < DEPTHS[type] && path != null) {
                items.addAll(searchManager.getItems(path));
            }
            // Visibility is decided before the blank entry is added, so a level shows only when it
            // got real sub-groups.
            boolean show = !items.isEmpty();
            // Levels below the first get a blank first entry so they can stay unchosen. Level 0
            // has none, so its first group is selected as soon as it is filled.
            if (i > 0) {
                items.add(0, "");
            }
            // A new model replaces the choices whole, so the old selection is lost.
            levelBoxes[i].setModel(new DefaultComboBoxModel(items));
            levelBoxes[i].setVisible(show);
        }
        validate();
    }

    private String getLevel(int level) {
        Object word = levelBoxes[level].getSelectedItem();
        // A hidden, empty or blank level counts as not chosen, and null is returned for it.
        return levelBoxes[level].isVisible() && word != null && !"".equals(word) ? (String) word : null;
    }

    private void search() {
        String word = wordField.getText().trim();
        List<SearchSpecialistEntity> found;
        switch (typeBox.getSelectedIndex()) {
            case 0:
                found = searchManager.searchSpecialistEntity(SeachType.detail, word, null, null);
                break;
            case 1:
                found = searchManager.searchSpecialistEntity(SeachType.detail, null, word, null);
                break;
            case 2:
                // For 产品 the levels are passed as id, then name (level 2), then product (level 1).
                // This is not the order they appear on screen.
                found = searchManager.searchSpecialistEntity(SeachType.product, getLevel(0), getLevel(2), getLevel(1));
                break;
            case 3:
                found = searchManager.searchSpecialistEntity(SeachType.field, getLevel(0), getLevel(1), null);
                break;
            default:
                found = searchManager.searchSpecialistEntity(SeachType.trade, getLevel(0), null, null);
                break;
        }
        // The results are replaced with each search and then laid out again.
        results.showUsersFound(found);
        results.revalidate();
    }
}
