package app.charge.callback;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import app.dialog2.SerializableDialogDismissListener;
import toppage.TopPageParams;

import java.io.Serializable;

import jp.belvevio.edyapp.android.view.charge.CardChargeSettingConfirm;
import jp.belvevio.edyapp.android.view.top.TopPage;

/**
 * Dialog dismiss listener to return to top page on dialog dismiss that appear from
 * card charge setting confirmation.<br/>
 */
public final class CardChargeSettingReturnDialogAction implements SerializableDialogDismissListener, Serializable {

    /** コンストラクタ.
     * @param activity 対象アクティビティ
     */
    public CardChargeSettingReturnDialogAction(final CardChargeSettingConfirm activity) {
        this.activity = activity;
    }


    // //////////////////////////////////////////////////////////////////////
    // overrides of SerializableDialogDismissListener
    // //////////////////////////////////////////////////////////////////////

    @Override
    public void onDismiss(final FragmentActivity fragment, final DialogInterface dialogInterface) {
        // Ignores the fragment argument and uses the activity given at construction. It then
        // finishes that activity so it does not stay beneath the top page.
        TopPage.startTopPage(this.activity, new TopPageParams.Request(), false);
        this.activity.finish();
    }


    public final CardChargeSettingConfirm activity;

}
