package r10.one.auth

/** The sign-in code's short name for the loaded service configuration. */
typealias ServiceConfig = ServiceConfiguration
