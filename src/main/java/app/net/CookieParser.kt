/*
 * Parses a cookie header string into ktor HeaderValue entries, one per comma-separated item. Each
 * entry's value is the trimmed text before its first semicolon. The name=value pairs after that
 * semicolon become its parameters. A parameter value is either unquoted, running to the next ';'
 * or ',', or quoted with backslash escapes. The result lists are created lazily, so a header with
 * no items allocates nothing.
 */
package app.net

import io.ktor.http.HeaderValue as Cookie
import io.ktor.http.HeaderValueParam as CookieAttribute

object CookieParser {

    @JvmStatic
    fun parseCookies(header: String?): List<Cookie> {
        // A null header gives an empty list. An empty header also gives an empty list, because the
        // outer loop never runs.
        if (header == null) return listOf()

        // Example: "a=1; Path=/; HttpOnly, b=2" gives "a=1" with parameters Path="/" and
        // HttpOnly="", then "b=2" with no parameters.
        val list = lazy(LazyThreadSafetyMode.NONE) { ArrayList<Cookie>() }

        var start = 0
        while (start <= header.lastIndex) {
            // ix marks the first semicolon of the current item. Only that first semicolon sets it,
            // so the entry's value stops there and excludes the parameters.
            var ix: Int? = null
            val attrs = lazy(LazyThreadSafetyMode.NONE) { ArrayList<CookieAttribute>() }
            var i = start
            loop@
            while (true) {
                // Reaching the end of the header closes the last item. ix ?: i covers an item that
                // had no semicolon.
                if (i > header.lastIndex) {
                    list.value += Cookie(
                        substringTrimmed(start, ix ?: i, header),
                        if (attrs.isInitialized()) attrs.value else emptyList()
                    )
                    break@loop
                }
                when (header[i]) {
                    ',' -> {
                        list.value += Cookie(
                            substringTrimmed(start, ix ?: i, header),
                            if (attrs.isInitialized()) attrs.value else emptyList()
                        )
                        // Stepping past the comma makes the next item start after it.
                        i++
                        break@loop
                    }
                    ';' -> {
                        if (ix == null) ix = i
                        i++
                        var eq = i
                        while (true) {
                            if (eq > header.lastIndex) {
                                // A name that runs to the end of the header, such as a trailing
                                // HttpOnly, is added with an empty value.
                                addCookie(attrs, header, i, eq, "")
                                break
                            }
                            val ch = header[eq]
                            if (ch == '=') {
                                val valueStart = eq + 1
                                val (end, value) = run parse@{
                                    // An '=' as the header's last character gives an empty value.
                                    if (header.length == valueStart) return@parse valueStart to ""
                                    if (header[valueStart] != '"') {
                                        var p = valueStart
                                        while (p <= header.lastIndex) {
                                            val c = header[p]
                                            if (c == ';' || c == ',') {
                                                // The unquoted value stops before the ';' or ','.
                                                // end points at that character, so the main loop
                                                // then handles it as a separator.
                                                return@parse p to substringTrimmed(valueStart, p, header)
                                            }
                                            p++
                                        }
                                        return@parse p to substringTrimmed(valueStart, p, header)
                                    }
                                    // quoted value: backslash escapes, ends at a quote followed by spaces and ';' or the end
                                    var p = eq + 2
                                    val builder = StringBuilder()
                                    while (p <= header.lastIndex) {
                                        val c = header[p]
                                        if (c == '"') {
                                            var q = p + 1
                                            while (q < header.length && header[q] == ' ') q++
                                            if (q == header.length || header[q] == ';') {
                                                return@parse (p + 1) to builder.toString()
                                            }
                                        }
                                        if (c == '\\' && p < header.lastIndex) {
                                            builder.append(header[p + 1])
                                            p += 2
                                            continue
                                        }
                                        builder.append(c)
                                        p++
                                    }
                                    // When the closing quote never comes, the scan reaches the end
                                    // of the header and the value keeps a leading quote.
                                    p to "\"" + builder.toString()
                                }
                                addCookie(attrs, header, i, eq, value)
                                // Scanning resumes right after the value, at its separator or at
                                // the end.
                                i = end
                                continue@loop
                            }
                            if (ch == ';' || ch == ',') {
                                addCookie(attrs, header, i, eq, "")
                                break
                            }
                            eq++
                        }
                        // The bare name case stops at a ';' or ','. Scanning resumes on that
                        // character, so a comma still closes the item.
                        i = eq
                    }
                    else -> i++
                }
            }
            start = i
        }

        return if (list.isInitialized()) list.value else emptyList()
    }

    @JvmStatic
    fun addCookie(attrs: Lazy<ArrayList<CookieAttribute>>, header: String, index: Int, eq: Int, v: String) {
        val substring = substringTrimmed(index, eq, header)
        // Empty names, for example from ";;" or a trailing semicolon, add no parameter.
        if (substring.isEmpty()) return

        attrs.value += CookieAttribute(substring, v)
    }

    @JvmStatic
    fun substringTrimmed(start: Int, endIndex: Int, text: String): String {
        // Both bounds must lie within text, and the result has surrounding whitespace trimmed.
        val substring = text.substring(start, endIndex)
        return substring.trim()
    }
}
