/*
 * Fetches approval info for a card and payment way from a headless fragment registered under its
 * class name, and reports the result to a listener stored in the fragment's arguments. show reuses
 * an existing fragment by rewriting its arguments and requesting at once, or adds a new one that
 * starts the request from onActivityCreated. The request runs as loader 1 via DialogRequestTask,
 * and ApprovingInfoTask finds the fragment by tag when the response arrives. A done flag and a
 * success flag in the arguments bundle decide when a request repeats, and resetInfoState clears
 * success so the next request runs again.
 */
package app.charge.fragments;

import payment.model.FirstAuthTrigger;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.io.Serializable;

import edy.net.request.ApiResponse;
import edy.net.request.DialogRequestTask;
import edy.net.request.RequestLoader;

import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiTransformer;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.ChargeGetRbApprovingInfoRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeGetRbApprovingInfoResultBean;

/**
 * 審査状況（ApprovingInfo）を取得するFragment.
 * 複数のActivityからのレスポンス受信に対応できるようにtagを保持するようにしている.
 */
public class RbApprovingInfoFragment extends Fragment {

    /**
     * 審査状況取得完了時の処理を定義するListener
     */
    public interface ApprovingInfoListener extends Serializable {
        void onInfoLoaded(FragmentActivity activity, ChargeGetRbApprovingInfoResultBean resultBean);
    }

    /**
     * Only the success flag is cleared: a following show or requestInfo fetches again, but
     * onActivityCreated still skips the fetch while the done flag is true.
     */
    public static void resetInfoState(FragmentManager manager) {
        Fragment fragment = manager.findFragmentByTag(RbApprovingInfoFragment.class.getName());
        if (fragment != null && fragment instanceof RbApprovingInfoFragment) {
            fragment.getArguments().putBoolean(INTERNAL_KEY_GET_INFO_SUCCESS, false);
        }
    }

    /**
     * Cancels loader 1 and sets the done flag so a recreated activity does not restart the fetch;
     * the success flag keeps its value.
     */
    public static void cancelLoading(FragmentActivity activity) {
        Fragment dummy = activity.getSupportFragmentManager().findFragmentByTag(RbApprovingInfoFragment.class.getName());
        if (dummy != null && dummy instanceof RbApprovingInfoFragment) {
            ((RequestLoader) dummy.getLoaderManager().getLoader(1)).cancel();
            dummy.getArguments().putBoolean(INTERNAL_KEY_GET_INFO_DONE, true);
        }
    }

    // 審査状況取得が完了・成功したかどうかを確認するフラグ
    protected static final String INTERNAL_KEY_GET_INFO_DONE = "INTERNAL_KEY_GET_INFO_DONE";
    /**
     * While this is true, requestInfo does nothing, until resetInfoState sets it back to false.
     */
    protected static final String INTERNAL_KEY_GET_INFO_SUCCESS = "INTERNAL_KEY_GET_INFO_SUCCESS";
    // 引数用Key
    protected static final String ARGUMENT_KEY_LOAD_LISTENER = "ARGUMENT_KEY_LOAD_LISTENER";
    protected static final String ARGUMENT_KEY_CARD_IDM = "ARGUMENT_KEY_CARD_IDM";
    protected static final String ARGUMENT_KEY_EDY_NO = "ARGUMENT_KEY_EDY_NO";
    protected static final String ARGUMENT_KEY_PAYMENT_WAY_ID = "ARGUMENT_KEY_PAYMENT_WAY_ID";
    // 初回認証のトリガー
    protected static final String ARGUMENT_KEY_RAKUTEN_BANK_FIRST_AUTH_TRIGGER = "ARGUMENT_KEY_RAKUTEN_BANK_FIRST_AUTH_TRIGGER";

    /**
     * The transaction is only used when no fragment exists yet, and the caller must commit it.
     */
    public static void show(FragmentManager manager, FragmentTransaction transaction,
                            String idm, String eno, ApprovingInfoListener listener, String paymentWayId,
                            FirstAuthTrigger firstAuthTrigger) {
        String tag = RbApprovingInfoFragment.class.getName();
        Fragment fragment = manager.findFragmentByTag(tag);
        if (fragment != null && fragment instanceof RbApprovingInfoFragment) {
            Fragment frag = fragment;
            RbApprovingInfoFragment f = (RbApprovingInfoFragment) frag;

            // All five arguments are replaced before requesting, so the request and later callback
            // use this call's listener and values; if an earlier fetch succeeded and
            // resetInfoState was not called, nothing is requested and this listener is not called.
            Bundle args = frag.getArguments();
            args.putSerializable(ARGUMENT_KEY_LOAD_LISTENER, listener);
            args.putString(ARGUMENT_KEY_CARD_IDM, idm);
            args.putString(ARGUMENT_KEY_EDY_NO, eno);
            args.putString(ARGUMENT_KEY_PAYMENT_WAY_ID, paymentWayId);
            args.putSerializable(ARGUMENT_KEY_RAKUTEN_BANK_FIRST_AUTH_TRIGGER, firstAuthTrigger);

            f.requestInfo(frag.getLoaderManager(), frag.getTag());
            return;
        }

        // The request is not started here because the fragment has no activity or loader manager
        // until it is attached.
        RbApprovingInfoFragment newFragment = new RbApprovingInfoFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARGUMENT_KEY_LOAD_LISTENER, listener);
        args.putString(ARGUMENT_KEY_CARD_IDM, idm);
        args.putString(ARGUMENT_KEY_EDY_NO, eno);
        args.putString(ARGUMENT_KEY_PAYMENT_WAY_ID, paymentWayId);
        args.putSerializable(ARGUMENT_KEY_RAKUTEN_BANK_FIRST_AUTH_TRIGGER, firstAuthTrigger);
        newFragment.setArguments(args);

