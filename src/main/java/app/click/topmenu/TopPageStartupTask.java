/*
 * Startup runnable for the top page. It copies the shared current card id into the page logic,
 * shows a loading dialog, and fetches raw card data whose result goes to a CardInfoCallback. It
 * then unlocks ApplicationShareInfo and clears its card id.
 */
package app.click.topmenu;

import app.balance.CardInfoCallback;
import app.balance.CardInfoFlow;
import app.edy.errors.ApplicationShareInfo;
import jp.belvevio.edyapp.android.view.top.TopPage;

public final class TopPageStartupTask implements Runnable {
    public final TopPage page;

    public TopPageStartupTask(TopPage page) {
        this.page = page;
    }

    @Override
    public final void run() {
        TopPage topPage = this.page;
        CardInfoFlow owner = topPage.logic;

        owner.cardId = ApplicationShareInfo.getInstance().currentCardId;
        topPage.showLoadingDialog();
        topPage.viewModel.fetchRawData(topPage, new CardInfoCallback(owner, topPage));

        // These run only after the id has been copied and the fetch started. Clearing first would
        // set owner.cardId to null.
        ApplicationShareInfo.getInstance().locked = false;
        ApplicationShareInfo.getInstance().currentCardId = null;
    }
}
