/*
 * Fetches the au point account under loader 2, and its reply goes once to the AuInfoListener. The
 * request carries the card IDm, the Edy number and the redirect URL from the arguments. reload
 * resets the done flag so the account can be fetched again.
 */
package app.point.issuer;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;

import java.io.Serializable;

import jp.belvevio.edyapp.android.common.network.servers.duc.requests.PointGetAuInfoRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.PointGetAuInfoResultBean;
import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiRequest;

/**
 * Fetches the au point account of a card once the au pages have led to the redirect URL
 * (ARGUMENT_KEY_REDIRECT_URL) and hands it to the AuInfoListener.
 */
public class AuInfoFragment extends ApiLoaderFragment<PointGetAuInfoResultBean> {

    public static final int LOADER_ID = 2;

    public interface AuInfoListener extends Serializable {
        void onInfoResult(FragmentActivity activity, PointGetAuInfoResultBean result);
    }

    public final void reload(LoaderManager loaderManager, String tag) {
        restart(loaderManager, tag);
    }

    @Override
    final int loaderId() {
        return LOADER_ID;
    }

    @Override
    final String doneKey() {
        return "INTERNAL_KEY_AU_INFO_DONE";
    }

    @Override
    final ApiRequest buildRequest(FragmentActivity activity, Bundle arguments) {
        // Any missing argument reaches the request as a null string, and the request gets the
        // application context rather than the activity.
        return new PointGetAuInfoRequestBean(activity.getApplicationContext(),
                arguments.getString(ARGUMENT_KEY_CARD_IDM), arguments.getString(ARGUMENT_KEY_EDY_NO),
                arguments.getString("ARGUMENT_KEY_REDIRECT_URL"));
    }

    @Override
    final PointGetAuInfoResultBean newResult() {
        // This also gives the result handed to the listener, marked unsuccessful, when the loader
        // finishes with no data.
        return new PointGetAuInfoResultBean();
    }

    @Override
    final void deliver(FragmentActivity activity, Serializable listener, PointGetAuInfoResultBean result) {
        ((AuInfoListener) listener).onInfoResult(activity, result);
    }
}
