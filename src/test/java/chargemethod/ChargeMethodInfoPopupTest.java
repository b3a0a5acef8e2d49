package chargemethod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import charge.state.ChargeMethodState;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.charge.conf.osaifu.SelectChargeMethod;
import jp.belvevio.edyapp.testing.AppHost;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import payment.model.ChargeSetting;

/**
 * The charge-method selection, whose first-commit code names its layout and views by raw number (its onCreate
 * looked the info button up by a number no view had): as its callers open it for a member without a charge
 * method, its info button shows the no-card notice in a popup that its close button closes.
 */
@RunWith(ManifestProvidersRunner.class)
public class ChargeMethodInfoPopupTest {

    @Test
    public void theInfoButtonShowsTheNoCardNoticeAndCloses() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ChargeMethodState.ChargeMethodDetail detail = new ChargeMethodState.ChargeMethodDetail();
        detail.cardInfo = ChargeSetting.NONE;
        SelectChargeMethod.launchForResult(host, detail);
        Intent opened = shadowOf(host).getNextStartedActivity();
        SelectChargeMethod select = Robolectric.buildActivity(SelectChargeMethod.class, opened).setup().get();
        assertEquals(View.VISIBLE, select.findViewById(R.id.empty_info_layout).getVisibility());

        Thread.sleep(600);
        AppHost.tap(select.findViewById(R.id.select_charge_method_info_button));
        Dialog info = popup(select);
        assertTrue(texts(info.getWindow().getDecorView())
                .contains(select.getString(R.string.charge_method_info_no_card)));
        Thread.sleep(600);
        AppHost.tap(info.findViewById(R.id.select_charge_method_info_close));
        ShadowLooper.idleMainLooper();
        assertFalse(info.isShowing());
    }

    /** The popup the screen shows (its popup dialog fragment), shown. */
    public static Dialog popup(FragmentActivity activity) {
        ShadowLooper.idleMainLooper();
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("POPUP_DIALOG_FRAGMENT_TAG");
        assertNotNull("popup shown", fragment);
        Dialog dialog = fragment.getDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /** Every text of the view and its children, shown or not. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                out.addAll(texts(group.getChildAt(i)));
            }
        }
        return out;
    }
}
