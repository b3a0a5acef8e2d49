package app.balance;

import app.charge.NfcUtils;

import jp.belvevio.edyapp.android.common.livedata.RawDataWithError;
import jp.belvevio.edyapp.android.view.top.TopPage;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * The answer to the member's session check that the top page's startup task (TopPageStartupTask) asks when the
 * page opens: the page's loading indicator ends (unless the chip is still being read, whose own indicator ends
 * with the read), and a member with a valid session has the card tab show the member's cards.
 */
public final class CardInfoCallback implements Function1<RawDataWithError<String>, Unit> {
    public final CardInfoFlow owner;
    public final TopPage page;

    public CardInfoCallback(CardInfoFlow owner, TopPage page) {
        this.owner = owner;
        this.page = page;
    }

    @Override
    public Unit invoke(RawDataWithError<String> result) {
        TopPage topPage = owner.activityRef.get();
        if (topPage == null) {
            topPage = page;
        }
        if (NfcUtils.isActivityGone(topPage)) {
            return Unit.INSTANCE;
        }
        if (!topPage.isReadingChip()) {
            topPage.hideProgress();
        }
        if (result != null && result.isSuccess() && result.getData() != null) {
            topPage.setLoggedIn(true);
        }
        return Unit.INSTANCE;
    }
}
