/*
 * Top-level helpers that build list, map and nullable serializers from other serializers, exposed
 * to Java as static methods of SerializerBuilders.
 */
@file:JvmName("SerializerBuilders")

package app.serialization

import app.serialization.impl.ListSerializer
import app.serialization.impl.MapSerializer
import app.serialization.impl.NullableWrapperSerializer
import app.serialization.impl.StringTypeSerializer
import kotlinx.serialization.KSerializer

fun <T> listSerializer(elementSerializer: KSerializer<T>): ListSerializer<T> {
  // Each call creates a new ListSerializer; nothing is cached.
  return ListSerializer(elementSerializer)
}

fun <K, V> mapSerializer(keySerializer: KSerializer<K>, valueSerializer: KSerializer<V>): MapSerializer<K, V> {
  // Keys and values are each encoded with their own serializer.
  return MapSerializer(keySerializer, valueSerializer)
}

// Wraps the serializer only when its descriptor is not nullable yet
fun <T> KSerializer<T>.nullableSerializer(): KSerializer<T> {
  return if (!descriptor.isNullable) NullableWrapperSerializer(this) else this
}

fun String.Companion.stringSerializer() {
  val serializer = StringTypeSerializer
}
