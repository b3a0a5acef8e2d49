/*
 * Starts the stub server for each test and opens the top page and its history into the card's
 * details page. It finds the member-information row in the details menu by its title and taps it.
 * The tap must start ServiceRegistrationSettings with a Reply.Receipt whose label is TopPageRun's
 * card number and whose name is its IDM.
 */
package member;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import app.edy.errors.ApplicationShareInfo;
import app.model.Reply;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.details.DetailsPage;
import jp.belvevio.edyapp.android.view.setting.ServiceRegistrationSettings;
import jp.belvevio.edyapp.android.view.top.TopPage;
import jp.belvevio.edyapp.testing.AppHost;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import topmenu.TopPageRun;

/**
 * Member information as the app joins it from the card's details: the phone card's details menu has the member
 * information entry (ServiceRegistrationItem), which opens the member-service settings for that card.
 */
@RunWith(ManifestProvidersRunner.class)
public class ServiceRegistrationFromDetailsTest {

    @Before
    public void setUp() throws Exception {
        AppHost.startServer();
    }

    @After
    public void tearDown() {
        AppHost.stopServer();
        // Clears the shared application info entries so state the pages wrote does not reach the
        // next test.
        ApplicationShareInfo.getInstance().entries.clear();
    }

    @Test
    public void theDetailsMenuOpensTheMemberServiceSettingsForTheCard() throws Exception {
        TopPage top = TopPageRun.open();
        Thread.sleep(600);
        top.openEdyHistory();
        DetailsPage details = (DetailsPage) TopPageRun.next(top);

        ListView menu = details.findViewById(R.id.details_menu_list);
        ListAdapter adapter = menu.getAdapter();
        // The row is matched by its title string rather than a fixed position; if two rows share
        // the title, the last one wins.
        int row = -1;
        for (int i = 0; i < adapter.getCount(); i++) {
            if (details.getString(R.string.cardDetail_serviceRegisterSettings).equals(
                    ((app.details.menu.DetailsMenuItem) adapter.getItem(i)).getTitle())) {
                row = i;
            }
        }
        Thread.sleep(600);
        menu.performItemClick(adapter.getView(row, null, menu), row, row);

        Intent next = AppHost.nextStarted(details);
        assertEquals(ServiceRegistrationSettings.class.getName(), next.getComponent().getClassName());
        // The settings screen gets the card as a serializable Reply.Receipt under
        // TRANSITION_PARAMETER.
        Reply.Receipt card = (Reply.Receipt) next.getSerializableExtra("TRANSITION_PARAMETER");
        assertEquals(TopPageRun.EDY_NO, card.label);
        assertEquals(TopPageRun.IDM, card.name);
        // Starting the settings screen from the intent checks that it opens with this receipt.
        TopPageRun.start(next);
    }
}
