// Stand-in for a Windows registry key: it holds no subkeys and no values.
package com.ice.jni.registry;

public class RegistryKey {

	private final String name;

	public RegistryKey(String name) {
		this.name = name;
	}

	/**
	 * No subkey exists, so opening one always fails.
	 */
	public RegistryKey openSubKey(String subKey, int access) throws RegistryException {
		throw new RegistryException(name + "\\" + subKey + " not found");
	}

	public RegStringValue getValue(String valueName) throws RegistryException {
		return null;
	}

	public String getStringValue(String valueName) throws RegistryException {
		throw new RegistryException(valueName + " not found");
	}

	public void setValue(RegStringValue value) throws RegistryException {
		throw new RegistryException(name + " cannot be written");
	}
}
