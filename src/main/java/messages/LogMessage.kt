package messages

/**
 * One log line handed to an optional log handler (messaging.AnalyticsSdk.logHandler): the text and
 * the exception that went with it, if any.
 */
data class LogMessage(val message: String, val cause: Throwable?)
