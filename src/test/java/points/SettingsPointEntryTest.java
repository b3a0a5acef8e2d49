package points;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import app.edy.errors.ApplicationShareInfo;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.point.PointCancel;
import jp.belvevio.edyapp.android.view.top.TopPage;
import jp.belvevio.edyapp.testing.AppHost;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import server.duc.DucState;
import topmenu.TopPageRun;

/**
 * The settings hub's point entry hands PointSetting the card as the details page and the top page do (its number
 * and IDm), so the linked programme's cancel reaches PointCancel (it had handed the number as the IDm and no
 * number, and the cancel asked the service about no card).
 */
@RunWith(ManifestProvidersRunner.class)
public class SettingsPointEntryTest {

    @After
    public void tearDown() {
        ApplicationShareInfo.getInstance().entries.clear();
        AppHost.stopServer();
    }

    @Test
    public void theSettingsPointEntryCancelsTheLinkedProgramme() throws Exception {
        DucState state = AppHost.startServer();
        state.pointIssuers.put("P100", "テストポイント");
        DucState.Card card = state.cardByEdyNo(TopPageRun.EDY_NO);
        card.pointIssuerId = "P100";
        card.pointIssuerName = "テストポイント";
        card.pointStatus = "1";
        TopPage page = TopPageRun.open();
        page.openSettings();
        Activity settings = TopPageRun.next(page);
        Thread.sleep(600);
        AppHost.tap(settings.findViewById(R.id.s_bt_point));
        Activity setting = TopPageRun.next(settings);
        Thread.sleep(600);
        AppHost.tap(setting.findViewById(R.id.point_select_centercancel_button));
        assertEquals(PointCancel.class, TopPageRun.next(setting).getClass());
    }
}
