package analytics.internal

/**
 * The tracking endpoint's cookie store under the spelling AnalyticsClient uses: the first commit's
 * PersistentCookieStore (one class). Written for the project.
 */
typealias RpCookieStore = PersistentCookieStore
