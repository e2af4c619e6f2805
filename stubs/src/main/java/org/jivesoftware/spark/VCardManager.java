// Stand-in for the host client's vCard manager; the stand-in keeps no vCard cache, so there is nothing to reload.
package org.jivesoftware.spark;

public class VCardManager {
    public void addToQueue(String jid) {
    }
}
