/*
 * Receives an active point check result and shows an error dialog if it failed. On success it
 * parses the status string, records it with the card's service and transaction ids on the top page
 * model, and asks the top page view model to show it. The activity passed in must be a TopPage and
 * the stored data a CardInfoParams.
 */
package app.charge2;

import androidx.fragment.app.FragmentActivity;
import app.balance.CardInfoFlow;
import app.charge.ErrorHandler;
import app.charge.NfcUtils;
import app.settings.PointCheckFragment;
import toppage.TopPageParams;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.PointCheckActivePointResultBean;
import jp.belvevio.edyapp.android.view.top.TopPage;
import point.linkage.ActivePointStatus;

/**
 * アクティブポイント確認の結果を受け取るコールバッククラスです。
 */
public final class ActivePointCheckListener implements PointCheckFragment.AuthResultListener {

    /**
     * Typed as the marker interface but always set from a CardInfoParams by the constructor, which
     * is why the result handler can cast it back.
     */
    public final SerializableMarker data;

    public ActivePointCheckListener(CardInfoFlow.CardInfoParams data) {
        this.data = data;
    }

    @Override
    public void onPointCheckResult(final FragmentActivity topPageActivity,
                                   final PointCheckActivePointResultBean response) {
        if (!response.isSuccess()) {
            ErrorHandler.showErrorWithDialog(topPageActivity, response, null, null);
            return;
        }
        final String responseString = response.getActiveResult();
        final ActivePointStatus status = ActivePointStatus.parseActivePointStatusString(responseString);
        final CardInfoFlow.CardInfoParams cardInfoParams = (CardInfoFlow.CardInfoParams) data;

        final TopPage topPage = (TopPage) topPageActivity;
        final TopPage page = topPage.logic.activityRef.get();
        // The page comes from the top page logic's activity reference, not from the argument.
        // Nothing is stored or shown if NfcUtils reports that page gone.
        if (NfcUtils.isActivityGone(page)) return;

        page.pageModel.activePointParams = new TopPageParams.ActivePointPageParams(cardInfoParams.serviceId, cardInfoParams.transactionId, status);

        page.viewModel.showActivePoint(page, cardInfoParams.requestCode, status);
    }
}
