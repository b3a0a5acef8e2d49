/*
 * Returns the constant client ID that AuthClient exposes lazily as clientId.
 */
package app.auth2

fun ClientIdProvider(): String {
    return "YOUR_CLIENT_ID"
}
