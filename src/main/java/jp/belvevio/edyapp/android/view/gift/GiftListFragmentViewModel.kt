/*
 * Keeps the gift list screen's state in LiveData backed by a SavedStateHandle, so the values are
 * restored along with the saved state. It also starts the device-card-info API call.
 * requestDeviceCardInfo first records the purpose of the call, then passes a
 * DeviceCardInfoCallback to DeviceCardInfoRequester. The callback writes the outcome into
 * deviceCardInfoResult or deviceCardInfoResultError and hides the progress bar. The callback holds
 * the model only through a WeakReference, so a response that arrives after the model has been
 * collected is dropped. The stored purpose is read later by the callback's failure path and by
 * GiftListUpdater, so it has to be set before the request starts.
 */
package jp.belvevio.edyapp.android.view.gift

import android.app.Application
import android.content.Context
import android.os.Parcelable
import androidx.fragment.app.Fragment
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.SavedStateHandle
import edy.net.request.ApiAsyncTask
import edy.net.request.ApiRequest
import edy.net.request.ApiResponse
import app.auth3.UserAuthorizationViewModel
import gifttype.GiftDisplayFilter
import java.lang.ref.WeakReference
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.CardGetDeviceCardInfoRequestBean
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.CardGetDeviceCardInfoResultBean
import kotlinx.parcelize.Parcelize
import app.edy.request.DeviceCardInfoRequester

