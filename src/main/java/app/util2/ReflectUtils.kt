/*
 * Provides two mutable top-level ints that start at -1, a TypeInfo helper that steps into a type's
 * first type argument, and a StringBuilder extension that appends a short identity summary of an
 * object.
 */
package app.util2

import io.ktor.util.reflect.TypeInfo
import kotlin.reflect.KClass
import kotlin.reflect.javaType

var unsetIndexA = -1
var unsetIndexB = -1

@OptIn(ExperimentalStdlibApi::class)
fun TypeInfo.toTypeToken(): TypeInfo {
    // For List<String> this yields a TypeInfo for String. A missing kotlinType, a star projection
    // or a type with no arguments throws.
    return this.kotlinType!!.arguments[0].type!!.let {
        TypeInfo(it.classifier as KClass<*>, it.javaType, it)
    }
}

fun StringBuilder.appendObjectSummary(value: Any?) {
    if(null == value) {
        append("null")
        return
    }

    val simpleName = value::class.java.simpleName
    // Anonymous classes have an empty simpleName, so the text after the last dot of the full name
    // is used instead.
    val shortName = when {
        (simpleName.length > 0) -> value::class.java.simpleName
        else -> value::class.java.name.let {
            val n = it.lastIndexOf('.')
            if(n > 0) {
                it.substring(n + 1)
            } else {
                it
            }
        }
    }

    append(shortName)
    append('{')
    // identityHashCode ignores any overridden hashCode, so the id reflects the instance rather
    // than its contents.
    val id = System.identityHashCode(value).let {
        Integer.toHexString(it)
    }

    append(id)
}
