/*
 * String helpers: a null-or-empty test, and a reversible XOR encoding written as hex.
 */
package cn.talvoria.common;

import java.nio.charset.StandardCharsets;

public class StringUtil {

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/**
	 * 用key加密字符串（如登录链接中的密码）：UTF-8字节与key异或后写成十六进制，
	 * 结果可直接放在netcall.cc://链接中。
	 */
	public static String EncodeStringNG(String s, int key) {
		if (s == null) return null;
		StringBuilder sb = new StringBuilder();
		for (byte b : s.getBytes(StandardCharsets.UTF_8)) {
			// Each UTF-8 byte is XORed with the key and kept to 8 bits, so only the key's low byte
			// matters. 'A' (0x41) with key 1 gives "40", and every byte gives exactly two hex
			// digits.
			sb.append(String.format("%02x", (b ^ key) & 0xff));
		}
		return sb.toString();
	}

	/**
	 * EncodeStringNG的逆运算。
	 */
	public static String decodeStringNG(String s, int key) {
		if (s == null) return null;
		// Each pair of hex digits is read back and XORed with the same key. With an odd length,
		// the last char is ignored because the length is halved with truncation.
		byte[] bytes = new byte[s.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) (Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16) ^ key);
		}
		return new String(bytes, StandardCharsets.UTF_8);
	}
}
