/*
 * Concurrent map keyed by a list of TypeKey values. Storing a kotlin.Result lets one entry hold
 * either a built serializer or the failure.
 */
package app.serialization.impl;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.Result;

import kotlinx.serialization.KSerializer;

public final class SerializerCache<T> {
	public final ConcurrentHashMap<List<TypeKey>, Result<KSerializer<T>>> cache = new ConcurrentHashMap<>();
}
