package cn.talvoria.netcall.ui.questionRecord;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JPanel;

import org.jivesoftware.spark.component.VerticalFlowLayout;

/**
 * The attachments of a question record, one row each, keyed by file name.
 */
public class AttachmentContainer extends JPanel {
	private static final long serialVersionUID = 1L;
	private final Map<String, File> attachFiles = new LinkedHashMap<String, File>();

	public AttachmentContainer() {
		setLayout(new VerticalFlowLayout(0, 0, 0, true, false));
	}

	public Map<String, File> getAttachFiles() {
		return attachFiles;
	}

	/**
	 * Shows the row and starts its upload.
	 */
	public void addComponent(AttachmentDisplayPanel panel, File file) {
		attachFiles.put(file.getName(), file);
		add(panel);
		revalidate();
		repaint();
		panel.upload();
	}
}
