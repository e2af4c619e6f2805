/*
 * Builds and immediately shows a dialog for entering a new welcome message for one expert. The
 * constructor lays out a read-only expert field, a text area inside this panel, and save and
 * cancel buttons, then makes the dialog visible itself, so constructing the object is enough to
 * display it. Saving sends non-blank text through ExpertManager over Spark's current connection
 * and closes the dialog; cancelling just closes it.
 */
package cn.talvoria.netcall.ui;

import cn.talvoria.smackx.specialist.ExpertManager;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.jivesoftware.spark.SparkManager;
import org.jivesoftware.spark.component.RolloverButton;
import org.jivesoftware.spark.util.GraphicUtils;

public class ExpertBaseInfoUI extends JPanel
{

    private static final long serialVersionUID = 1L;
    
    private RolloverButton saveButton;
    
    private RolloverButton cancleButton;
    
    private JLabel expertnameLabel;
    
    private JTextField expertnameField;
    
    private JTextArea welcomeInfoArea;
    
    /**
     * Each instance creates and owns exactly one dialog at field initialization.
     */
    private JDialog dialog=new JDialog();
    
    
    public ExpertBaseInfoUI(final String expertname)
    {
        dialog.setTitle("设置欢迎辞");
        dialog.getContentPane().setLayout(new BorderLayout());
        
        this.setLayout(new BorderLayout());
        JPanel topPanel=new JPanel(new FlowLayout());
        expertnameLabel=new JLabel("专家号:");
        // Prefilled and not editable, so it only shows which expert the message will be stored
        // under.
        expertnameField=new JTextField(expertname,12);
        expertnameField.setEditable(false);
        topPanel.add(expertnameLabel);
        topPanel.add(expertnameField);
        
        JPanel centerPanel=new JPanel(new FlowLayout());
        centerPanel.setBorder(BorderFactory.createTitledBorder("新欢迎辞"));
        welcomeInfoArea=new JTextArea(8,30);
        JScrollPane welComepane=new JScrollPane(welcomeInfoArea);
        
        centerPanel.add(welComepane);
        
       JPanel bottomPanel=new JPanel();
       saveButton=new RolloverButton("保存");
       saveButton.addActionListener(new ActionListener()
       {
        
        public void actionPerformed(ActionEvent e)
        {
          String newWelcomeInfo= welcomeInfoArea.getText();
          // Blankness is tested on the trimmed text, so input of only spaces is rejected and the
          // dialog stays open.
          if(newWelcomeInfo.trim().length()==0)
              JOptionPane.showMessageDialog(dialog, "欢迎辞不能为空");
          else {
        // The untrimmed text is what gets stored, so any surrounding spaces are kept; the dialog
        // closes only after this call returns.
        ExpertManager.getInstance(SparkManager.getConnection()).setWelcomeInfo(expertname, newWelcomeInfo);
         dialog.dispose();
          }
          
        }
       });
       
       cancleButton=new RolloverButton("取消");
       cancleButton.addActionListener(new ActionListener()
       {
        
        public void actionPerformed(ActionEvent e)
        {
          dialog.dispose();
        }
       });
       
       bottomPanel.add(saveButton);
       bottomPanel.add(cancleButton);
       
       // The top and bottom panels go straight into the dialog, while the center panel sits inside
       // this panel, which is wrapped in a scroll pane.
       dialog.getContentPane().add(topPanel,BorderLayout.NORTH);
       this.add(centerPanel,BorderLayout.CENTER);
       JScrollPane pane=new JScrollPane(this);
       
       dialog.getContentPane().add(pane,BorderLayout.CENTER);
       dialog.getContentPane().add(bottomPanel,BorderLayout.SOUTH);
       dialog.setLocationRelativeTo(SparkManager.getMainWindow());
       dialog.pack();
       dialog.setResizable(true);
       // This fixed 400 by 280 size overrides the size from pack, and the centering below replaces
       // the placement relative to the main window.
       dialog.setSize(400,280);
       GraphicUtils.centerWindowOnScreen(dialog);
      
       // Showing the dialog is the last step, so it appears fully built.
       dialog.setVisible(true);
    }
  
}