class GiftListFragmentViewModel(
    application: Application,
    state: SavedStateHandle
) : AndroidViewModel(application) {

    /**
     * The purpose decides how a finished request is handled: the failure path of
     * DeviceCardInfoCallback and the branch taken in GiftListUpdater both depend on it.
     */
    enum class GetDeviceCardInfoPurpose {
        NONE,                       // 目的なし
        REFRESH_DATA,               // データを更新するため
        SEND_REAL_ID_TO_SERVER,     // 実IDをサーバーに送信するため
    }

    /**
     * This is lateinit, so it must be assigned before any login callback reads currentIdToken or
     * GiftListRefreshCallback calls fetchArtifactString; otherwise an
     * UninitializedPropertyAccessException is thrown.
     */
    lateinit var userAuthorizationViewModel: UserAuthorizationViewModel

    /**
     * Must be set before GiftListUpdater handles a REFRESH_DATA result, because that is where it
     * chooses between the normal and the special gift counts.
     */
    lateinit var giftType: GiftDisplayFilter

    val edyNo = state.getLiveData<String?>("EDY_NO", null)

    val targetCardIdm = state.getLiveData<String?>("TARGET_CARD_IDM", null)

    /**
     * カード情報の取得結果
     */
    @Parcelize
    data class DeviceCardInfoResult(
        val result: CardGetDeviceCardInfoResultBean,
        val param: CardGetDeviceCardInfoRequestBean,
        val idm: String,
        val edyNo: String,
        val isLoggedIn: Boolean
    ) : Parcelable

    /**
     * Written by the callback on success, and also on failure when the purpose is
     * SEND_REAL_ID_TO_SERVER; GiftListUpdater rebuilds giftList from this stored value.
     */
    val deviceCardInfoResult = state.getLiveData<DeviceCardInfoResult?>("GET_DEVICE_CARD_INFO_RESULT", null)

    /**
     * 詳細画面用のカード情報の取得結果
     */
    val deviceCardInfoResultForDetailScreen =
        state.getLiveData<DeviceCardInfoResult?>("GET_DEVICE_CARD_INFO_RESULT_FOR_DETIAL_SCREN", null)

    /**
     * カード情報の取得結果エラー
     */
    val deviceCardInfoResultError =
        state.getLiveData<DeviceCardInfoResult?>("GET_DEVICE_CARD_INFO_RESULT_ERROR", null)


    /**
     * One row of the gift list. It is either a mobile row (isOsaifu), a card row with idm and
     * designId, or a message-only row that has isNotLoggedInMessage set and every other field at
     * its default.
     */
    @Parcelize
    data class EdyGiftInfo(
        val edyNo: String? = null,
        val idm: String? = null,
        val isOsaifu: Boolean = false,
        val giftCount: Int = 0,
        val isNotLoggedInMessage: Boolean = false,
        val designId: String? = null
    ) : Parcelable

    val giftList = state.getLiveData<ArrayList<EdyGiftInfo>?>("GIFT_LIST", null)

    val progressBarVisibility = state.getLiveData<Boolean>("PROGRESS_BAR_VISIBILITY", false)

    /**
     * Starts as NONE and is reset to NONE by GiftListUpdater after each result it handles.
     */
    val purposeOfGetDeviceCardInfo = state.getLiveData<GetDeviceCardInfoPurpose>(
        "PURPOSE_OF_GET_DEVICE_CARD_INFO",
        GetDeviceCardInfoPurpose.NONE
    )

    /**
     * idm, edyNo and isLoggedIn are captured when the request is made and copied into every
     * result, so observers know which card a result belongs to.
     */
    class DeviceCardInfoCallback(
        private val model: WeakReference<GiftListFragmentViewModel>,
        private val idm: String,
        private val edyNo: String,
        private val isLoggedIn: Boolean
    ) : ApiAsyncTask.ApiAsyncTaskCallbacks<ApiRequest, ApiResponse> {

        override fun onStart(ctx: Context, req: ApiRequest, task: ApiAsyncTask<ApiRequest, ApiResponse>) {
        }

        override fun onSuccess(res: ApiResponse, ctx: Context, req: ApiRequest) {
            // Both casts throw ClassCastException if the requester delivers any other response or
            // request type.
            postDeviceCardInfoResult(res as CardGetDeviceCardInfoResultBean, ctx, req as CardGetDeviceCardInfoRequestBean)
        }

        override fun onFailure(res: ApiResponse, ctx: Context, req: ApiRequest) {
            val resCard = res as CardGetDeviceCardInfoResultBean
            val reqCard = req as CardGetDeviceCardInfoRequestBean

            /**
             * GetDeviceCardInfoPurpose.SEND_REAL_ID_TO_SERVERのときはAPI実行を成功と判断する。
             */
            val m = model.get() ?: return
            // The failure response body is passed on unchanged, so observers of
            // deviceCardInfoResult receive it with whatever status it carries.
            if (m.purposeOfGetDeviceCardInfo.value == GetDeviceCardInfoPurpose.SEND_REAL_ID_TO_SERVER) {
                postDeviceCardInfoResult(resCard, ctx, reqCard)
            } else {
                // For any other purpose the failure goes only to the error LiveData, and
                // deviceCardInfoResult keeps its previous value.
                m.deviceCardInfoResultError.value = DeviceCardInfoResult(
                    resCard, reqCard,
                    idm, edyNo, isLoggedIn
                )
                m.progressBarVisibility.value = false
            }
        }

        // Shared by onSuccess and the real-ID failure path. If the weak reference has been
        // cleared, it does nothing, and the progress bar is left as it was.
        fun postDeviceCardInfoResult(
            result: CardGetDeviceCardInfoResultBean,
            ctx: Context,
            req: CardGetDeviceCardInfoRequestBean
        ) {
            val m = model.get() ?: return
            // Assigning value calls LiveData.setValue, so the callbacks must be delivered on the
            // main thread.
            m.deviceCardInfoResult.value = DeviceCardInfoResult(result, req, idm, edyNo, isLoggedIn)
            m.progressBarVisibility.value = false
        }
    }

    companion object {
        fun requestDeviceCardInfo(
            model: GiftListFragmentViewModel,
            fragment: Fragment,
            idToken: String?,
            edyNo: String,
            idm: String,
            purpose: GetDeviceCardInfoPurpose
        ) {
            // Set before the request so that the callback and GiftListUpdater see the purpose of
            // this call. A later call overwrites it even if an earlier request is still pending.
            model.purposeOfGetDeviceCardInfo.value = purpose
            // isLoggedIn becomes true whenever any token string is passed, whatever its content.
            val callback =
                DeviceCardInfoCallback(
                    WeakReference(model),
                    idm,
                    edyNo,
                    idToken != null
                )
            DeviceCardInfoRequester.execute(fragment.context, callback, edyNo, idm, idToken)
        }
    }
}
