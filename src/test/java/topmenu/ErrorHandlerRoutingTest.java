/*
 * Checks how app.charge.ErrorHandler maps a failed ApiResponse to an action, and what
 * showErrorWithListener then does on a top page. httpError, refusal and failure build the three
 * reply shapes the tests use: a non-OK HTTP code, a 200 reply whose body carries a typed error
 * with code and message, and a bare error kind. resolveErrorAction is called directly to test the
 * mapping; the other tests read the dialog text or the next started intent to see which screen was
 * chosen.
 */
package topmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import app.charge.ErrorHandler;
import app.charge.ErrorHandler.ErrorAction;
import app.delete.EdyDeleteParams;
import app.model3.UsageDetailRequest;
import edy.net.request.ApiRequestExecutor.ErrorKind;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.error.CommonDucApiError;
import jp.belvevio.edyapp.android.common.error.SystemErrorMaintenanceActivity;
import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiResponse;
import jp.belvevio.edyapp.android.view.top.TopPage;
import jp.belvevio.edyapp.testing.AppHost;
import nonissue.NonIssueParams;
import toppage.TopPageParams;

/**
 * app.charge.ErrorHandler: which failed server reply leads to which screen or dialog.
 */
@RunWith(ManifestProvidersRunner.class)
public class ErrorHandlerRoutingTest {

    /**
     * Kind NOT_OK_RES_CODE marks the reply as a failed HTTP status, so the routing turns on the
     * code given, such as 503, 403 or 500 below.
     */
    private static ApiResponse httpError(int code) {
        ApiResponse r = new ApiResponse();
        r.setCommunicateErrorKind(ErrorKind.NOT_OK_RES_CODE);
        r.setHttpResponseCode(code);
        return r;
    }

    /**
     * HTTP 200 with ERROR_RES_BODY means the request went through but the server refused it; the
     * type, code and message go into ErrorInfo for the handler to read.
     */
    private static ApiResponse refusal(String type, String code, String message) {
        ApiResponse r = new ApiResponse();
        r.setCommunicateErrorKind(ErrorKind.ERROR_RES_BODY);
        r.setHttpResponseCode(200);
        ApiResponse.ErrorInfo info = new ApiResponse.ErrorInfo();
        info.setDucErrorType(type);
        info.setErrorCode(code);
        info.setErrorMessage(message);
        r.setErrorInfo(info);
        return r;
    }

    /**
     * Only the error kind is set; the HTTP code and error info are left unset.
     */
    private static ApiResponse failure(ErrorKind kind) {
        ApiResponse r = new ApiResponse();
        r.setCommunicateErrorKind(kind);
        return r;
    }

    private static TopPage openTopPage() {
        AppHost.chip("issued", "1234567890123456", "0123456789ABCDEF", 800);
        return AppHost.topPage();
    }

    @Test
    public void eachKindOfFailureHasItsAction() {
        ApiResponse ok = new ApiResponse();
        ok.setSuccess(true);
        // A successful reply needs no action, and a null reply is routed to the common error
        // screen instead of failing.
        assertEquals(ErrorAction.DO_NOTHING, ErrorHandler.resolveErrorAction(ok));
        assertEquals(ErrorAction.MOVE_TO_COMMON_ERROR_SCREEN, ErrorHandler.resolveErrorAction(null));
        // 503 and 403 lead to two different maintenance actions, while 500, also a non-OK code,
        // only gets a dialog.
        assertEquals(ErrorAction.MOVE_TO_MAINTENANCE_SCREEN, ErrorHandler.resolveErrorAction(httpError(503)));
        assertEquals(ErrorAction.MOVE_TO_MAINTENANCE_SCREEN_FOREIGN_IP, ErrorHandler.resolveErrorAction(httpError(403)));
        assertEquals(ErrorAction.ERROR_DIALOG, ErrorHandler.resolveErrorAction(httpError(500)));
        // the card's e-money was deleted or never issued on the server: whatever its type
        assertEquals(ErrorAction.MOVE_TO_ISSUE_DELETE_SCREEN,
                ErrorHandler.resolveErrorAction(refusal("business", "15205003003", "削除中")));
        // Outside the issue codes, the type decides the route: a system refusal goes to the common
        // error screen and a business refusal gets a dialog.
        assertEquals(ErrorAction.MOVE_TO_COMMON_ERROR_SCREEN,
                ErrorHandler.resolveErrorAction(refusal("system", "10100012001", "システムエラー")));
        assertEquals(ErrorAction.ERROR_DIALOG,
                ErrorHandler.resolveErrorAction(refusal("business", "10700012001", "上限を超えています")));
        // A cancelled request is reported as cancelled, whereas a network error gets a dialog.
        assertEquals(ErrorAction.NOTIFY_CANCELLED, ErrorHandler.resolveErrorAction(failure(ErrorKind.CANCELLED)));
        assertEquals(ErrorAction.ERROR_DIALOG, ErrorHandler.resolveErrorAction(failure(ErrorKind.NETWORK_ERROR)));
    }

