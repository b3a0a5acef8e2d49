package member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.CardGetDeviceCardInfoResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.RcashEkycGetEkycAuthResultBean;
import jp.belvevio.edyapp.android.view.mypage.MypageRegist;
import jp.belvevio.edyapp.android.view.serviceregistrationstatus.ServiceRegistrationStatus;
import jp.belvevio.edyapp.android.view.top.TopPage;
import jp.belvevio.edyapp.testing.AppHost;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import login.SignInFlow;
import payment.model.ChargeSetting;
import topmenu.TopPageRun;

/**
 * Registration status from the top page: "登録状況" (TopNoticeClickListener) opens the registration status with the member's state the
 * page keeps: the My Page registration its My Page check found at the member's sign-in, and the identity check's
 * status it asks once it has the member's session (TopPageViewModel.startEdyLogin).
 */
@RunWith(ManifestProvidersRunner.class)
public class RegistrationStatusFromTopPageTest extends SignInFlow {

    @After
    public void stopServer() {
        AppHost.stopServer();
        System.clearProperty("duc.stub.myPage");
        System.clearProperty("duc.stub.ekyc");
        System.clearProperty("duc.stub.chargeMethod");
    }

    /** The status list as "登録状況" of the top page opens it. */
    static ServiceRegistrationStatus openStatusList(TopPage page) throws Exception {
        TopPageRun.tapMenu(page, R.string.top_menu_registration_status);
        Intent next = shadowOf(page).getNextStartedActivity();
        assertNotNull(AppHost.describe(page), next);
        assertEquals(ServiceRegistrationStatus.class.getName(), next.getComponent().getClassName());
        return (ServiceRegistrationStatus) TopPageRun.start(next);
    }

    @Test
    public void aMemberWhoseCardIsNotOnMyPageRegistersFromTheStatusList() throws Exception {
        System.setProperty("duc.stub.myPage", "false");
        AppHost.startServer();
        TopPage page = TopPageRun.open();
        // the member signs in with the member area's login button; the My Page check finds the card on no My Page
        Thread.sleep(600);
        AppHost.tap(page.findViewById(R.id.top_menu_login_btn));
        Login login = loginScreenOf(page);
        while (shadowOf(app).getNextStartedService() != null) {
            // the chip reads' services, not the sign-in's
        }
        browserStep(login, "pass1234");
        deliverToLoginScreen(login);
        TopPageRun.waitFor(() -> AppHost.describe(page).contains("dialog:"));

        ServiceRegistrationStatus screen = openStatusList(page);
        List<String> texts = AppHost.texts(screen.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains(screen.getString(R.string.servreg_status_mypage_unregistered)));
        ListView list = screen.findViewById(R.id.service_registration_status_list);
        Thread.sleep(600);
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        assertEquals(MypageRegist.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theIdentityCheckUnderWayIsListedForTheStoredSession() throws Exception {
        System.setProperty("duc.stub.ekyc", "3"); // applying
        AppHost.startServer();
        signIn();
        TopPage page = TopPageRun.open();
        TopPageRun.waitFor(() -> page.pageModel.serviceRegistrationStatusParameter.ekycAuthStatus
                != RcashEkycGetEkycAuthResultBean.EkycAuthStatus.UNKNOWN);

        ServiceRegistrationStatus screen = openStatusList(page);
        List<String> texts = AppHost.texts(screen.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains(screen.getString(R.string.servreg_status_ekyc_applying)));
    }

    @Test
    public void theIdentityCheckNotAppliedForIsListedForTheCardsBankCharge() throws Exception {
        System.setProperty("duc.stub.ekyc", "0"); // not applied for
        System.setProperty("duc.stub.chargeMethod", "3"); // bank
        AppHost.startServer();
        signIn();
        TopPage page = TopPageRun.open();
        TopPageRun.waitFor(() -> page.pageModel.serviceRegistrationStatusParameter.ekycAuthStatus
                != RcashEkycGetEkycAuthResultBean.EkycAuthStatus.UNKNOWN);
        assertEquals(View.VISIBLE, page.findViewById(R.id.chargeButton).getVisibility());

        ServiceRegistrationStatus screen = openStatusList(page);
        List<String> texts = AppHost.texts(screen.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains(screen.getString(R.string.servreg_status_ekyc_unapplied)));

        // a later card list without a charge method for the page's card leaves no stale bank charge behind
        page.logic.handleCardInfo(page, new CardGetDeviceCardInfoResultBean());
        assertEquals(ChargeSetting.NONE, page.pageModel.serviceRegistrationStatusParameter.reason);
    }
}
