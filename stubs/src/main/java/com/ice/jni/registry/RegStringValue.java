// Stand-in for a string value of a Windows registry key (the registry itself holds no keys).
package com.ice.jni.registry;

public class RegStringValue {

	public RegStringValue(RegistryKey key, String name, String data) {
	}
}
