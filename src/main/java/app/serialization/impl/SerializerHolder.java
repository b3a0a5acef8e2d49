/*
 * Wraps one serializer in a final field, which @JvmField exposes as a plain field.
 */
package app.serialization.impl;

import kotlin.jvm.JvmField;

import kotlinx.serialization.KSerializer;

public final class SerializerHolder<T> {
	@JvmField
	public final KSerializer<T> serializer;
	public SerializerHolder(KSerializer<T> serializer) {
		this.serializer = serializer;
	}
}
