/*
 * A single shared object for callers to synchronize on. It holds no state of its own.
 */
package app.serialization.impl;

public final class SerializerCacheLock {
	public static final Object LOCK = new Object();
}
