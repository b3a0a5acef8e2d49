package app.config2

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * コンフィグ:e-Navi システムメッセージ
 */
@Serializable
@SerialName("jp.belvevio.edyapp.android.remoteconfig.RemoteConfigParseEnaviNotificationMessageJson")
data class RemoteConfigParseEnaviNotificationMessageJson(
    var message: String? = null,
    var url: String? = null,
)
