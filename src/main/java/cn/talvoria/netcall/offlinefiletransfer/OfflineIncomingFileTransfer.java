package cn.talvoria.netcall.offlinefiletransfer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import org.jivesoftware.spark.SparkManager;

/**
 * Fetches an accepted offline file from the proxy: it sends the file's dataString on a line and
 * reads the file until the proxy closes.
 */
public class OfflineIncomingFileTransfer {

	private OfflineFileTransferRequest request;

	public OfflineIncomingFileTransfer(OfflineFileTransferRequest request) {
		this.request = request;
	}

	/**
	 * Downloads into the user's downloads folder and returns the file.
	 */
	public File receiveFile() throws IOException {
		File dir = new File(SparkManager.getUserDirectory(), "downloads");
		dir.mkdirs();
		File file = new File(dir, new File(request.getFileName()).getName());
		Socket socket = new Socket(request.getProxyIP(), Integer.parseInt(request.getProxyPort()));
		try {
			socket.getOutputStream().write((request.getDataString() + "\n").getBytes("UTF-8"));
			socket.getOutputStream().flush();
			InputStream in = socket.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buf = new byte[8192];
				for (int n = in.read(buf); n >= 0; n = in.read(buf)) {
					out.write(buf, 0, n);
				}
			} finally {
				out.close();
			}
		} finally {
			socket.close();
		}
		if (file.length() != request.getFileSize()) {
			file.delete();
			throw new IOException("Incomplete offline file " + file);
		}
		return file;
	}
}
