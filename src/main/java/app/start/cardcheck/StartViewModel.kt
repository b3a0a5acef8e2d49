package app.start.cardcheck

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import app.auth3.UserAuthorizationViewModel
import java.io.Serializable

/**
 * Start画面のViewModel。
 */
class StartViewModel(application: Application, state: SavedStateHandle)
    : AndroidViewModel(application) {

    /** 操作ユーザーの操作状態を維持する。 */
    val operationContext: MutableLiveData<Serializable?> = state.getLiveData("OPERATION_CONTEXT", null)

    /** ユーザー認証CookieのViewModel。 */
    lateinit var userAuthorizationViewModel: UserAuthorizationViewModel

}
