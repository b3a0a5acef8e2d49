package app.json2

import annotations.JsonName
import com.google.gson.FieldNamingPolicy
import com.google.gson.GsonBuilder
import com.google.gson.JsonSerializer

/**
 * Builds a [JsonCodec] with extra serializers (a [TypeAdapterFactory] turns values of its type, and
 * of subtypes, into JSON) and the HTML escaping choice. Field names follow [JsonName] as in JsonCodec.
 */
class JsonCodecBuilder {
    private val serializers = ArrayList<Pair<Class<*>, TypeAdapterFactory<*>>>()

    /** Whether characters such as < > & are written as \u escapes (Gson's default). */
    var escapeHtml: Boolean = true

    /** Serializes values of type [T] with [serializer]. */
    inline fun <reified T> registerSerializer(serializer: TypeAdapterFactory<T>): JsonCodecBuilder =
        registerSerializer(T::class.java, serializer)

    fun <T> registerSerializer(type: Class<T>, serializer: TypeAdapterFactory<T>): JsonCodecBuilder {
        serializers.add(type to serializer)
        return this
    }

    fun build(): JsonCodec {
        val builder = GsonBuilder()
            .setFieldNamingStrategy { f ->
                f.getAnnotation(JsonName::class.java)?.value ?: FieldNamingPolicy.IDENTITY.translateName(f)
            }
        for ((type, serializer) in serializers) {
            @Suppress("UNCHECKED_CAST")
            val factory = serializer as TypeAdapterFactory<Any?>
            builder.registerTypeHierarchyAdapter(type, JsonSerializer<Any?> { src, _, _ -> factory.create(src) })
        }
        if (!escapeHtml) {
            builder.disableHtmlEscaping()
        }
        return JsonCodec(builder.create())
    }
}
