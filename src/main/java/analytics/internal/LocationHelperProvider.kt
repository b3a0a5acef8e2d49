/*
 * Supplies the given LocationHelper, or builds a new one from the client's context on every call
 * when none was given.
 */
package analytics.internal

internal class LocationHelperProvider(
    private val locationHelper: LocationHelper?,
    private val analytics: AnalyticsClient,
) : () -> LocationHelper {
    override fun invoke(): LocationHelper {
        return locationHelper ?: LocationHelper(analytics.context)
    }
}
