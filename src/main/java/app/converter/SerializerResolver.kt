/*
 * Resolves a kotlinx KSerializer from either a runtime value or a Ktor TypeInfo. serializerFor
 * looks at the value's runtime class and hands lists, sets and maps to collectionSerializer, which
 * calls serializerFor again for each element, so nested collections resolve from the inside out.
 */
package app.converter

import io.ktor.util.reflect.TypeInfo
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.SetSerializer
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.modules.SerializersModule
import kotlinx.serialization.serializer
import kotlinx.serialization.serializerOrNull

@OptIn(InternalSerializationApi::class, ExperimentalSerializationApi::class)
object SerializerResolver {

    @JvmStatic
    fun collectionSerializer(collection: Collection<*>, module: SerializersModule): KSerializer<*> {
        // Nulls are skipped, so an empty or all-null collection finds no serializers and defaults
        // to String; for example, listOf(1, null) yields one Int serializer, which is made
        // nullable below.
        val serializer = collection.asSequence()
            .filterNotNull()
            .map { serializerFor(it, module) }
            .distinctBy { it.descriptor.serialName }
            .toList()
            .let { serializers ->
                if (serializers.size > 1)
                    // Duplicates are removed by serial name, so a mix such as Int and String
                    // elements leaves two serializers and ends here.
                    error("Serializing collections of different element types is not yet supported. " +
                        "Selected serializers: ${serializers.map { it.descriptor.serialName }}")

                serializers.singleOrNull() ?: String.serializer()
            }

        return if (serializer.descriptor.isNullable) {
            serializer
        } else {
            @Suppress("UNCHECKED_CAST")
            serializer as KSerializer<Any>
            // Nulls were filtered out above, so only the original collection can show whether they
            // were present.
            if (collection.any { it == null }) {
                serializer.nullable
            } else {
                serializer
            }
        }
    }

    @JvmStatic
    fun serializerFor(value: Any?, module: SerializersModule): KSerializer<Any> {
        @Suppress("UNCHECKED_CAST")
        return when (value) {
            null -> String.serializer().nullable
            is List<*> -> ListSerializer(collectionSerializer(value, module))
            is Array<*> -> value.firstOrNull()?.let { serializerFor(it, module) } ?: ListSerializer(String.serializer())
            is Set<*> -> SetSerializer(collectionSerializer(value, module))
            is Map<*, *> -> MapSerializer(
                collectionSerializer(value.keys, module),
                collectionSerializer(value.values, module)
            )
            else -> {
                // A contextual registration in the module takes precedence over the class's own
                // serializer.
                val kClass = value::class
                module.getContextual(kClass)
                   ?: kClass.serializer()
            }
        } as KSerializer<Any>
    }

    @JvmStatic
    fun typeInfoSerializer(module: SerializersModule, typeInfo: TypeInfo): KSerializer<*> {
        val genericSerializer =
            when (val type = typeInfo.kotlinType) {
                null -> null
                else -> {
                    when {
                        // Only parameterized types go through serializerOrNull; a plain type such
                        // as String falls through to the class lookup below.
                        type.arguments.isEmpty() -> null
                        else -> module.serializerOrNull(type)
                    }
                }
            }

        if (genericSerializer != null) {
            return genericSerializer
        }

        // Fall back to the class of the type info
        val kClass = typeInfo.type

        val raw = (
            module.getContextual(kClass) ?: kClass.serializer()
            )

        // The class lookup drops nullability, so it is restored here from the Kotlin type.
        return if (typeInfo.kotlinType?.isMarkedNullable == true) {
            raw.nullable
        } else {
            raw
        }
    }
}
