// Stand-in for a string value of a Windows registry key (the registry itself holds no keys).
package com.ice.jni.registry;

public class RegStringValue {

	String data;

	public RegStringValue(RegistryKey key, String name, String data) {
		this.data = data;
	}

	public byte[] getByteData() {
		return data == null ? new byte[0] : data.getBytes();
	}
}
