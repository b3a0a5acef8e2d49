package analytics.internal

/** The analytics tracker is used before it was set up. Written for the project: the first commit only imports it. */
class RatTrackerException(message: String) : IllegalStateException(message)
