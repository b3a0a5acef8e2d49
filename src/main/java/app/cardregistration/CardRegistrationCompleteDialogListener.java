/*
 * Dismiss listener for a dialog on the card-registration-complete screen. When the dialog closes,
 * it opens the top page and finishes the FragmentActivity that was passed to onDismiss.
 */
package app.cardregistration;

import app.dialog2.SerializableDialogDismissListener;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import java.io.Serializable;

import jp.belvevio.edyapp.android.view.cardregistration.CardRegistrationComplete;
import jp.belvevio.edyapp.android.view.top.TopPage;

import toppage.TopPageParams;

public final class CardRegistrationCompleteDialogListener implements SerializableDialogDismissListener, Serializable {
    /**
     * Transient, so this field is null after the listener is deserialized; onDismiss therefore
     * uses its fragment argument instead.
     */
    public final transient CardRegistrationComplete activity;

    public CardRegistrationCompleteDialogListener(CardRegistrationComplete activity) {
        this.activity = activity;
    }

    @Override
    public final void onDismiss(FragmentActivity fragment, DialogInterface dialog) {
        TopPage.startTopPage(fragment, new TopPageParams.TopPageTransition(), false);
        fragment.finish();
    }
}
