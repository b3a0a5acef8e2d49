package app.util2

import io.ktor.util.reflect.TypeInfo
import kotlin.reflect.KClass
import kotlin.reflect.javaType

var unsetIndexA = -1
var unsetIndexB = -1

@OptIn(ExperimentalStdlibApi::class)
fun TypeInfo.toTypeToken(): TypeInfo {
    return this.kotlinType!!.arguments[0].type!!.let {
        TypeInfo(it.classifier as KClass<*>, it.javaType, it)
    }
}

fun StringBuilder.appendObjectSummary(obj: Any?) {
    if(null == obj) {
        append("null")
        return
    }

    val cn = obj::class.java.simpleName
    // simpleName is empty for anonymous classes, so the name is cut after its last dot, e.g.
    // a.b.Outer$1 gives Outer$1.
    val c = when {
        (cn.length > 0) -> obj::class.java.simpleName
        else -> obj::class.java.name.let {
            val n = it.lastIndexOf('.')
            if(n > 0) {
                it.substring(n + 1)
            } else {
                it
            }
        }
    }

    append(c)
    append('{')
    val id = System.identityHashCode(obj).let {
        Integer.toHexString(it)
    }

    append(id)
}
