package analytics.internal

/**
 * Static information about the running SDK/application.
 *
 * @property appInfo The application info.
 * @property packageName The application package name.
 * @property sdkInfo SDK device details.
 *
 */
internal class SdkStaticInfo(val appInfo: String, val packageName: String, sdkInfo: HashMap<String, Any>) {
    /**
     * Typed as a read-only Map, so callers see no mutators.
     */
    val sdkInfo: Map<String, Any> = sdkInfo

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SdkStaticInfo) return false
        return sdkInfo == other.sdkInfo && appInfo == other.appInfo && packageName == other.packageName
    }

    /**
     * Hashes the same three fields that equals compares, so equal instances get equal hashes.
     */
    override fun hashCode(): Int {
        var result = sdkInfo.hashCode()
        result = result * 31 + appInfo.hashCode()
        result = result * 31 + packageName.hashCode()
        return result
    }

    override fun toString(): String =
        "SdkStaticInfo(sdkInfo=$sdkInfo, appInfo=$appInfo, packageName=$packageName)"
}
