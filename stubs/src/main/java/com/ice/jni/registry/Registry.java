// Stand-in for the Windows registry access library: a registry that holds no keys.
package com.ice.jni.registry;

public class Registry {

	public static final RegistryKey HKEY_CURRENT_USER = new RegistryKey("HKEY_CURRENT_USER");
}
