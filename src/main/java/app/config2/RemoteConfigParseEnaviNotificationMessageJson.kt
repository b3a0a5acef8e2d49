package app.config2

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * コンフィグ:e-Navi システムメッセージ
 */
@Serializable
@SerialName("jp.belvevio.edyapp.android.remoteconfig.RemoteConfigParseEnaviNotificationMessageJson")
data class RemoteConfigParseEnaviNotificationMessageJson(
    @JvmField var message: String? = null,
    @JvmField var url: String? = null,
)
