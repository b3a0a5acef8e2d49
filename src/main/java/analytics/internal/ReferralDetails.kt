package analytics.internal

/**
 * The referral a deep link into the app carries (query ref, ref_acc, ref_aid, ref_link, ref_comp and any other
 * parameters); sent with the _rem_visit event as ref_model. Written for the project.
 */
data class ReferralDetails(
    val referral: String,
    val refAccount: Int,
    val refAppId: Int,
    val refLink: String,
    val refComponent: String,
    val extraParameters: Map<String, String>,
)
