// Stand-in for the Windows registry library's error: raised because the stand-in registry holds no keys.
package com.ice.jni.registry;

public class RegistryException extends Exception {

	private static final long serialVersionUID = 1L;

	public RegistryException(String message) {
		super(message);
	}
}
