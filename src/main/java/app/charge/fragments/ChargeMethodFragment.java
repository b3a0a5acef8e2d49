/*
 * Fetches charge methods from a headless fragment found by its class-name tag and passes the
 * result to a listener kept in the fragment's arguments. show either updates an existing fragment
 * and requests at once, or adds a new fragment that starts the request in onActivityCreated. Each
 * request runs as loader 1 through a DialogRequestTask whose ChargeMethodTask callback finds the
 * fragment again by tag. A done flag and a success flag in the same arguments bundle decide
 * whether a request is started again.
 */
package app.charge.fragments;

import payment.model.ChargeSetting;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.io.Serializable;

import app.charge2.ChargeFlow;

import edy.net.request.ApiResponse;
import edy.net.request.DialogRequestTask;
import edy.net.request.RequestLoader;

import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiTransformer;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.ChargeGetChargeMethodRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeGetChargeMethodResultBean;

/**
 * チャージ方法を取得するFragment.
 * 複数のActivityからのレスポンス受信に対応できるようにtagを保持するようにしている
 */
public class ChargeMethodFragment extends Fragment {

    /**
     * チャージ方法取得完了時の処理を定義するListener
     */
    public interface ChargeMethodListener extends Serializable {
        void onChargeMethodLoaded(FragmentActivity activity, ChargeGetChargeMethodResultBean resultBean);
    }

    /**
     * Cancels loader 1 and marks the fetch as done, so onActivityCreated will not restart it after
     * recreation; the success flag is left as it was.
     */
    public static void cancelLoading(FragmentActivity activity) {
        Fragment dummy = activity.getSupportFragmentManager().findFragmentByTag(ChargeMethodFragment.class.getName());
        if (dummy != null && dummy instanceof ChargeMethodFragment) {
            ((RequestLoader) dummy.getLoaderManager().getLoader(1)).cancel();
            dummy.getArguments().putBoolean(INTERNAL_KEY_GET_CHARGE_METHOD_DONE, true);
        }
    }

    public static final int LOADER_ID = 0;

    // 取得が完了・成功したかどうかを確認するフラグ
    private static final String INTERNAL_KEY_GET_CHARGE_METHOD_DONE = "INTERNAL_KEY_GET_CHARGE_METHOD_DONE";
    /**
     * Once true, requestChargeMethod skips every later request for this fragment.
     */
    private static final String INTERNAL_KEY_GET_CHARGE_METHOD_SUCCESS = "INTERNAL_KEY_GET_CHARGE_METHOD_SUCCESS";

    // 引数用Key
    private static final String ARGUMENT_KEY_LOAD_LISTENER = "ARGUMENT_KEY_LOAD_LISTENER";
    private static final String ARGUMENT_KEY_CARD_IDM = "ARGUMENT_KEY_CARD_IDM";
    private static final String ARGUMENT_KEY_EDY_NO = "ARGUMENT_KEY_EDY_NO";
    private static final String ARGUMENT_KEY_CHARGE_METHOD_TYPE = "ARGUMENT_KEY_CHARGE_METHOD_TYPE";

