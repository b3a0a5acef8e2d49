/*
 * Singleton function that returns its string argument unchanged; StringDataForwarder applies it to
 * present data.
 */
package app.melmebex

enum class IdentityStringFunction : (String) -> String {
    INSTANCE;

    override fun invoke(input: String): String {
        return input
    }
}
