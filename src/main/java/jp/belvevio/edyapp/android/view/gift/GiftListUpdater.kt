/*
 * Applies each device card info result according to the purpose stored on the view model.
 * REFRESH_DATA rebuilds giftList, SEND_REAL_ID_TO_SERVER forwards the result to the detail screen,
 * and any other value is only reported. Afterwards the purpose is reset to NONE, so a later
 * delivery is handled as a new request only after requestDeviceCardInfo sets the purpose again.
 */
package jp.belvevio.edyapp.android.view.gift

import gifttype.GiftDisplayFilter
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.CardGetDeviceCardInfoResultBean
import jp.belvevio.edyapp.android.crashlytics.exception.UnexpectedCaseException
import app.crash.ErrorReporter

class GiftListUpdater(
    private val viewModel: GiftListFragmentViewModel
) : (GiftListFragmentViewModel.DeviceCardInfoResult) -> Unit {

    override fun invoke(received: GiftListFragmentViewModel.DeviceCardInfoResult) = viewModel.run {
        // The branch depends on the purpose stored at delivery time, not on anything carried in
        // received.
        when (purposeOfGetDeviceCardInfo.value) {

            // データの更新を行う場合
            GiftListFragmentViewModel.GetDeviceCardInfoPurpose.REFRESH_DATA -> {
                // A new list is assigned each time, so observers always get a replacement rather
                // than a changed instance.
                giftList.value = ArrayList<GiftListFragmentViewModel.EdyGiftInfo>().apply {

                    // The list is rebuilt from the stored deviceCardInfoResult rather than from
                    // received. When that value is null, the list becomes empty.
                    deviceCardInfoResult.value?.let {

                        // The edyNo sent in the request header; every mobile entry must match it.
                        val edyNo: String = it.param.header.edyNo
                        val giftType: GiftDisplayFilter = giftType
                        val result: CardGetDeviceCardInfoResultBean = it.result
                        // Rows are added in this order: mobile rows, then card rows, then an
                        // optional message row. For example, one mobile entry, two cards and no
                        // login give four rows.
                        for (osaifuketaiInfo in result.osaifuketaiInfoList.values) {
                            // Any filter other than NORMAL uses the special gift count.
                            var giftCount = if (giftType == GiftDisplayFilter.NORMAL) {
                                osaifuketaiInfo.giftCnt
                            } else {
                                osaifuketaiInfo.specialGiftCnt
                            }
                            // On a mismatch the error is reported and no further mobile rows are
                            // added. Rows already added stay, and the card rows below are still
                            // added.
                            if (osaifuketaiInfo.edyNo != edyNo) {
                                ErrorReporter.getInstance().recordException(UnexpectedCaseException())
                                break
                            }
                            add(
                                GiftListFragmentViewModel.EdyGiftInfo(
                                    edyNo = osaifuketaiInfo.edyNo,
                                    isOsaifu = true,
                                    giftCount = giftCount
                                )
                            )
                        }

                        // Card rows are not checked against the request edyNo.
                        result.nfcCardInfoList.forEach {
                            val giftCount = if (giftType == GiftDisplayFilter.NORMAL) {
                                it.nfcGiftInfo.giftCnt
                            } else {
                                it.nfcGiftInfo.specialGiftCnt
                            }
                            add(
                                GiftListFragmentViewModel.EdyGiftInfo(
                                    edyNo = it.edyNo,
                                    idm = it.idm,
                                    giftCount = giftCount,
                                    isNotLoggedInMessage = false,
                                    designId = it.designId
                                )
                            )
                        }

                        // ユーザIDトークン情報が無い場合
                        if (it.isLoggedIn.not()) {
                            // A message-only row; every other field keeps its default.
                            add(
                                GiftListFragmentViewModel.EdyGiftInfo(
                                    isNotLoggedInMessage = true,
                                )
                            )
                        }
                    }
                }
            }
            // 実IDをサーバーに送信する場合
            GiftListFragmentViewModel.GetDeviceCardInfoPurpose.SEND_REAL_ID_TO_SERVER -> {
                // received is stored as is, and giftList is left unchanged.
                deviceCardInfoResultForDetailScreen.value = received
            }
            else -> {
                // Reached when the purpose is NONE or null; the exception is recorded and no
                // LiveData is changed.
                UnexpectedCaseException().also {
                    it.stackTraceToString()
                    ErrorReporter.getInstance().recordException(it)
                }
            }
        }

        // Reset after every branch, including the unexpected one.
        purposeOfGetDeviceCardInfo.value = GiftListFragmentViewModel.GetDeviceCardInfoPurpose.NONE
    }
}
