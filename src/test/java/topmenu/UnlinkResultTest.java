/*
 * Opens the top page on an issued chip through AppHost.settle, then calls UnlinkToastResultHandler
 * directly with a request built from the chip's two values, so no network call is made. One test
 * passes a result with no error and expects a toast and no dialog. The other passes a null result
 * with an UnexpectedContextError and expects the standard dialog fragment and no toast.
 */
package topmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.click.topmenu.UnlinkToastResultHandler;
import app.error.ContextError;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.livedata.RawDataWithError;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.EdyOnlineUnlinkRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.EdyOnlineUnlinkResultBean;
import jp.belvevio.edyapp.android.view.top.TopPage;
import jp.belvevio.edyapp.testing.AppHost;
import toppage.TopPageParams;

/**
 * The top page's answer to the server's "unlink Edy online" result (UnlinkToastResultHandler): a
 * result tells the member the link is gone, no result shows the error as a dialog.
 */
@RunWith(ManifestProvidersRunner.class)
public class UnlinkResultTest {

    private static TopPage openTopPage() {
        // The same two values are repeated in request below, so the request names the card the
        // page has read.
        AppHost.chip("issued", "1234567890123456", "0123456789ABCDEF", 800);
        Intent intent = TopPage.createIntent(RuntimeEnvironment.getApplication(),
                new TopPageParams.TopPageTransition(), false);
        Activity activity = AppHost.settle(intent);
        // settle may land on another screen; describe shows which one when the assertion fails.
        assertTrue(AppHost.describe(activity), activity instanceof TopPage);
        return (TopPage) activity;
    }

    private static EdyOnlineUnlinkRequestBean request(TopPage page) {
        return new EdyOnlineUnlinkRequestBean(page, "0123456789ABCDEF", "1234567890123456");
    }

    @Test
    public void aResultToastsThatTheLinkIsGone() {
        TopPage page = openTopPage();

        UnlinkToastResultHandler.INSTANCE.invoke(page, request(page),
                new RawDataWithError<>(new EdyOnlineUnlinkResultBean(), null));
        // Idling runs any work the handler queued on the main thread before the toast or dialog is
        // checked.
        AppHost.idle();

        assertEquals(page.getString(R.string.common_edyonline_unlink_complete_message),
                ShadowToast.getTextOfLatestToast());
        assertNull(page.getSupportFragmentManager().findFragmentByTag("STANDARD_DIALOG_FRAGMENT_TAG"));
    }

    @Test
    public void noResultShowsTheErrorDialogAndNoToast() {
        TopPage page = openTopPage();

        UnlinkToastResultHandler.INSTANCE.invoke(page, request(page),
                new RawDataWithError<EdyOnlineUnlinkResultBean>(null, new ContextError.UnexpectedContextError(page)));
        AppHost.idle();

        assertNotNull(AppHost.describe(page),
                page.getSupportFragmentManager().findFragmentByTag("STANDARD_DIALOG_FRAGMENT_TAG"));
        // getTextOfLatestToast is null here only when no toast was shown during this test.
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
