/*
 * Serves contact data for search and recent-chat views as a lazily created singleton. Contact
 * lookups reread Spark's contact list and store it in cMap on every call. The pinyin search index
 * is cached in contactPYMap and rebuilt when its size no longer matches the contact count. Recent
 * contacts come from the file names in the user's transcripts folder, newest first.
 */
package cn.talvoria.netcall.base;

import cn.talvoria.common.ChineseToPY;
import cn.talvoria.netcall.search.contact.ContactSearchBean;
import cn.talvoria.netcall.search.contact.ContactSearchManager;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.spark.SparkManager;

public class ContactManager {
	private static ContactManager singleton;

	private static final Object LOCK = new Object();

	private ContactSearchManager contactSearchManager;

	/**
	 * Static, so the folder is resolved from the user directory once, when the class loads.
	 */
	private static File transcriptDir = new File(SparkManager.getUserDirectory(), "transcripts");

	private Map<String, ContactSearchBean> contactPYMap = new HashMap<String, ContactSearchBean>();

	private Map<String, ContactBean> cMap;

	private ContactManager() {

	}

	public static ContactManager getInstance() {
		synchronized (LOCK) {
			if (null == singleton) {
				singleton = new ContactManager();
				return singleton;
			}
		}
		return singleton;
	}

	public ContactSearchManager getContactSearchManager() {
		// Delegates to ContactSearchManager's own singleton instead of the contactSearchManager
		// field.
		return ContactSearchManager.getInstance();
	}

	public Map<String, ContactBean> getAllContacts() {
		return SparkManager.getContactList().getAllContacts();
	}

	/**
	 * True only when jid is an exact key in the current contact map.
	 */
	public boolean isLocalContact(String jid) {
		cMap = this.getAllContacts();
		if (null != cMap.get(jid)) {
			return true;
		}
		return false;
	}

	/**
	 * Builds pinyin full and initial spellings of name and nickname for search, keyed by JID.
	 * The map is cleared first, so removed contacts leave it.
	 */
	public Map<String, ContactSearchBean> loadAllContactsPY() {
		cMap = this.getAllContacts();
		contactPYMap.clear();

		for (ContactBean contact : cMap.values()) {
			String namePY = ChineseToPY.cn2Spell(contact.getName());
			String namePYF = ChineseToPY.cn2FirstSpell(contact.getName());
			String nickNamePY = ChineseToPY.cn2Spell(contact.getNickName());
			String nickNamePYF = ChineseToPY.cn2FirstSpell(contact.getNickName());
			ContactSearchBean csb = new ContactSearchBean(contact, namePY, namePYF, nickNamePY, nickNamePYF);
			contactPYMap.put(contact.getJID(), csb);
		}

		return contactPYMap;
	}

	/**
	 * The index is rebuilt only when the counts differ. If one contact is removed and another
	 * added, the count is unchanged and the cached map is returned as it is. On the first call
	 * contactPYMap is empty, so any contacts trigger a build.
	 */
	public Map<String, ContactSearchBean> getAllContactsPY() {
		cMap = this.getAllContacts();

		if (cMap.size() != contactPYMap.size()) {
			loadAllContactsPY();
		}

		return contactPYMap;
	}

	/**
	 * Returns at most 100 JIDs, or an empty list if the folder does not exist. Names containing
	 * "_current" and the file conversations.xml are skipped.
	 */
	public List<String> getRecentContacts() {
		if (!transcriptDir.exists()) {
			return Collections.emptyList();
		}

		File[] transcriptFiles = transcriptDir.listFiles(new FilenameFilter() {
			public boolean accept(File dir, String name) {
				return !name.contains("_current") && !name.equals("conversations.xml");
			}

		});

		List<File> files = Arrays.asList(transcriptFiles);

		Collections.sort(files, modifyTimeComparator);

		int size = files.size();

		List<String> jidList = new ArrayList<String>();

		for (int i = 0; i < size; i++) {
			File file = files.get(i);
			String fileName = file.getName();
			int dot = fileName.lastIndexOf('.');
			String jid = dot > 0 ? fileName.substring(0, dot) : fileName;
			jidList.add(jid);
			if (jidList.size() == 100)
				break;
		}

		return jidList;
	}

	/**
	 * Orders by last-modified time in descending order. It returns -1 when item1 is newer, so the
	 * newest transcript sorts first, and equal times compare as 0.
	 */
	final Comparator<File> modifyTimeComparator = new Comparator<File>() {
		public int compare(File item1, File item2) {

			long item1Time = item1.lastModified();
			long item2Time = item2.lastModified();

			if (item1Time == item2Time) {
				return 0;
			}

			if (item1Time > item2Time) {
				return -1;
			}

			if (item1Time < item2Time) {
				return 1;
			}

			return 0;

		}
	};
}
