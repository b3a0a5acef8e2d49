package analytics.internal

/**
 * The engine base class under the spelling this package's first-commit files use (AnalyticsClient extends it,
 * AppLaunchMonitor reaches the engine through its instance). Written for the project: one class, analytics.AnalyticsBase.
 */
typealias SessionTracker = analytics.AnalyticsBase
