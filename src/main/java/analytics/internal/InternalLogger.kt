package analytics.internal

/** The SDK's internal logger under the spelling AppLaunchMonitor uses: the one class DebugLogger (written for the project). */
typealias InternalLogger = DebugLogger
