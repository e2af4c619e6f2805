/*
 * Digests a file's contents with any MessageDigest algorithm the caller names and returns the
 * result as lowercase hex.
 */
package cn.talvoria.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {

	/**
	 * 文件内容的摘要, 小写十六进制(与文件库返回的md5同一形式)
	 */
	public static String calcMDFive(File file, String algorithm)
			throws NoSuchAlgorithmException, IOException {
		MessageDigest digest = MessageDigest.getInstance(algorithm);
		InputStream in = new FileInputStream(file);
		try {
			byte[] buffer = new byte[8192];
			int n;
			// The file is streamed in 8 KB chunks, so a large file is never held in memory whole.
			// The stream is closed even when a read fails.
			while ((n = in.read(buffer)) > 0) {
				digest.update(buffer, 0, n);
			}
		} finally {
			in.close();
		}
		StringBuilder hex = new StringBuilder();
		for (byte b : digest.digest()) {
			// Masking with 0xff stops negative bytes from sign-extending, so byte -1 becomes "ff"
			// and not "ffffffff".
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}
}
