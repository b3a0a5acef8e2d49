/*
 * Card-info callback that forwards each received result to a four-argument function given at
 * construction; the finished event keeps the base class handling.
 */
package app.balance;

import app.click.topmenu.CardInfoCallback;

import android.content.Context;

import jp.belvevio.edyapp.android.common.network.servers.duc.requests.CardGetDeviceCardInfoRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.CardGetDeviceCardInfoResultBean;
import jp.belvevio.edyapp.android.view.top.TopPage;

import kotlin.jvm.functions.Function4;

public final class CardInfoLambdaCallback extends CardInfoFlow.CardInfoCallbackBase {
    /**
     * Typed as Function4, so the CardInfoCallback passed in is used only through invoke.
     */
    public final Function4 callback;

    public CardInfoLambdaCallback(CardInfoFlow controller, CardInfoCallback callback) {
        controller.super();
        this.callback = callback;
    }

    @Override
    public final void onCardInfoReceived(TopPage topPage, CardGetDeviceCardInfoResultBean cardGetDeviceCardInfoResultBean, Context context, CardGetDeviceCardInfoRequestBean cardGetDeviceCardInfoRequestBean) {
        // Arguments pass through in the order page, result, context, request; the return value is
        // dropped.
        this.callback.invoke(topPage, cardGetDeviceCardInfoResultBean, context, cardGetDeviceCardInfoRequestBean);
    }
}
