package cards;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLooper;

import app.database.AppDatabaseHelper;
import app.edy.errors.ApplicationShareInfo;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.top.TopPage;
import jp.belvevio.edyapp.testing.AppHost;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import login.SignInFlow;

/**
 * Adding a card on a phone with the chip but no NFC reader: the card tab's add-card page sends the member to the card list
 * (CardSetup's guide) instead of asking for a card on a reader the phone does not have.
 */
@RunWith(ManifestProvidersRunner.class)
public class AddCardWithoutReaderTest extends SignInFlow {

    @Before
    public void startServices() throws Exception {
        System.setProperty("duc.stub.cards", CardRegistrationTest.CHIP_EDY_NO + ":" + CardRegistrationTest.CHIP_IDM + ":true");
        AppHost.startServer();
        AppDatabaseHelper.Companion.setInstance(null);
        ApplicationShareInfo.getInstance().entries.clear();
    }

    @After
    public void stopServices() {
        AppHost.stopServer();
        System.clearProperty("duc.stub.cards");
        ApplicationShareInfo.getInstance().entries.clear();
        AppDatabaseHelper.Companion.setInstance(null);
    }

    @Test
    public void addCardWithoutAReaderShowsTheCardListGuide() throws Exception {
        signIn();
        AppHost.chip("issued", CardRegistrationTest.CHIP_EDY_NO, CardRegistrationTest.CHIP_IDM, 1000);
        TopPage page = CardRegistrationTest.openCardTab();
        Thread.sleep(600);
        AppHost.tap(page.findViewById(R.id.add_card));
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);

        String guide = page.getString(R.string.card_list_guide_title);
        assertTrue(AppHost.describe(page), AppHost.describe(page).contains(guide));
        assertNull(page.getSupportFragmentManager().findFragmentByTag("READ_CARD_DIALOG_FRAGMENT_TAG"));
    }
}
