package topcb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import app.click.topmenu.EkycStatusHandler;
import app.ekyc.EkycState;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.livedata.RawDataWithError;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ConfirmMypageResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.RcashEkycGetEkycAuthResultBean;
import jp.belvevio.edyapp.android.view.serviceregistrationstatus.ServiceRegistrationStatus;
import jp.belvevio.edyapp.android.view.top.TopPage;
import jp.belvevio.edyapp.testing.AppHost;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import payment.model.ChargeSetting;
import topmenu.TopPageRun;

/**
 * J38 from the top page: the notice entry (TopNoticeClickListener) opens the registration status with the
 * member's state the page keeps (My Page registration, and the identity check as the server answered it).
 */
@RunWith(ManifestProvidersRunner.class)
public class RegistrationStatusFromTopPageTest {

    @Before
    public void startServer() throws Exception {
        AppHost.startServer();
    }

    @After
    public void stopServer() {
        AppHost.stopServer();
    }

    @Test
    public void j38_noticeEntryOpensTheRegistrationStatusWithThePagesMemberState() throws Exception {
        TopPage page = TopPageRun.open();
        page.pageModel.serviceRegistrationStatusParameter.registrationStatus =
                ConfirmMypageResultBean.RegistrationStatus.UNREGISTERED;
        // the bank charge asked for the steps (the identity check is one of them then)
        page.pageModel.serviceRegistrationStatusParameter.reason = ChargeSetting.BANK_CHARGE;
        // the identity check's answer as the page receives it (not applied yet)
        RcashEkycGetEkycAuthResultBean answer = new RcashEkycGetEkycAuthResultBean();
        answer.setEkycAuthStatus("0");
        answer.setEkycCompletedDeviceFlg("0");
        EkycStatusHandler.instance.invoke(page, null, new RawDataWithError<>(answer, null));

        TopPageRun.tapMenu(page, R.string.top_menu_registration_status);
        Intent next = shadowOf(page).getNextStartedActivity();
        assertNotNull(AppHost.describe(page), next);
        assertEquals(ServiceRegistrationStatus.class.getName(), next.getComponent().getClassName());
        EkycState.StatusHolder status = (EkycState.StatusHolder) next.getSerializableExtra("TRANSITION_PARAMETER");
        assertEquals(ConfirmMypageResultBean.RegistrationStatus.UNREGISTERED, status.registrationStatus);
        assertEquals(RcashEkycGetEkycAuthResultBean.EkycAuthStatus.UNAPPLIED, status.ekycAuthStatus);

        ServiceRegistrationStatus screen = (ServiceRegistrationStatus) TopPageRun.start(next);
        List<String> texts = AppHost.texts(screen.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains(screen.getString(R.string.servreg_status_mypage_unregistered)));
        assertTrue(texts.toString(), texts.contains(screen.getString(R.string.servreg_status_ekyc_unapplied)));
    }
}
