// Stand-in for the install4j API (not served by any registry): the base class of compiled installer scripts.
package com.install4j.runtime.installer.helper;

public abstract class Script {
    protected abstract Object evaluate(Object[] argInstances) throws Exception;
}
