/*
 * Holds one zero-length serializer array that any caller needing an empty one can share.
 */
package app.serialization.impl;

import kotlin.jvm.JvmField;

import kotlinx.serialization.KSerializer;

public final class EmptySerializers {
	@JvmField
	public static final KSerializer<?>[] EMPTY_SERIALIZERS = new KSerializer[0];
}
