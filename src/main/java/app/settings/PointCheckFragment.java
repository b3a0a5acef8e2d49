/*
 * Runs one point-check request through loader 1 and hands the result to a listener stored in the
 * fragment's arguments. onActivityCreated starts the loader unless the arguments already mark the
 * check as done. When the result arrives, PointCheckLoaderCallbacks finds the fragment by its tag,
 * writes done and success flags into the same arguments bundle, destroys the loader and calls the
 * listener. Because the flags are kept in the arguments, a finished check is not started again.
 */
package app.settings;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.io.Serializable;

import androidx.loader.app.LoaderManager;
import edy.net.request.ApiResponse;
import edy.net.request.DialogRequestTask;
import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiTransformer;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.PointCheckActivePointRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.PointCheckActivePointResultBean;

public class PointCheckFragment extends Fragment {
    public static final int defaultId = 0;

    /**
     * Holds the tag used to look the fragment up again when a result arrives.
     */
    public abstract static class TagResultBase<Result> {
        public String tag;
    }

    /**
     * Serializable so it can be stored in the arguments bundle under ARGUMENT_KEY_LOAD_LISTENER.
     */
    public interface AuthResultListener extends Serializable {
        void onPointCheckResult(FragmentActivity activity, PointCheckActivePointResultBean response);
    }

    public static final class PointCheckLoaderCallbacks extends TagResultBase<PointCheckActivePointResultBean> implements DialogRequestTask.DialogCallback {
        @Override
        public final void onDialogResult(FragmentActivity activity, ApiResponse response) {
            // If no fragment has this tag, or it is of another type, the result is dropped without
            // calling any listener.
            Fragment f = activity.getSupportFragmentManager().findFragmentByTag(this.tag);
            if (f != null && (f instanceof PointCheckFragment)) {
                PointCheckFragment fragment = (PointCheckFragment) f;
                Bundle bundle = fragment.getArguments();
                AuthResultListener authResultListener = (AuthResultListener) bundle.getSerializable("ARGUMENT_KEY_LOAD_LISTENER");
                PointCheckActivePointResultBean bean = (PointCheckActivePointResultBean) response;
                // A null response is replaced by a result marked unsuccessful, so the listener
                // receives a non-null bean.
                if (bean == null) {
                    bean = new PointCheckActivePointResultBean();
                    bean.setSuccess(false);
                }
                boolean result = bean.isSuccess();
                bundle.putBoolean("INTERNAL_KEY_AUTH_MEDIUM_DONE", true);
                bundle.putBoolean("INTERNAL_KEY_AUTH_MEDIUM_SUCCESS", result);
                // Destroyed before the listener runs; id 1 matches the id passed to initLoader.
                LoaderManager.getInstance(fragment).destroyLoader(1);
                authResultListener.onPointCheckResult(activity, bean);
            }
        }
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!getArguments().getBoolean("INTERNAL_KEY_AUTH_MEDIUM_DONE", false)) {
            startAuthLoader(getLoaderManager(), getTag());
        }
    }

    public final void startAuthLoader(LoaderManager manager, String tag) {
        Bundle bundle = getArguments();
        FragmentActivity activity = getActivity();
        // Skipped when a previous result recorded success, so no loader is started.
        if (!bundle.getBoolean("INTERNAL_KEY_AUTH_MEDIUM_SUCCESS", false)) {
            PointCheckLoaderCallbacks callbacks = new PointCheckLoaderCallbacks();
            // the callbacks find this fragment again by its tag
            callbacks.tag = tag;
            manager.initLoader(1, null, new DialogRequestTask<>(activity, callbacks, new PointCheckActivePointRequestBean(getContext(), bundle.getString("ARGUMENT_KEY_CARD_IDM"), bundle.getString("ARGUMENT_KEY_EDY_NO")), new PointCheckActivePointResultBean(), new ApiTransformer<>()));
            // DONE stays false until onDialogResult sets it to true.
            bundle.putBoolean("INTERNAL_KEY_AUTH_MEDIUM_DONE", false);
        }
    }
}
