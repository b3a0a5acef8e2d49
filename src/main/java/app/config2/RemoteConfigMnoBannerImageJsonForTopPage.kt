package app.config2

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * コンフィグ:携帯キャリアバナー画像
 */
@Serializable
@SerialName("jp.belvevio.edyapp.android.remoteconfig.RemoteConfigMnoBannerImageJsonForTopPage")
data class RemoteConfigMnoBannerImageJsonForTopPage(
    val mnoBannerImageHdpi: String? = null,
    val mnoBannerImageXhdpi: String? = null,
    val mnoBannerImageXXhdpi: String? = null,
    val mnoBannerImageXXXhdpi: String? = null
)
