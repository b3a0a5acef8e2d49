package app.point.issuer;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import java.io.Serializable;

import edy.net.request.RequestLoader;
import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiRequest;
import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiResponse;
import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiTransformer;

/**
 * A screenless fragment that runs one duc request through a RequestLoader and hands the result to
 * the Serializable listener in its arguments (ARGUMENT_KEY_LOAD_LISTENER). Once a result has been
 * handed over (or the caller marked the request done), the done flag in the arguments keeps a
 * re-created fragment from sending it again; restart clears the flag and sends it anew.
 */
abstract class ApiLoaderFragment<D extends ApiResponse> extends Fragment
        implements LoaderManager.LoaderCallbacks<D> {

    static final String ARGUMENT_KEY_LOAD_LISTENER = "ARGUMENT_KEY_LOAD_LISTENER";
    static final String ARGUMENT_KEY_CARD_IDM = "ARGUMENT_KEY_CARD_IDM";
    static final String ARGUMENT_KEY_EDY_NO = "ARGUMENT_KEY_EDY_NO";

    abstract int loaderId();

    /** Argument key of the flag that the request is done. */
    abstract String doneKey();

    abstract ApiRequest buildRequest(FragmentActivity activity, Bundle arguments);

    abstract D newResult();

    abstract void deliver(FragmentActivity activity, Serializable listener, D result);

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A re-created fragment reattaches to a request still in flight instead of sending it anew.
        if (!getArguments().getBoolean(doneKey(), false)) {
            getLoaderManager().initLoader(loaderId(), null, this);
        }
    }

    final void start(LoaderManager loaderManager, String tag) {
        if (!getArguments().getBoolean(doneKey(), false)) {
            loaderManager.restartLoader(loaderId(), null, this);
        }
    }

    final void restart(LoaderManager loaderManager, String tag) {
        getArguments().putBoolean(doneKey(), false);
        start(loaderManager, tag);
    }

    @Override
    public Loader<D> onCreateLoader(int id, Bundle args) {
        FragmentActivity activity = requireActivity();
        return new RequestLoader(activity, buildRequest(activity, getArguments()), new ApiTransformer(), newResult());
    }

    @Override
    public void onLoadFinished(Loader<D> loader, D data) {
        Bundle arguments = getArguments();
        FragmentActivity activity = getActivity();
        // A request cancelled by the caller, or a result already handed over, is not delivered.
        if (arguments.getBoolean(doneKey(), false) || activity == null) {
            return;
        }
        arguments.putBoolean(doneKey(), true);
        D result = data;
        if (result == null) {
            result = newResult();
            result.setSuccess(false);
        }
        deliver(activity, arguments.getSerializable(ARGUMENT_KEY_LOAD_LISTENER), result);
    }

    @Override
    public void onLoaderReset(Loader<D> loader) {
    }
}
