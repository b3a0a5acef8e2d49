package topmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import app.click.topmenu.OpenSubPageListener;
import app.click.topmenu.TopPageCloseListener;
import jp.belvevio.edyapp.android.view.top.TopPage;
import jp.belvevio.edyapp.testing.AppHost;
import toppage.TopPageParams;

/**
 * The top-page dialog buttons of app.click.topmenu that are in the build: "open sub page" starts
 * the top page again with its default transition, "close" rebuilds the page and has it reload.
 */
@RunWith(ManifestProvidersRunner.class)
public class TopMenuDialogListenersTest {

    private static TopPage openTopPage() {
        AppHost.chip("issued", "1234567890123456", "0123456789ABCDEF", 800);
        return AppHost.topPage();
    }

    /** The dialog whose button was tapped (the listeners leave it to the dialog to close). */
    private static DialogInterface dialog(TopPage page) {
        return new AlertDialog.Builder(page).setMessage("?").create();
    }

    @Test
    public void openSubPageButtonStartsTheTopPageWithoutRefresh() {
        TopPage page = openTopPage();
        Shadows.shadowOf(page).clearNextStartedActivities();

        new OpenSubPageListener().onButtonClick(page, dialog(page));

        Intent next = Shadows.shadowOf(page).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(TopPage.class.getName(), next.getComponent().getClassName());
        assertFalse(next.getBooleanExtra(TopPage.EXTRA_REFRESH, true));
        assertNotNull(next.getSerializableExtra(TopPage.EXTRA_TRANSITION));
    }

    @Test
    public void closeButtonRebuildsThePageForARefresh() {
        TopPage page = openTopPage();

        new TopPageCloseListener().onButtonClick(page, dialog(page));

        assertEquals(TopPageParams.PageState.REFRESH, page.pageModel.pageState);
    }
}
