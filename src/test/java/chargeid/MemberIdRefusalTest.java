/*
 * Drives the refusal flow for a member refused on a member-card charge.
 * ChargeErrorDialogs.fillChargeErrorDialog fills the dialog for the member credit-card charge
 * setting, and it is shown as a StandardAlertDialogFragment on a bare activity. Tapping its
 * positive button must start BlackListUserErrorRakutenId. That screen is then built from the
 * started intent, and its inquiry button must open a VIEW intent for the inquiry URL resource.
 */
package chargeid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import app.charge2.ChargeErrorDialogs;
import app.dialog.StandardAlertDialogFragment;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.charge.BlackListUserErrorRakutenId;
import jp.belvevio.edyapp.android.view.charge.CommonIssuedStateViewModel;
import jp.belvevio.edyapp.testing.AppHost;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import params.DialogParams;
import payment.model.ChargeSetting;

/**
 * The member-ID charge's refused member: the refusal dialog of a member-card charge opens the member-ID black-list screen, whose
 * inquiry button opens the member-ID inquiry page (the first commit's RakutenIdErrorClickListener).
 */
@RunWith(ManifestProvidersRunner.class)
public class MemberIdRefusalTest {

    @Test
    public void refusedMemberOpensTheMemberIdInquiryPage() throws Exception {
        FragmentActivity charge = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CommonIssuedStateViewModel.CommonIssuedStateParameter record = new CommonIssuedStateViewModel.CommonIssuedStateParameter();
        // The record's label carries the card number that the dialog's listener passes on.
        record.label = "2000000000000001";
        DialogParams refusal = new DialogParams();
        ChargeErrorDialogs.fillChargeErrorDialog(refusal, charge, record, ChargeSetting.RAKUTEN_CREDIT_CARD_CHARGE);
        StandardAlertDialogFragment.showDialog(charge, refusal);
        AppHost.idle();
        // A pause of 600 ms before each tap, as in the other charge tests.
        Thread.sleep(600);
        AppHost.tap(((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        AppHost.idle();
        // Robolectric records activities started from this one; the next one is the error screen.
        Intent errorIntent = shadowOf(charge).getNextStartedActivity();
        assertEquals(BlackListUserErrorRakutenId.class.getName(), errorIntent.getComponent().getClassName());

        BlackListUserErrorRakutenId error = Robolectric.buildActivity(BlackListUserErrorRakutenId.class, errorIntent).setup().get();
        Thread.sleep(600);
        AppHost.tap(error.findViewById(R.id.black_list_error_inquiry_button));
        Intent page = shadowOf(error).getNextStartedActivity();
        assertNotNull(page);
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // The page is compared with the string resource, so changing the URL there needs no test
        // change.
        assertEquals(error.getString(R.string.rakuten_id_inquiry_url), page.getDataString());
    }
}
