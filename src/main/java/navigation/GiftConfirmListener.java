package navigation;

import android.content.DialogInterface;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.dialog2.SerializableDialogButtonClickListener;
import gifttype.GiftDisplayFilter;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.GiftShowResultBean.GiftInfo;
import jp.belvevio.edyapp.android.view.unregisteredcard.GiftListFragment;

/**
 * Positive button of the notice shown before a gift of an unregistered card is received: starts
 * receiving the gift (GiftListFragment.startGiftPurchase with the normal filter).
 */
public final class GiftConfirmListener implements SerializableDialogButtonClickListener {

    private static final long serialVersionUID = 1L;

    /** Tag under which GiftList adds the fragment; used to find it again after the dialog was restored. */
    private static final String FRAGMENT_TAG = "GIFT_CHARGE_FRAGMENT_TAG";

    /** Not serialized: after a restore the fragment is looked up by its tag. */
    private transient GiftListFragment fragment;
    private final GiftInfo info;

    public GiftConfirmListener(GiftListFragment fragment, GiftInfo info) {
        this.fragment = fragment;
        this.info = info;
    }

    @Override
    public void onButtonClick(FragmentActivity activity, DialogInterface dialog, int buttonId) {
        GiftListFragment target = fragment;
        if (target == null && activity != null) {
            Fragment found = activity.getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
            if (found instanceof GiftListFragment) {
                target = (GiftListFragment) found;
            }
        }
        if (target != null) {
            GiftListFragment.startGiftPurchase(target, GiftDisplayFilter.NORMAL, info);
        }
    }
}
