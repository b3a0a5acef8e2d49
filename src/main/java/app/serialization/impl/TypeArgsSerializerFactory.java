/*
 * Single-method interface that takes a Kotlin class and a raw ArrayList and returns an untyped
 * Object.
 */
package app.serialization.impl;

import java.util.ArrayList;

import kotlin.reflect.KClass;

public interface TypeArgsSerializerFactory<T> {
	Object serializerForArgs(KClass kClass, ArrayList listSerializers);
}
