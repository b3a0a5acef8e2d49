package app.point.issuer;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;

import java.io.Serializable;

import edy.net.request.ApiResponse;
import edy.net.request.DialogRequestTask;

import jp.belvevio.edyapp.android.common.network.servers.duc.requests.PointGetNextViewRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.PointGetNextViewResultBean;
import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiTransformer;

/**
 * A view-less fragment that asks the server which screen comes next for the chosen point issuer
 * (SelectedPointClickListener adds it) and hands the reply to the NextViewListener in its
 * arguments. A successful load is recorded in the arguments, so a re-created fragment does not
 * send the request again; SelectedPointClickListener clears the flag before a new choice.
 */
public class NextViewFragment extends Fragment {

    private static final int LOADER_ID = 1;

    private static final String ARGUMENT_KEY_CARD_IDM = "ARGUMENT_KEY_CARD_IDM";
    private static final String ARGUMENT_KEY_EDY_NO = "ARGUMENT_KEY_EDY_NO";
    private static final String ARGUMENT_KEY_POINT_ISSUER_ID = "ARGUMENT_KEY_POINT_ISSUER_ID";
    private static final String ARGUMENT_KEY_LOAD_LISTENER = "ARGUMENT_KEY_LOAD_LISTENER";
    private static final String INTERNAL_KEY_NEXTSCREEN_LOAD_SUCCESS = "INTERNAL_KEY_NEXTSCREEN_LOAD_SUCCESS";

    /** Receives the next-screen reply; kept in the arguments, so it must be Serializable. */
    public interface NextViewListener extends Serializable {
        void onNextView(FragmentActivity fragmentActivity, PointGetNextViewResultBean nextViewResult);
    }

    /** Delivers the reply to the fragment found again by its tag (a re-created fragment still gets it). */
    public static final class NextViewLoader implements DialogRequestTask.DialogCallback {
        public final String tag;

        public NextViewLoader(String tag) {
            this.tag = tag;
        }

        @Override
        public final void onDialogResult(FragmentActivity activity, ApiResponse response) {
            Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
            if (!(fragment instanceof NextViewFragment)) {
                return;
            }
            NextViewFragment launcher = (NextViewFragment) fragment;
            NextViewListener listener = (NextViewListener) launcher.getArguments().getSerializable(ARGUMENT_KEY_LOAD_LISTENER);

            // No reply counts as a failed one, so the listener never receives null.
            PointGetNextViewResultBean result = (PointGetNextViewResultBean) response;
            if (result == null) {
                result = new PointGetNextViewResultBean();
                result.setSuccess(false);
            }
            LoaderManager.getInstance(launcher).destroyLoader(LOADER_ID);
            launcher.getArguments().putBoolean(INTERNAL_KEY_NEXTSCREEN_LOAD_SUCCESS, result.isSuccess());
            if (listener != null) {
                listener.onNextView(activity, result);
            }
        }
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        startNextView(getLoaderManager(), getTag());
    }

    /** Sends the next-screen request for the issuer in the arguments, unless it already succeeded. */
    public final void startNextView(LoaderManager loaderManager, String tag) {
        Bundle args = getArguments();
        FragmentActivity activity = getActivity();
        if (args == null || activity == null || args.getBoolean(INTERNAL_KEY_NEXTSCREEN_LOAD_SUCCESS, false)) {
            return;
        }
        PointGetNextViewRequestBean request = new PointGetNextViewRequestBean(activity.getApplicationContext(),
                args.getString(ARGUMENT_KEY_CARD_IDM), args.getString(ARGUMENT_KEY_EDY_NO),
                args.getString(ARGUMENT_KEY_POINT_ISSUER_ID));
        // restartLoader: a new choice replaces the request of an earlier one.
        loaderManager.restartLoader(LOADER_ID, null, new DialogRequestTask<>(activity, new NextViewLoader(tag), request,
                new PointGetNextViewResultBean(), new ApiTransformer<>()));
    }
}
