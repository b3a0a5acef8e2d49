/*
 * Sends a link request under loader 3; the request was prepared elsewhere and stored whole in the
 * arguments. The reply, or an empty failed result, goes once to the LinkDirectPointListener.
 */
package app.point.issuer;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;

import java.io.Serializable;

import jp.belvevio.edyapp.android.common.network.servers.duc.requests.PointLinkDirectPointRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.PointLinkDirectPointResultBean;
import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiRequest;

/**
 * Sends the point link request built by the confirmation screen (ARGUMENT_KEY_REQUEST_BEAN) and
 * hands the result to the LinkDirectPointListener. INTERNAL_KEY_LINKDIRECTPOINT_SUCCESS marks a
 * request already answered; the caller clears it to send again.
 */
public class LinkDirectPointFragment extends ApiLoaderFragment<PointLinkDirectPointResultBean> {

    public static final int LOADER_ID = 3;

    public interface LinkDirectPointListener extends Serializable {
        void onLinkResult(FragmentActivity activity, PointLinkDirectPointResultBean result);
    }

    /**
     * Calls start, not restart, so nothing is sent while the done flag is set; the caller must
     * clear the flag before a second attempt.
     */
    public final void startLink(LoaderManager loaderManager, String tag) {
        start(loaderManager, tag);
    }

    @Override
    final int loaderId() {
        return LOADER_ID;
    }

    @Override
    final String doneKey() {
        // Despite its name, the base sets this flag after delivering any result, failed ones
        // included.
        return "INTERNAL_KEY_LINKDIRECTPOINT_SUCCESS";
    }

    @Override
    final ApiRequest buildRequest(FragmentActivity activity, Bundle arguments) {
        // The bean is used as it was serialized into the arguments, so the activity is not needed
        // here; a missing bean gives a null request.
        return (PointLinkDirectPointRequestBean) arguments.getSerializable("ARGUMENT_KEY_REQUEST_BEAN");
    }

    @Override
    final PointLinkDirectPointResultBean newResult() {
        return new PointLinkDirectPointResultBean();
    }

    @Override
    final void deliver(FragmentActivity activity, Serializable listener, PointLinkDirectPointResultBean result) {
        ((LinkDirectPointListener) listener).onLinkResult(activity, result);
    }
}
