/*
 * Opens a URL in an embedded browser shown in a fixed-size, non-resizable dialog owned by the main
 * window. getInstance hands out one shared instance, and showDialog picks the IE engine through
 * JDIC's BrowserEngineManager, loads the URL and builds a VoteDialog, which shows itself from its
 * constructor.
 */
package org.jivesoftware;

import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JDialog;
import javax.swing.JFrame;

import org.jdesktop.jdic.browser.BrowserEngineManager;
import org.jdesktop.jdic.browser.IBrowserEngine;
import org.jdesktop.jdic.browser.WebBrowser;

public class VoteWebBrowser {
	private static VoteWebBrowser singleton ;
	
	public static VoteWebBrowser getInstance(){
		// The shared instance is created on the first call and reused afterwards.
		if(singleton == null){
			singleton = new VoteWebBrowser();
			return singleton;
		}else{
			return singleton;
		}
	}
	
	public void showDialog(String url){
		 BrowserEngineManager bem = BrowserEngineManager.instance();
		 bem.setActiveEngine(BrowserEngineManager.IE);
		 IBrowserEngine be = bem.getActiveEngine();
		 WebBrowser browser = (WebBrowser)be.getWebBrowser();
		 try {
			browser.setURL(new URL(url));
			new VoteDialog(MainWindow.getInstance(), browser);
			
		} catch (MalformedURLException e1) {
			// A malformed URL prints the stack trace and no dialog appears.
			e1.printStackTrace();
		}
	}
	
	public class VoteDialog extends JDialog{
		public VoteDialog(JFrame owner,WebBrowser webbrowser){
			super(owner);
			this.setTitle("投票服务");
			this.getContentPane().add(webbrowser);
			this.setSize(682, 536);
			this.setResizable(false);			
			// Passing null centers the dialog on the screen rather than on its owner.
			this.setLocationRelativeTo(null);
			// The dialog is not modal, so the constructor returns as soon as it is shown.
			this.setVisible(true);
			this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		}
	}
	
	

}
