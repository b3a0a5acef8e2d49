/*
 * Runs a two-step member lookup behind a fragment: an authentication request on loader 1, then,
 * once it succeeds, a member-info request on loader 2 using the returned auth token. Both requests
 * run through DialogRequestTask, whose callback finds this fragment again by its tag and hands the
 * result to a LoadListener stored in the fragment's arguments. The arguments bundle is the shared
 * state: it carries the caller's card IDm, Edy number, password and listener, plus the success
 * flags and token the callbacks write. Loading starts in onActivityCreated, and a step whose
 * success flag is already set is skipped.
 */
package edy.member.loader;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;

import java.io.Serializable;

import edy.net.request.ApiResponse;
import edy.net.request.DialogRequestTask;

import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiTransformer;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.MemberServiceAuthRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.MemberServiceGetMemberInfoRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.MemberServiceAuthResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.MemberServiceGetMemberInfoResultBean;

public class MemberLoaderFragment extends Fragment {

    /**
     * Receives the lookup outcome; it lives in the arguments bundle, which is why it must be
     * Serializable, and is called with the activity current at delivery time.
     */
    public static interface LoadListener extends Serializable {
        void onAuthFailed(FragmentActivity activity, MemberServiceAuthResultBean result);

        /**
         * s is the auth token saved by the auth step, or null when none was stored under that key.
         */
        void onMemberInfoLoaded(FragmentActivity activity, MemberServiceGetMemberInfoResultBean result, String s);
    }

    /**
     * Keeps only the fragment's tag, not a reference, so each delivery looks the fragment up again
     * in whatever activity is passed in.
     */
    public abstract static class ResponseHandler<Result> {

        public final String tag;

        public void onDialogResult(FragmentActivity activity, ApiResponse response){
            notifyResult(activity, (Result) response);
        }

        public abstract void deliver(FragmentActivity activity, MemberLoaderFragment fragment, Result result, LoadListener loadlistener);

        public final void notifyResult(FragmentActivity activity, Result result) {
            // If no fragment has this tag, or it is not a MemberLoaderFragment, the result is
            // dropped and no listener runs.
            Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
            if (fragment != null && (fragment instanceof MemberLoaderFragment)) {
                MemberLoaderFragment memberloaderfragment = (MemberLoaderFragment) fragment;
                // The listener is read from the fragment's arguments on every delivery rather than
                // held by the handler.
                deliver(activity, memberloaderfragment, result, (LoadListener) memberloaderfragment.getArguments().getSerializable("ARGUMENT_KEY_LOAD_LISTENER"));
            }
        }

        public ResponseHandler(String s) {
            tag = s;
        }
    }

    /**
     * Delivers the member-info response from loader 2 and ends the lookup.
     */
    public static final class MemberInfoCallback extends ResponseHandler implements DialogRequestTask.DialogCallback {

        public MemberInfoCallback(String s) {
            super(s);
        }

        @Override
        public final void deliver(FragmentActivity activity, MemberLoaderFragment memberloaderfragment, Object result, LoadListener loadlistener) {
            MemberServiceGetMemberInfoResultBean memberservicegetmemberinforesultbean = (MemberServiceGetMemberInfoResultBean) result;
            MemberServiceGetMemberInfoResultBean memberservicegetmemberinforesultbean1;
            // A null result becomes a new bean marked unsuccessful, so the listener always gets a
            // non-null bean.
            if (memberservicegetmemberinforesultbean == null) {
                memberservicegetmemberinforesultbean1 = new MemberServiceGetMemberInfoResultBean();
                memberservicegetmemberinforesultbean1.setSuccess(false);
            } else {
                memberservicegetmemberinforesultbean1 = memberservicegetmemberinforesultbean;
            }
            boolean success = memberservicegetmemberinforesultbean1.isSuccess();
            Bundle bundle = memberloaderfragment.getArguments();
            // A true flag makes a later loadMemberInfo skip the request; false leaves it to be
            // sent again on the next call.
            bundle.putBoolean("INTERNAL_KEY_LAST_COMMUNICATE_SUCCESS", success);
            String authToken = bundle.getString("INTERNAL_KEY_RECEIVED_AUTH_TOKEN");
            // Destroying loader 2 lets a later initLoader with that id start a new request instead
            // of reusing this finished loader.
            LoaderManager.getInstance(memberloaderfragment).destroyLoader(2);
            loadlistener.onMemberInfoLoaded(activity, memberservicegetmemberinforesultbean1, authToken);
        }
    }

    /**
     * Delivers the authentication response from loader 1 and chains into the member-info step on
     * success.
     */
    public static final class AuthCallback extends ResponseHandler implements DialogRequestTask.DialogCallback {

