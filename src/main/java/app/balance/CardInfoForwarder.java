/*
 * Card-info callback tied to a key and a page. When card info arrives, it closes the page's
 * progress dialog and passes the result, with its key, to the controller's handleCardInfo. When
 * the request finishes, it runs the base handling first and then closes the dialog on the stored
 * page.
 */
package app.balance;

import android.content.Context;

import app.dialog.ProgressDialogFragment;

import jp.belvevio.edyapp.android.common.network.servers.duc.requests.CardGetDeviceCardInfoRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.CardGetDeviceCardInfoResultBean;
import jp.belvevio.edyapp.android.view.top.TopPage;

public final class CardInfoForwarder extends CardInfoFlow.CardInfoCallbackBase {

    public final CardInfoFlow controller;

    public final String key;

    public final TopPage page;

    public CardInfoForwarder(String key, CardInfoFlow controller, TopPage topPage) {
        // CardInfoCallbackBase is an inner class of CardInfoFlow, so the base needs this
        // enclosing instance.
        controller.super();
        this.controller = controller;
        this.key = key;
        this.page = topPage;
    }

    /**
     * Dismissal uses the page stored at construction, not a page argument, and runs only after the
     * base handling returns.
     */
    @Override
    public final void onCardInfoFinished(CardGetDeviceCardInfoResultBean cardGetDeviceCardInfoResultBean, Context context, CardGetDeviceCardInfoRequestBean cardGetDeviceCardInfoRequestBean) {
        super.onCardInfoFinished(cardGetDeviceCardInfoResultBean, context, cardGetDeviceCardInfoRequestBean);
        ProgressDialogFragment.dismissIfShowing(this.page);
    }

    @Override
    public final void onCardInfoReceived(TopPage topPage, CardGetDeviceCardInfoResultBean cardGetDeviceCardInfoResultBean, Context context, CardGetDeviceCardInfoRequestBean cardGetDeviceCardInfoRequestBean) {
        // The dialog is closed on the page passed in, which need not be the stored page.
        ProgressDialogFragment.dismissIfShowing(topPage);
        this.controller.handleCardInfo(this.key, cardGetDeviceCardInfoResultBean);
    }
}
