// Stand-in for jniwrapper's registry value map: value name to value of one key.
package com.jniwrapper.win32.registry;

import java.util.HashMap;

public class RegistryKeyValues extends HashMap<String, Object> {
}
