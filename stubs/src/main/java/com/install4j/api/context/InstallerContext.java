// Stand-in for the install4j API (not served by any registry).
package com.install4j.api.context;

public interface InstallerContext extends Context {
}
