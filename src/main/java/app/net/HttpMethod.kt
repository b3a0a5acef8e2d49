/*
 * A value class for HTTP method names with constants for seven common methods. Equality compares
 * the name, so HttpMethod("GET") equals GET.
 */
package app.net

data class HttpMethod(val value: String) {
    companion object {
        val GET = HttpMethod("GET")
        val POST = HttpMethod("POST")
        val PUT = HttpMethod("PUT")
        val PATCH = HttpMethod("PATCH")
        val DELETE = HttpMethod("DELETE")
        val HEAD = HttpMethod("HEAD")
        val OPTIONS = HttpMethod("OPTIONS")
        val ALL_METHODS = listOf(GET, POST, PUT, PATCH, DELETE, HEAD, OPTIONS)
    }
}
