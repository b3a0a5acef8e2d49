/*
 * Returns the constant product tag that AuthClient writes into AuthSettings.
 */
package app.auth2

fun ProductTagProvider(): String {
    return "p149"
}
