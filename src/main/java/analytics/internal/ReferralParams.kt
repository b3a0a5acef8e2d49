package analytics.internal

import android.net.Uri

/** Reads the referral parameters of a deep link (written for the project). */
object ReferralParams {
    /** The query parameters the referral fields do not take. */
    val REFERRAL_KEYS = setOf("ref", "ref_acc", "ref_aid", "ref_link", "ref_comp")

    /** Every query parameter of [uri] except the referral ones, by name (first value). */
    @JvmStatic
    fun extraParameters(uri: Uri): Map<String, String> {
        val extra = LinkedHashMap<String, String>()
        if (uri.isOpaque) return extra
        for (name in uri.queryParameterNames) {
            if (name in REFERRAL_KEYS) continue
            uri.getQueryParameter(name)?.let { extra[name] = it }
        }
        return extra
    }
}
