/*
 * Keeps the reading usage for ReadUnregisteredCard in LiveData backed by the SavedStateHandle
 * under "TRANSITION_PARAMETER". The value passed to start() or set from a deeplink therefore
 * survives recreation.
 */
package jp.belvevio.edyapp.android.view.unregisteredcard

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import java.io.Serializable

class ReadUnregisteredCardViewModel(application: Application, savedStateHandle: SavedStateHandle)
    : AndroidViewModel(application) {
    /** 用途。 */
    val usage: MutableLiveData<UsageParameter?>

    /**
     * Falls back to EDY_HISTORY when no usage has been stored, for example after a deeplink with
     * an unknown path.
     */
    fun currentUsage(): ReadUnregisteredCard.Usage =
        usage.value?.usage ?: ReadUnregisteredCard.Usage.EDY_HISTORY

    /**
     * 未登録カードEdyナンバー読み取りでのユースケース
     */
    class UsageParameter: Serializable {

        val usage: ReadUnregisteredCard.Usage

        constructor(usage: ReadUnregisteredCard.Usage) {
            this.usage = usage
        }

        // デフォルトは EDY_HISTORY
        constructor() {
            usage = ReadUnregisteredCard.Usage.EDY_HISTORY
        }
    }

    init {
        this.usage = savedStateHandle.getLiveData("TRANSITION_PARAMETER", null)
    }
}
