/*
 * Holds a vertical list of file item panels and tracks them in a set alongside the Swing children,
 * so equal items are ignored and items can be looked up by content hash. New items go to the top,
 * and every second item by count is tinted with the list selection colour. Removing and clearing
 * keep the set and the children in step.
 */
package cn.talvoria.netcall.muc.groupfile.ui;

import cn.talvoria.netcall.muc.groupfile.ui.impl.UploadGroupFileItem;

import java.awt.Color;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.swing.JPanel;
import javax.swing.UIManager;

import org.jivesoftware.spark.component.VerticalFlowLayout;

public class GroupFileItemContainer extends JPanel
{
    private static final long serialVersionUID = 1L;

    private Set<GroupFileBaseItemPanel> fileItems;

    public GroupFileItemContainer()
    {
        this.setLayout(new VerticalFlowLayout(VerticalFlowLayout.TOP, 0, 0, true, false));
        this.fileItems = new HashSet<GroupFileBaseItemPanel>();
    }

    public void addFileItem(GroupFileBaseItemPanel item)
    {
        // Nothing happens when the set already holds an equal item, so a panel is never inserted
        // twice.
        if (this.fileItems.add(item))
        {
            int size = this.fileItems.size();
            // The count includes the new item, so the 2nd, 4th, 6th and later even-numbered items
            // get the tint.
            if (size % 2 == 0)
            {
                item.setForeground((Color) UIManager.get("List.selectionBackground"));
                item.setBackground((Color) UIManager.get("List.selectionBackground"));
            }
            // Inserting at index 0 puts the newest item first.
            this.add(item, 0);
            this.revalidate();
            this.repaint();
        }
    }

    public void removeFileItem(GroupFileBaseItemPanel item)
    {
        if (this.fileItems.contains(item))
        {
            this.fileItems.remove(item);
            this.remove(item);
            this.validate();
            this.repaint();
        }
    }

    public boolean isExistFile(String md5)
    {
        // A null or empty hash counts as already present, which makes callers refuse the file.
        if (md5 == null || "".equals(md5))
            return true;
        boolean found = false;
        for (GroupFileBaseItemPanel item : this.fileItems)
        {
            // Only upload items carry a hash, so items of other kinds never match.
            if (item instanceof UploadGroupFileItem)
            {
                UploadGroupFileItem fileitem = (UploadGroupFileItem) item;
                String itemMD5 = fileitem.getFileMd5();
                if (md5.equals(itemMD5))
                {
                    found = true;
                    break;
                }
            }
        }

        return found;
    }

    public void removeAllItem()
    {
        // Removal goes through the iterator so the set can shrink while it is walked.
        Iterator<GroupFileBaseItemPanel> iters = fileItems.iterator();
        while (iters.hasNext())
        {
            GroupFileBaseItemPanel item = iters.next();
            iters.remove();
            this.remove(item);
        }
        this.revalidate();
        this.repaint();
    }
}
