/*
 * Converts an org.json JSONObject into a Gson JsonElement by re-parsing its string form; a null
 * input becomes the text "null", which parses to a JSON null.
 */
package com.valvilio.tech.mobile.analytics.rat

import com.google.gson.JsonElement as EventMetaData
import com.google.gson.JsonParser
import app.json2.TypeAdapterFactory
import org.json.JSONObject

class JsonObjectSerializer : TypeAdapterFactory<JSONObject> {
    override fun create(value: JSONObject?): EventMetaData {
        return JsonParser.parseString(value.toString())
    }
}
