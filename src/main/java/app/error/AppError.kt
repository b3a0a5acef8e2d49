/*
 * Exception carrying an error domain, optional numeric and text codes and a title, whose message
 * comes from the cause while the localized message is the text given at construction; toString
 * lists each field on its own line and ends with Throwable's own text.
 */
package app.error

open class AppError(
    open val domain: String,
    open val code: Int? = null,
    open val codeStr: String? = null,
    cause: Throwable,
    localizedMessage: String,
    open var title: String,
) : Throwable(cause) {
    /**
     * Falls back to an empty string when the cause has no message, so message never returns null.
     */
    private val defaultMessage = cause.message ?: ""

    private val defaultLocalizedMessage = localizedMessage

    override val message: String
        get() = defaultMessage

    override fun getLocalizedMessage(): String {
        return defaultLocalizedMessage
    }

    override fun toString(): String {
        return buildString {
            append("domain:")
            append(domain)
            append('\n')

            append("code:")
            append(code)
            append('\n')

            append("codeStr:")
            append(codeStr)
            append('\n')

            append("title: ")
            append(title)
            append('\n')

            append("message: ")
            append(message)
            append('\n')

            append("cause: ")
            append(cause)
            append('\n')

            append(super.toString())
        }
    }
}