        public AuthCallback(String s) {
            super(s);
        }

        @Override
        public final void deliver(FragmentActivity activity, MemberLoaderFragment memberloaderfragment, Object result, LoadListener loadlistener) {
            MemberServiceAuthResultBean memberserviceauthresultbean = (MemberServiceAuthResultBean) result;
            MemberServiceAuthResultBean memberserviceauthresultbean1;
            if (memberserviceauthresultbean == null) {
                memberserviceauthresultbean1 = new MemberServiceAuthResultBean();
                memberserviceauthresultbean1.setSuccess(false);
            } else {
                memberserviceauthresultbean1 = memberserviceauthresultbean;
            }
            boolean success = memberserviceauthresultbean1.isSuccess();
            // Once true, this flag makes loadAuth skip authentication and go straight to
            // loadMemberInfo.
            memberloaderfragment.getArguments().putBoolean("INTERNAL_KEY_AUTH_MEDIUM_SUCCESS", success);
            LoaderManager.getInstance(memberloaderfragment).destroyLoader(1);
            if (success) {
                // The token is stored before loadMemberInfo, which reads it from the arguments for
                // its request; tag is passed on so the next callback finds the same fragment.
                memberloaderfragment.getArguments().putString("INTERNAL_KEY_RECEIVED_AUTH_TOKEN", memberserviceauthresultbean1.getAuthToken());
                memberloaderfragment.loadMemberInfo(memberloaderfragment.getLoaderManager(), tag);
                return;
            } else {
                // On failure the member-info step is never started and onMemberInfoLoaded is not
                // called.
                loadlistener.onAuthFailed(activity, memberserviceauthresultbean1);
                return;
            }
        }
    }

    public final void loadAuth(LoaderManager loadermanager, String s) {
        Bundle bundle = getArguments();
        FragmentActivity activity = getActivity();
        // On first creation the flag is absent, so false, and the auth request is sent; after a
        // recorded success this branch is skipped.
        if (!bundle.getBoolean("INTERNAL_KEY_AUTH_MEDIUM_SUCCESS", false)) {
            AuthCallback authcallback = new AuthCallback(s);
            MemberServiceAuthRequestBean memberserviceauthrequestbean = new MemberServiceAuthRequestBean(activity.getApplicationContext(), bundle.getString("ARGUMENT_KEY_CARD_IDM"), bundle.getString("ARGUMENT_KEY_EDY_NO"), bundle.getString("ARGUMENT_KEY_PASSWORD"));
            MemberServiceAuthResultBean memberserviceauthresultbean = new MemberServiceAuthResultBean();
            // The DialogRequestTask is given as the loader callbacks and reports to authcallback,
            // which carries the tag s.
            loadermanager.initLoader(1, null, new DialogRequestTask<>(activity, authcallback, memberserviceauthrequestbean, memberserviceauthresultbean, new ApiTransformer<>()));
            return;
        } else {
            loadMemberInfo(loadermanager, s);
            return;
        }
    }

    /**
     * Sends the member-info request unless the previous one succeeded; in that case nothing is
     * sent and no listener is called.
     */
    public final void loadMemberInfo(LoaderManager loadermanager, String s) {
        Bundle bundle = getArguments();
        FragmentActivity activity = getActivity();
        if (!bundle.getBoolean("INTERNAL_KEY_LAST_COMMUNICATE_SUCCESS", false)) {
            MemberInfoCallback memberinfocallback = new MemberInfoCallback(s);
            // Uses the token stored by AuthCallback; it is null if no successful auth stored one.
            MemberServiceGetMemberInfoRequestBean membersvcgetmember_reqbean = new MemberServiceGetMemberInfoRequestBean(activity.getApplicationContext(), bundle.getString("ARGUMENT_KEY_CARD_IDM"), bundle.getString("ARGUMENT_KEY_EDY_NO"), bundle.getString("INTERNAL_KEY_RECEIVED_AUTH_TOKEN"));
            MemberServiceGetMemberInfoResultBean memberservicegetmemberinforesultbean = new MemberServiceGetMemberInfoResultBean();
            loadermanager.initLoader(2, null, new DialogRequestTask<>(activity, memberinfocallback, membersvcgetmember_reqbean, memberservicegetmemberinforesultbean, new ApiTransformer<>()));
        }
    }

    public MemberLoaderFragment() {
    }

    @Override
    public final void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // Starting here means getActivity is available for the application context in loadAuth;
        // getTag gives the tag the callbacks later search by.
        loadAuth(getLoaderManager(), getTag());
    }

    public static final int LOADER_ID = 0;

}
