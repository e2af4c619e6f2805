/*
 * Turns Chinese text into toneless lowercase pinyin, either the full spelling or just the first
 * letters, through pinyin4j. Any character that pinyin4j cannot convert is copied unchanged.
 */
package cn.talvoria.common;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音，其他字符原样保留。
 */
public class ChineseToPY {
	/**
	 * The format is shared by every call: lowercase, no tone marks, and ü written as "v" (so 绿
	 * gives "lv").
	 */
	private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

	static {
		FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	/**
	 * 全拼，如“张三”为“zhangsan”
	 */
	public static String cn2Spell(String chinese) {
		return spell(chinese, false);
	}

	/**
	 * 首字母，如“张三”为“zs”
	 */
	public static String cn2FirstSpell(String chinese) {
		return spell(chinese, true);
	}

	/**
	 * Null input returns null and empty input returns "". Each char is looked up on its own, so
	 * "张三A" gives "zhangsanA", or "zsA" for first letters.
	 */
	private static String spell(String chinese, boolean first) {
		if (chinese == null) return null;
		StringBuilder sb = new StringBuilder();
		for (char c : chinese.toCharArray()) {
			String[] py = null;
			try {
				// A character with several readings gets several spellings; only the first one
				// pinyin4j returns is used, and the others are dropped.
				py = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				// the format above is a valid one
			}
			// Null or an empty array means pinyin4j has no reading for the char (Latin letters,
			// digits, punctuation), so the char is kept as it is.
			if (py == null || py.length == 0) {
				sb.append(c);
			} else {
				sb.append(first ? py[0].substring(0, 1) : py[0]);
			}
		}
		return sb.toString();
	}
}
