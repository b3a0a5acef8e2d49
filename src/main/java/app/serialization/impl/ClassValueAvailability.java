/*
 * Records once, at class load, whether java.lang.ClassValue can be loaded. Any failure to load it
 * leaves the flag false.
 */
package app.serialization.impl;

public final class ClassValueAvailability {
	public static final boolean HAS_CLASS_VALUE;

	static {
		boolean available = false;
		try {
			Class.forName("java.lang.ClassValue");
			available = true;
		} catch (Throwable unused) {
		}
		HAS_CLASS_VALUE = available;
	}
}
