package topmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.click.topmenu.EkycStatusHandler;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.livedata.RawDataWithError;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ConfirmMypageResultBean.RegistrationStatus;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.RcashEkycGetEkycAuthResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.RcashEkycGetEkycAuthResultBean.EkycAuthStatus;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.RcashEkycGetEkycAuthResultBean.IsEkycCompletedDevice;
import jp.belvevio.edyapp.android.view.top.TopPage;
import jp.belvevio.edyapp.testing.AppHost;
import payment.model.ChargeSetting;
import toppage.TopPageParams;

/**
 * Whether the top page's chip tab offers the charge button, from the member's registration and
 * the eKYC status the server answers (EkycStatusHandler, the result handler of the top page's
 * eKYC request).
 */
@RunWith(ManifestProvidersRunner.class)
public class EkycChargeButtonTest {

    private static TopPage page(RegistrationStatus registration, ChargeSetting reason) {
        AppHost.chip("issued", "1234567890123456", "0123456789ABCDEF", 800);
        Intent intent = TopPage.createIntent(RuntimeEnvironment.getApplication(),
                new TopPageParams.TopPageTransition(), false);
        Activity activity = AppHost.settle(intent);
        assertTrue(AppHost.describe(activity), activity instanceof TopPage);
        TopPage page = (TopPage) activity;
        // The chip is read on the reader's own thread; the issued chip's tab (with the charge
        // button) comes after its result reaches the main looper.
        long end = System.currentTimeMillis() + 10000;
        while (page.isReadingChip() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        AppHost.idle();
        if (page.findViewById(R.id.chargeButton) == null) {
            // The chip tab's fragment is not in the build yet: put its layout (osaifu_issued, the
            // one with the charge button) on the page as that fragment would.
            page.getLayoutInflater().inflate(R.layout.osaifu_issued,
                    (ViewGroup) page.findViewById(android.R.id.content), true);
        }
        page.pageModel.serviceRegistrationStatusParameter.registrationStatus = registration;
        page.pageModel.serviceRegistrationStatusParameter.reason = reason;
        return page;
    }

    /** Runs the handler with the server's answer (codes as the server sends them) and returns the button's visibility. */
    private static int answer(TopPage page, String authStatus, String completedDevice) {
        RcashEkycGetEkycAuthResultBean bean = new RcashEkycGetEkycAuthResultBean();
        bean.setEkycAuthStatus(authStatus);
        bean.setEkycCompletedDeviceFlg(completedDevice);
        page.findViewById(R.id.chargeButton).setVisibility(View.INVISIBLE);
        EkycStatusHandler.instance.invoke(page, null, new RawDataWithError<>(bean, null));
        return page.findViewById(R.id.chargeButton).getVisibility();
    }

    @Test
    public void anUnregisteredMemberAlwaysGetsTheChargeButtonAndTheStatusIsKept() {
        TopPage page = page(RegistrationStatus.UNREGISTERED, ChargeSetting.NONE);

        assertEquals(View.VISIBLE, answer(page, "4", "1"));
        assertEquals(EkycAuthStatus.COMPLETED, page.pageModel.serviceRegistrationStatusParameter.ekycAuthStatus);
        assertEquals(IsEkycCompletedDevice.COMPLETED_DEVICE,
                page.pageModel.serviceRegistrationStatusParameter.isEkycCompletedDevice);
    }

    @Test
    public void aRegisteredMemberWithCompletedEkycHasNoChargeButton() {
        TopPage page = page(RegistrationStatus.REGISTERED, ChargeSetting.BANK_CHARGE);

        assertEquals(View.GONE, answer(page, "4", "0"));
        assertEquals(View.GONE, answer(page, "z", "0"));
    }

    @Test
    public void anUnappliedEkycOffersTheButtonOnlyForABankCharge() {
        assertEquals(View.VISIBLE, answer(page(RegistrationStatus.REGISTERED, ChargeSetting.BANK_CHARGE), "0", "0"));
        assertEquals(View.GONE, answer(page(RegistrationStatus.REGISTERED, ChargeSetting.NONE), "0", "0"));
    }

    @Test
    public void aRejectedEkycOnTheDeviceThatCompletedItHidesTheButton() {
        TopPage page = page(RegistrationStatus.REGISTERED, ChargeSetting.BANK_CHARGE);

        assertEquals(View.GONE, answer(page, "5", "1"));
        assertEquals(View.VISIBLE, answer(page, "5", "0"));
        assertEquals(View.VISIBLE, answer(page, "3", "0"));
    }
}
