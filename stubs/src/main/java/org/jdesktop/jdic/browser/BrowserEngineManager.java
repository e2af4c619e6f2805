// Stand-in for JDIC's browser engine manager (org.jdesktop.jdic.browser): one engine, whatever its name,
// whose browsers show pages with Swing's HTML view instead of a native browser.
package org.jdesktop.jdic.browser;

public class BrowserEngineManager {
    public static final String IE = "Internet Explorer";

    private static final BrowserEngineManager INSTANCE = new BrowserEngineManager();

    private final IBrowserEngine engine = new IBrowserEngine() {
        public WebBrowser getWebBrowser() {
            return new WebBrowser();
        }
    };

    public static BrowserEngineManager instance() {
        return INSTANCE;
    }

    public void setActiveEngine(String name) {
    }

    public IBrowserEngine getActiveEngine() {
        return engine;
    }
}
