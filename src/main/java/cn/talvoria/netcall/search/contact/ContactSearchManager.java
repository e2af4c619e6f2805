/*
 * Lazily created singleton with no state of its own, built under a private lock.
 */
package cn.talvoria.netcall.search.contact;

public class ContactSearchManager {
	private static ContactSearchManager singleton;

	private static final Object LOCK = new Object();

	private ContactSearchManager() {

	}

	public static ContactSearchManager getInstance() {
		// The lock makes concurrent first calls create only one instance.
		synchronized (LOCK) {
			if (null == singleton) {
				singleton = new ContactSearchManager();
			}
		}
		return singleton;
	}
}
