/*
 * Starts the au ID authentication through the shared loader base. reload clears the done flag and
 * restarts loader 1. The base builds the request from the card arguments. The reply, or an empty
 * failed result when the loader yields no data, goes once to the AuAuthListener kept in the
 * arguments.
 */
package app.point.issuer;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;

import java.io.Serializable;

import jp.belvevio.edyapp.android.common.network.servers.duc.requests.PointStartAuthAuIdRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.PointStartAuthAuIdResultBean;
import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiRequest;

/**
 * Starts the au ID authentication of a card (ARGUMENT_KEY_CARD_IDM, ARGUMENT_KEY_EDY_NO) and hands
 * the page to open (redirect URL, method, post parameters) to the AuAuthListener. The caller
 * stops it by setting INTERNAL_KEY_AU_AUTH_DONE.
 */
public class AuAuthFragment extends ApiLoaderFragment<PointStartAuthAuIdResultBean> {

    public static final int LOADER_ID = 1;

    public interface AuAuthListener extends Serializable {
        void onAuthResult(FragmentActivity activity, PointStartAuthAuIdResultBean result);
    }

    /**
     * Unlike start, this sends the request even after a result was delivered, because restart
     * first resets the done flag.
     */
    public final void reload(LoaderManager loaderManager, String tag) {
        restart(loaderManager, tag);
    }

    @Override
    final int loaderId() {
        return LOADER_ID;
    }

    @Override
    final String doneKey() {
        // The base sets this flag after handing over a result, so a re-created fragment does not
        // deliver the result a second time.
        return "INTERNAL_KEY_AU_AUTH_DONE";
    }

    @Override
    final ApiRequest buildRequest(FragmentActivity activity, Bundle arguments) {
        return new PointStartAuthAuIdRequestBean(activity.getApplicationContext(),
                arguments.getString(ARGUMENT_KEY_CARD_IDM), arguments.getString(ARGUMENT_KEY_EDY_NO));
    }

    @Override
    final PointStartAuthAuIdResultBean newResult() {
        return new PointStartAuthAuIdResultBean();
    }

    @Override
    final void deliver(FragmentActivity activity, Serializable listener, PointStartAuthAuIdResultBean result) {
        ((AuAuthListener) listener).onAuthResult(activity, result);
    }
}
