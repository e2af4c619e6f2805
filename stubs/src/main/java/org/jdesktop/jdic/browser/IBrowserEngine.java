// Stand-in for JDIC's browser engine interface (org.jdesktop.jdic.browser).
package org.jdesktop.jdic.browser;

public interface IBrowserEngine {
    WebBrowser getWebBrowser();
}
