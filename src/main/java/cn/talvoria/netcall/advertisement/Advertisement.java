/*
 * Holds one advertisement record with its id, texts, type code, link and image. Only the id can be
 * read back from it.
 */
package cn.talvoria.netcall.advertisement;

/**
 * 一条广告，来自ads/ads.xml。type的首字符：1 主窗口，2 聊天窗口顶部，3 聊天窗口底部。
 */
public class Advertisement {
	/**
	 * The constructor stores every value as given, without any check.
	 */
	private int adId;
	private String title;
	private String subtitle;
	private String content;
	private String type;
	private String url;
	private String image;

	public Advertisement(int adId, String title, String subtitle, String content, String type, String url, String image) {
		this.adId = adId;
		this.title = title;
		this.subtitle = subtitle;
		this.content = content;
		this.type = type;
		this.url = url;
		this.image = image;
	}

	public int getAdId() {
		return adId;
	}
}
