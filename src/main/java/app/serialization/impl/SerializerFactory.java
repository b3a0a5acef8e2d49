/*
 * Single-method factory that returns the serializer for a given Kotlin class.
 */
package app.serialization.impl;

import kotlin.reflect.KClass;

import kotlinx.serialization.KSerializer;

public interface SerializerFactory<T> {
	KSerializer<T> serializerFor(KClass<Object> kClass);
}