        transaction.add(newFragment, tag);
    }

    /**
     * Builds the request from whatever the arguments hold at call time, including the payment way
     * id and first-auth trigger, which may be null when show was passed null.
     */
    public final void requestInfo(androidx.loader.app.LoaderManager manager, String tag) {
        Bundle args = getArguments();
        FragmentActivity activity = getActivity();

        if (!args.getBoolean(INTERNAL_KEY_GET_INFO_SUCCESS, false)) {
            ChargeGetRbApprovingInfoRequestBean requestBean = new ChargeGetRbApprovingInfoRequestBean(activity,
                args.getString(ARGUMENT_KEY_CARD_IDM),
                args.getString(ARGUMENT_KEY_EDY_NO),
                args.getString(ARGUMENT_KEY_PAYMENT_WAY_ID),
                (FirstAuthTrigger) args.getSerializable(ARGUMENT_KEY_RAKUTEN_BANK_FIRST_AUTH_TRIGGER));

            ChargeGetRbApprovingInfoResultBean ret = new ChargeGetRbApprovingInfoResultBean();
            ApiTransformer transformer = new ApiTransformer();
            ApprovingInfoTask delegate = new ApprovingInfoTask();
            delegate.tag = tag;
            DialogRequestTask<ChargeGetRbApprovingInfoRequestBean, ChargeGetRbApprovingInfoResultBean> task = new DialogRequestTask<>(activity, delegate, requestBean, ret, transformer);
            // Restarting id 1 replaces a fetch still in progress, so two quick calls to show leave
            // only the second request running.
            manager.restartLoader(1, null, task);

            // The done flag goes false while the request runs, so a recreation before the result
            // lets onActivityCreated start it once more.
            args.putBoolean(INTERNAL_KEY_GET_INFO_DONE, false);
        }
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle args = getArguments();
        // For example, after a failed fetch done is true and success false: recreation does not
        // refetch, but the next show does.
        if (!args.getBoolean(INTERNAL_KEY_GET_INFO_DONE, false)) {
            requestInfo(getLoaderManager(), getTag());
        }
    }

    /**
     * Only the tag is kept, so a response arriving after recreation reaches the fragment found by
     * that tag.
     */
    public static final class ApprovingInfoTask extends FragmentTagHolder<ChargeGetRbApprovingInfoResultBean> implements DialogRequestTask.DialogCallback {
        @Override
        public final void onDialogResult(FragmentActivity activity, ApiResponse apiResponse) {
            // tagを元にFragmentを取得する
            Fragment f = activity.getSupportFragmentManager().findFragmentByTag(this.tag);
            // A result for a fragment that has been removed is ignored and the flags stay as they
            // were.
            if (f == null || !(f instanceof RbApprovingInfoFragment)) {
                return;
            }

            RbApprovingInfoFragment getListFragment = (RbApprovingInfoFragment) f;

            Bundle args = getListFragment.getArguments();
            ApprovingInfoListener listener = (ApprovingInfoListener) args.getSerializable(ARGUMENT_KEY_LOAD_LISTENER);
            ChargeGetRbApprovingInfoResultBean result = (ChargeGetRbApprovingInfoResultBean) apiResponse;
            final boolean success;

            // A null response is reported as a new failure bean, so the listener never receives
            // null and success is recorded as false.
            if (result == null) {
                success = false;
                result = new ChargeGetRbApprovingInfoResultBean();
                result.setSuccess(false);
            } else {
                success = result.isSuccess();
            }

            // Destroying loader 1 ends this request before the listener runs; the done and success
            // flags are set only after the listener returns.
            androidx.loader.app.LoaderManager.getInstance(getListFragment).destroyLoader(1);
            listener.onInfoLoaded(activity, result);
            args.putBoolean(INTERNAL_KEY_GET_INFO_DONE, true);
            args.putBoolean(INTERNAL_KEY_GET_INFO_SUCCESS, success);
        }
    }

    /**
     * Carries the tag that requestInfo assigns before the task is passed to the loader.
     */
    public static abstract class FragmentTagHolder<Result> {
        public String tag;
    }
}