    @Test
    public void businessRefusalShowsTheServersMessageAndNetworkErrorTheGenericOne() throws InterruptedException {
        TopPage page = openTopPage();

        ErrorHandler.showErrorWithListener(page, refusal("business", "10700012001", "チャージ上限を超えています"), null);
        AppHost.idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertNotNull(dialog);
        // For a business refusal, the dialog text read through AppHost.describe must contain the
        // server's own message.
        assertTrue(AppHost.describe(page), AppHost.describe(page).contains("チャージ上限を超えています"));
        // The first dialog is dismissed so that only the network error's dialog is on screen for
        // the next check.
        dialog.dismiss();
        AppHost.idle();

        ErrorHandler.showErrorWithListener(page, failure(ErrorKind.NETWORK_ERROR), null);
        AppHost.idle();
        // With no server message available, the network error shows the generic unknown-error
        // string.
        assertTrue(AppHost.describe(page), AppHost.describe(page).contains(page.getString(R.string.error_unknown_error)));
    }

    @Test
    public void systemErrorOpensTheCommonErrorScreenWithTheServersCode() {
        TopPage page = openTopPage();

        ErrorHandler.showErrorWithListener(page, refusal("system", "10100012001", "システムエラー"), null);

        Intent next = Shadows.shadowOf(page).getNextStartedActivity();
        assertEquals(CommonDucApiError.class.getName(), next.getComponent().getClassName());
        // The system refusal's code and message reach CommonDucApiError under
        // PARAM_KEY_WEBAPI_RESULT as a UsageDetailRequest, with the message stored as label.
        UsageDetailRequest result = (UsageDetailRequest) next.getSerializableExtra("PARAM_KEY_WEBAPI_RESULT");
        assertEquals("10100012001", result.code);
        assertEquals("システムエラー", result.label);
    }

    @Test
    public void maintenanceOpensTheMaintenanceScreenTellingForeignAddressesApart() {
        TopPage page = openTopPage();

        ErrorHandler.showErrorWithListener(page, httpError(503), null);
        Intent next = Shadows.shadowOf(page).getNextStartedActivity();
        assertEquals(SystemErrorMaintenanceActivity.class.getName(), next.getComponent().getClassName());
        // The default of true makes this check fail when the extra is missing, so 503 must set
        // TRANSITION_PARAMETER to false; for 403 below, the default is false, so the extra must be
        // set to true.
        assertFalse(next.getBooleanExtra("TRANSITION_PARAMETER", true));

        ErrorHandler.showErrorWithListener(page, httpError(403), null);
        next = Shadows.shadowOf(page).getNextStartedActivity();
        assertEquals(SystemErrorMaintenanceActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("TRANSITION_PARAMETER", false));
    }

    @Test
    public void issueErrorsLeadToTheStartScreenOrTheDeleteFlow() {
        TopPage page = openTopPage();

        ErrorHandler.showErrorWithListener(page, refusal("business", "15205003001", "未発行です"), null);
        Intent next = Shadows.shadowOf(page).getNextStartedActivity();
        // The two issue codes route differently: 15205003001 opens the non-issue start screen
        // marked fromError, and 15205003003 opens the delete flow set to return to the top page.
        assertEquals("jp.belvevio.edyapp.android.view.initsetting.NonIssueTop", next.getComponent().getClassName());
        assertTrue(((NonIssueParams.Transition) next.getSerializableExtra("TRANSITION_PARAMETER")).fromError);

        ErrorHandler.showErrorWithListener(page, refusal("business", "15205003003", "削除中です"), null);
        next = Shadows.shadowOf(page).getNextStartedActivity();
        assertEquals("jp.belvevio.edyapp.android.view.delete.EdyDelete", next.getComponent().getClassName());
        assertTrue(((EdyDeleteParams.TransitionParams) next.getSerializableExtra("TRANSITION_PARAMETER")).returnToTop);
    }
}
