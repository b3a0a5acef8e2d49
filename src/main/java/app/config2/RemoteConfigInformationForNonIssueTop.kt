package app.config2

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * コンフィグ:不発行向けトップ画面のABテスト用パラメータ
 */
@Serializable
@SerialName("jp.belvevio.edyapp.android.remoteconfig.RemoteConfigInformationForNonIssueTop")
data class RemoteConfigInformationForNonIssueTop(
    val patternNameForAbTest: String? = null,
    val backgroundImage: String? = null,
    val topTextImage: String? = null,
    val bottomTextImage: String? = null,
    val startButtonText: String? = null
)
