/*
 * Reads ad entries from the classpath resource ads/ads.xml and sorts them into three static lists
 * by the first character of each ad's type. The private constructor runs loadAds, so the lists
 * fill when getInstance first creates the singleton. The static getters return those shared lists
 * directly, and callers see every later append.
 */
package cn.talvoria.netcall.advertisement;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.jivesoftware.spark.util.log.Log;

public class AdXML {

	private List<Advertisement> adList;
	private Advertisement advertisement;
	private ClassLoader classLoader;

	private static AdXML singleton;

	private static final Object LOCK = new Object();

	/**
	 * These lists are static and never cleared. Every loadAds call appends to them again.
	 */
	private static List<Advertisement> adMainWinList = new ArrayList<Advertisement>();
	private static List<Advertisement> adChatTopList = new ArrayList<Advertisement>();
	private static List<Advertisement> adChatBottomList = new ArrayList<Advertisement>();

	/**
	 * The instance is created and ads.xml is parsed while LOCK is held. The first caller gets the
	 * new object and later callers read the stored field.
	 */
	public static AdXML getInstance() {
		synchronized (LOCK) {
			if (null == singleton) {
				AdXML controller = new AdXML();
				singleton = controller;
				return controller;
			}
		}
		return singleton;
	}

	private AdXML() {
		loadAds();
	}

	public void loadAds() {
		URL url = this.getClass().getClassLoader().getResource("ads/ads.xml");
		try {
			InputStreamReader reader = new InputStreamReader(url.openStream());
			loadAd(reader);
			reader.close();

		} catch (IOException e) {
			Log.error("Could not load ads.xml file.");
		}

	}

	private void loadAd(InputStreamReader reader) {
		SAXReader saxReader = new SAXReader();
		saxReader.setEncoding("UTF-8");
		Document adsXML = null;
		try {
			adsXML = saxReader.read(reader);
			adsXML.setXMLEncoding("UTF-8");
		} catch (DocumentException e) {
			Log.error(e);
		}
		// A parse error has already been logged, so the method returns and adds no ads.
		if (adsXML == null) {
			return;
		}
		List ads = adsXML.selectNodes("/ads/ad");
		Iterator iterator = ads.iterator();
		while (iterator.hasNext()) {
			Element ad = (Element) iterator.next();
			// Each ad must have all seven child elements, and adId must be an int.
			// Integer.parseInt throws NumberFormatException on any other text, and nothing here
			// catches it.
			int adId = Integer.parseInt(ad.selectSingleNode("adId").getText());
			String title = ad.selectSingleNode("title").getText();
			String url = ad.selectSingleNode("url").getText();
			String subtitle = ad.selectSingleNode("subtitle").getText();
			String image = ad.selectSingleNode("image").getText();
			String type = ad.selectSingleNode("type").getText();
			String content = ad.selectSingleNode("content").getText();

			// The field is overwritten on every pass and keeps only the last ad built.
			advertisement = new Advertisement(adId, title, subtitle, content, type, url, image);

			// Only the first character counts: a type of "21" goes to the chat-top list. A type
			// starting with any other character is parsed but stored nowhere.
			switch (type.charAt(0)) {
			case '1':
				adMainWinList.add(advertisement);
				break;
			case '2':
				adChatTopList.add(advertisement);
				break;
			case '3':
				adChatBottomList.add(advertisement);
				break;
			}

		}
	}

	public static List<Advertisement> getAdMainWinList() {
		return adMainWinList;
	}

	public static List<Advertisement> getAdChatTopList() {
		return adChatTopList;
	}

	public static List<Advertisement> getAdChatBottomList() {
		return adChatBottomList;
	}

	public static void main(String args[]) {
		// Calls the constructor directly rather than getInstance, so this run loads ads.xml once
		// outside the singleton.
		AdXML adXML = new AdXML();
		for (Advertisement ad : getAdMainWinList()) {
			System.out.println(ad.getAdId());
		}

	}
}
