package cn.talvoria.netcall.muc;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;

import org.jivesoftware.spark.component.RolloverButton;
import org.jivesoftware.spark.ui.conferences.BookmarksUI;

/**
 * Panel holding the group list and the conference bookmarks.
 *
 */
public class MUCUI extends JPanel{
    private JPanel choosePanel;//选择面板
    private JButton groupButton =new RolloverButton("群");
    private JButton conferenceButton = new RolloverButton("会议");
    
    private JPanel contentPanel;//内容面板
    private ChinaGroupUI groupManagerUI;//群面板 
    private BookmarksUI bookmarksUI;//会议面板

    /**
     * Eager singleton, built when the class loads.
     */
    private static MUCUI instance = new MUCUI();
    
    private MUCUI(){
    	choosePanel = new JPanel();
    	choosePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 2, 2));
    	groupManagerUI = new ChinaGroupUI();
    	bookmarksUI = new BookmarksUI();
    	
    	this.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
    	this.setLayout(new GridBagLayout());
    	choosePanel.add(groupButton);
    	choosePanel.add(conferenceButton);
    	this.add(choosePanel,new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0,0,0,0), 0, 0));
    	// Only the group panel is added at first; the bookmarks panel joins the same cell on the
    	// first conference click.
    	this.add(groupManagerUI,new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0,0,0,0), 0, 0));
    	
    	groupButton.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				groupManagerUI.setVisible(true);
				bookmarksUI.setVisible(false);
			}
		});

    	conferenceButton.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				// Adding a component that is already a child removes it first, so repeated clicks
				// do not duplicate it. Visibility decides which of the two panels in cell 0,1
				// shows.
				MUCUI.this.add(bookmarksUI,new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0,0,0,0), 0, 0));
				groupManagerUI.setVisible(false);
				bookmarksUI.setVisible(true);
			}
		});
    }

    /**
     * Returns the singleton instance of <CODE>MUCUI</CODE>.
     * <p/>
     *
     * @return the singleton instance of <Code>MUCUI</CODE>
     */
    public static MUCUI getInstance() {
        return instance;
    }
    
    public ChinaGroupUI getChinagGroupUI(){
    	return groupManagerUI;
    }
    
}
