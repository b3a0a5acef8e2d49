/*
 * Builds the registration status screen directly from an intent that carries an
 * EkycState.StatusHolder under TRANSITION_PARAMETER. Each test therefore picks the My Page
 * registration, the identity-check status and the charge method without a server. An unregistered
 * member with an unapplied check and a bank charge gets two rows, which open MypageRegist and
 * IdVerify. A registered member whose check is under way sees only that check. An unapplied check
 * with a card charge yields an empty list.
 */
package member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.test.core.app.ApplicationProvider;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import app.ekyc.EkycState;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ConfirmMypageResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.RcashEkycGetEkycAuthResultBean;
import jp.belvevio.edyapp.android.view.idverify.IdVerify;
import jp.belvevio.edyapp.android.view.mypage.MypageRegist;
import jp.belvevio.edyapp.android.view.serviceregistrationstatus.ServiceRegistrationStatus;
import jp.belvevio.edyapp.testing.AppHost;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import payment.model.ChargeSetting;

/**
 * Registration status: the status screen, opened with the member's state as the top page keeps it
 * (my-page registration and identity-check answers of the service), lists what is still to do, and
 * each entry opens its step.
 */
@RunWith(ManifestProvidersRunner.class)
public class RegistrationStatusTest {

    private static ServiceRegistrationStatus open(ConfirmMypageResultBean.RegistrationStatus registration,
            RcashEkycGetEkycAuthResultBean.EkycAuthStatus ekyc, ChargeSetting reason) {
        // Each screen opens with the device marked as not ekyc-completed; only the three arguments
        // vary between tests.
        EkycState.StatusHolder status = new EkycState.StatusHolder();
        status.registrationStatus = registration;
        status.ekycAuthStatus = ekyc;
        status.isEkycCompletedDevice = RcashEkycGetEkycAuthResultBean.IsEkycCompletedDevice.NOT_COMPLETED_DEVICE;
        status.reason = reason;
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), ServiceRegistrationStatus.class)
                .putExtra("TRANSITION_PARAMETER", status);
        ServiceRegistrationStatus screen = Robolectric.buildActivity(ServiceRegistrationStatus.class, intent).setup().get();
        // Runs the work posted while the screen sets up before the tests read its texts or rows.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return screen;
    }

    /**
     * Rows are taken from the list's laid-out children, so the position must be a row already on
     * screen.
     */
    private static void tapRow(ServiceRegistrationStatus screen, int position) throws InterruptedException {
        ListView list = screen.findViewById(R.id.service_registration_status_list);
        Thread.sleep(600);
        View row = list.getChildAt(position);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    @Test
    public void anUnregisteredMemberWithoutIdentityCheckSeesBothStepsAndOpensThem() throws Exception {
        // In this state the My Page row is first and the identity-check row second, as the taps
        // below rely on.
        ServiceRegistrationStatus screen = open(ConfirmMypageResultBean.RegistrationStatus.UNREGISTERED,
                RcashEkycGetEkycAuthResultBean.EkycAuthStatus.UNAPPLIED, ChargeSetting.BANK_CHARGE);
        List<String> texts = AppHost.texts(screen.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains(screen.getString(R.string.servreg_status_mypage_unregistered)));
        assertTrue(texts.toString(), texts.contains(screen.getString(R.string.servreg_status_ekyc_unapplied)));

        tapRow(screen, 0);
        assertEquals(MypageRegist.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // Each getNextStartedActivity call takes the oldest started intent off the shadow's queue.
        // The first tap's intent was already read, so the second read gets the intent of this tap.
        tapRow(screen, 1);
        assertEquals(IdVerify.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aRegisteredMemberWhoseCheckIsUnderWayIsShownOnlyTheCheck() {
        ServiceRegistrationStatus screen = open(ConfirmMypageResultBean.RegistrationStatus.REGISTERED,
                RcashEkycGetEkycAuthResultBean.EkycAuthStatus.APPLYING, ChargeSetting.NONE);
        List<String> texts = AppHost.texts(screen.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains(screen.getString(R.string.servreg_status_ekyc_applying)));
        // A registered status must leave out the My Page row.
        assertTrue(texts.toString(), !texts.contains(screen.getString(R.string.servreg_status_mypage_unregistered)));
    }

    @Test
    public void anUnappliedCheckIsNotListedWhenTheChargeIsNotByBank() {
        ServiceRegistrationStatus screen = open(ConfirmMypageResultBean.RegistrationStatus.REGISTERED,
                RcashEkycGetEkycAuthResultBean.EkycAuthStatus.UNAPPLIED, ChargeSetting.SERVICE_CREDIT_CARD_CHARGE);
        // Zero rows: My Page is registered, and an unapplied check is listed with a bank charge
        // (first test) but not with a card charge.
        assertEquals(0, ((ListView) screen.findViewById(R.id.service_registration_status_list)).getCount());
    }
}