    /**
     * The caller commits the transaction, which only the new-fragment branch uses.
     */
    public static void show(FragmentManager manager, FragmentTransaction transaction,
                            String cardIdm, String edyNo, ChargeFlow.ChargeResultListener listener,
                            ChargeSetting chargeSetting) {
        String tag = ChargeMethodFragment.class.getName();
        Fragment fragment = manager.findFragmentByTag(tag);
        if (fragment != null && fragment instanceof ChargeMethodFragment) {
            Fragment frag = fragment;
            ChargeMethodFragment f = (ChargeMethodFragment) frag;

            // Arguments are overwritten in place so the callback reads the new listener; after a
            // successful fetch no request is made, so a second show changes the arguments but
            // never calls its listener.
            Bundle args = frag.getArguments();
            args.putSerializable(ARGUMENT_KEY_LOAD_LISTENER, listener);
            args.putString(ARGUMENT_KEY_CARD_IDM, cardIdm);
            args.putString(ARGUMENT_KEY_EDY_NO, edyNo);
            args.putSerializable(ARGUMENT_KEY_CHARGE_METHOD_TYPE, chargeSetting);

            f.requestChargeMethod(frag.getLoaderManager(), frag.getTag());
            return;
        }

        // A new fragment has no activity or loader manager yet, so the request waits for
        // onActivityCreated, which finds no done flag and starts it.
        ChargeMethodFragment newFragment = new ChargeMethodFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARGUMENT_KEY_LOAD_LISTENER, listener);
        args.putString(ARGUMENT_KEY_CARD_IDM, cardIdm);
        args.putString(ARGUMENT_KEY_EDY_NO, edyNo);
        args.putSerializable(ARGUMENT_KEY_CHARGE_METHOD_TYPE, chargeSetting);
        newFragment.setArguments(args);
        transaction.add(newFragment, tag);
    }

    /**
     * restartLoader replaces any request still running under id 1 instead of starting a second one
     * beside it.
     */
    public final void requestChargeMethod(androidx.loader.app.LoaderManager manager, String tag) {
        Bundle args = getArguments();
        FragmentActivity activity = getActivity();

        if (!args.getBoolean(INTERNAL_KEY_GET_CHARGE_METHOD_SUCCESS, false)) {
            ChargeGetChargeMethodRequestBean requestBean = new ChargeGetChargeMethodRequestBean(activity,
                    args.getString(ARGUMENT_KEY_CARD_IDM),
                    args.getString(ARGUMENT_KEY_EDY_NO),
                    (ChargeSetting) args.getSerializable(ARGUMENT_KEY_CHARGE_METHOD_TYPE),
                    null,
                    null);

            ChargeGetChargeMethodResultBean ret = new ChargeGetChargeMethodResultBean();
            ApiTransformer transformer = new ApiTransformer();
            ChargeMethodTask delegate = new ChargeMethodTask();
            // The callback keeps only the tag and looks the fragment up again when the result
            // arrives.
            delegate.tag = tag;
            DialogRequestTask<ChargeGetChargeMethodRequestBean, ChargeGetChargeMethodResultBean> task = new DialogRequestTask<>(activity, delegate, requestBean, ret, transformer);
            manager.restartLoader(1, null, task);

            // Marks the fetch as in flight, so a recreation before the result starts it again.
            args.putBoolean(INTERNAL_KEY_GET_CHARGE_METHOD_DONE, false);
        }
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle args = getArguments();
        // A missing flag counts as not done, which covers the first attach.
        if (!args.getBoolean(INTERNAL_KEY_GET_CHARGE_METHOD_DONE, false)) {
            requestChargeMethod(getLoaderManager(), getTag());
        }
    }

    public final static class ChargeMethodTask extends ChargeMethodTagHolder<ChargeGetChargeMethodResultBean> implements DialogRequestTask.DialogCallback {

        @Override
        public final void onDialogResult(FragmentActivity activity, ApiResponse apiResponse) {
            // tagを元にFragmentを取得する
            Fragment f = activity.getSupportFragmentManager().findFragmentByTag(this.tag);
            // If the fragment is gone, the result is dropped and no flag or listener is touched.
            if (f == null || !(f instanceof ChargeMethodFragment)) {
                return;
            }

            ChargeMethodFragment getListFragment = (ChargeMethodFragment) f;

            Bundle args = getListFragment.getArguments();
            ChargeMethodListener listener = (ChargeMethodListener) args.getSerializable(ARGUMENT_KEY_LOAD_LISTENER);
            ChargeGetChargeMethodResultBean result = (ChargeGetChargeMethodResultBean) apiResponse;
            final boolean success;

            // A null response becomes a failure bean, so the listener gets a non-null result and
            // success is false.
            if (result == null) {
                result = new ChargeGetChargeMethodResultBean();
                success = false;
                result.setSuccess(false);
            } else {
                success = result.isSuccess();
            }

            // 完了
            androidx.loader.app.LoaderManager.getInstance(getListFragment).destroyLoader(1);
            // The flags are written only after the listener returns, so during the callback they
            // still hold the earlier state.
            listener.onChargeMethodLoaded(activity, result);
            args.putBoolean(INTERNAL_KEY_GET_CHARGE_METHOD_DONE, true);
            args.putBoolean(INTERNAL_KEY_GET_CHARGE_METHOD_SUCCESS, success);
        }
    }

    /**
     * Holds the tag that requestChargeMethod sets before handing the task to the loader.
     */
    public static abstract class ChargeMethodTagHolder<Result> {
        public String tag;
    }

}
