package app.json2

import annotations.JsonName
import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonParseException
import json.JsonFormatException
import java.lang.reflect.Type

/**
 * The app's JSON reader/writer over Gson (written for the project): fields named by [JsonName] use that name;
 * malformed input throws [JsonFormatException].
 */
class JsonCodec(private val gson: Gson = defaultGson()) {
    fun <T> fromJson(json: String, type: Type): T? =
        try {
            gson.fromJson<T>(json, type)
        } catch (e: JsonParseException) {
            throw JsonFormatException(e.message, e)
        }

    fun <T> fromJson(type: Class<T>, json: String): T? = fromJson<T>(json, type as Type)

    fun toJson(value: Any?): String = gson.toJson(value)

    companion object {
        private fun defaultGson(): Gson =
            GsonBuilder()
                .setFieldNamingStrategy { f ->
                    f.getAnnotation(JsonName::class.java)?.value ?: FieldNamingPolicy.IDENTITY.translateName(f)
                }
                .create()
    }
}
