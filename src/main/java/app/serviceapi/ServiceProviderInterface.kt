package app.serviceapi

/**
 * A service the app lists in code for ClearAuthDialogListenerAlt.loadServices (the fast path of a
 * ServiceLoader lookup: providers named in code rather than read from META-INF/services).
 */
interface ServiceProviderInterface
