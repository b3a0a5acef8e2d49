package support

import android.content.Intent
import gifttype.GiftDisplayFilter
import jp.belvevio.edyapp.android.view.gift.GiftChargeListDetail
import jp.belvevio.edyapp.android.view.gift.GiftListFragment
import jp.belvevio.edyapp.android.view.gift.GiftListFragmentViewModel
import transition.GiftDetailArgs

/**
 * After the read card's real ID went to the server (card list requested with
 * SEND_REAL_ID_TO_SERVER), opens the gifts of that card for the card's number and IDm:
 * GiftChargeListDetail from the gift list, EnaviChargeListDetail from the card-issuer list (as
 * GiftListFragment does for any other card). The result is cleared so it opens once.
 */
class DetailScreenResultObserver(private val fragment: GiftListFragment) :
    (GiftListFragmentViewModel.DeviceCardInfoResult) -> Unit {

    override fun invoke(result: GiftListFragmentViewModel.DeviceCardInfoResult) {
        val activity = fragment.activity ?: return
        fragment.viewModel.deviceCardInfoResultForDetailScreen.value = null
        if (fragment.arguments?.getSerializable("GIFT_LIST_TYPE") != GiftDisplayFilter.NORMAL) {
            GiftListFragment.openChargeDetail(activity, result.edyNo, result.idm)
            return
        }
        val info = GiftDetailArgs.GiftDetailTransition().apply {
            edyNo = result.edyNo
            idm = result.idm
        }
        val intent = Intent(activity, GiftChargeListDetail::class.java).apply {
            putExtra("TRANSITION_PARAMETER", info)
        }
        activity.startActivityForResult(intent, info.transitionCode)
    }
}
