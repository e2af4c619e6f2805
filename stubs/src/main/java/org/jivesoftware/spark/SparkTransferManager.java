// Stand-in for the host client's file-transfer manager: the file chooser it lends to callers.
package org.jivesoftware.spark;

import java.awt.FileDialog;
import java.awt.Frame;

public class SparkTransferManager {
    public FileDialog getFileChooser(Frame parent, String title) {
        return new FileDialog(parent, title, FileDialog.LOAD);
    }
}
