package app.auth.request

/**
 * The parts of a ClientAssertionProvider as a configuration block sets them (see
 * PlayIntegrityConfigBlock); unset parts are empty.
 */
class ClientAssertionProviderBuilder {
    var pkg: String = ""
    var cls: String = ""
    var config: Map<String, String> = emptyMap()
    var reqAction: String = ""
    var resAction: String = ""
    var configExtraKey: String = ""
    var clientAssertionExtraKey: String = ""
}
