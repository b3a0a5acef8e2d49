package chargeconf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.charge.AppPrefs;
import chargemethod.CardWithoutChargeMethod;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.autocharge.MigrateAutoChargeSetting;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import transition.TransitionParameter;

/**
 * The phone card's older member-ID charge setting, whose screens nothing in the app opens: each is started with
 * the intent its own code reads and runs its step against the server replacement and the sign-in stand-in.
 */
@RunWith(ManifestProvidersRunner.class)
public class OsaifuMemberIdSettingTest extends CardWithoutChargeMethod {

    /** The move of an old credit-card auto-charge asks the member's cards with the password; a wrong one is cleared. */
    @Test
    public void theAutoChargeMoveClearsARefusedPassword() throws Exception {
        AppPrefs.PrefKey.CHARGE_TYPE.getManipulator().set("2", AppPrefs.getInstance(RuntimeEnvironment.getApplication()));
        TransitionParameter parameter = new TransitionParameter();
        parameter.memberId = "edy.member";
        MigrateAutoChargeSetting screen = Robolectric.buildActivity(MigrateAutoChargeSetting.class,
                new Intent(RuntimeEnvironment.getApplication(), MigrateAutoChargeSetting.class)
                        .putExtra("TRANSITION_PARAMETER", parameter)).setup().get();
        EditText password = screen.findViewById(R.id.rpif_et_pw);
        password.setText("wrong-password");
        tap(screen, R.id.next_btn);
        waitFor("the refused password cleared", () -> password.getText().length() == 0);

        assertEquals("", screen.transitionParameter.password);
        assertFalse(screen.nextButton.isEnabled());
    }
}
