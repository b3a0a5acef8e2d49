/*
 * Starts a card session and shows its progress. startSetting shows the read-card dialog, chooses a
 * session source from its flag, enables NFC reader mode and starts a session that reports to a
 * ProgressCallback; that callback gets an error state at once if the start fails.
 * ProgressCallback's static handleResult forwards progress values to ProgressDialogFragment,
 * except value 20, which builds confirm-dialog parameters and updates or adds the tagged progress
 * dialog.
 */
package app.edy.posac;

import base.BaseActivity;
import app.charge.ErrorHandler;
import app.charge.FelicaError;
import app.charge.ResultState;
import app.dialog.ProgressDialogFragment;
import app.dialog.ReadCardDialogFragment;
import params.ConfirmDialogParams;
import app.fss.FssSessionSource;
import app.nfc3.NfcHelper;
import app.session.EntranceAccessCardSession;
import app.session.PreferencesCardSession;
import app.session.SessionCallbacks;
import app.steps.ProgressMessageUpdater;
import app.steps.ProgressStepUpdater;
import app.util.ClientFactory;
import app.util.EventSink;
import app.util.TransactionState;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class ProgressActivity extends BaseActivity {

    /**
     * An ordinal of true picks EntranceAccessCardSession and false picks PreferencesCardSession;
     * the same flag goes to ProgressCallback.
     */
    public final void startSetting(boolean ordinal) {

        int defaultFlag = ReadCardDialogFragment.defaultFlag;
        // Shown before any session work, so the dialog is up even when the start fails below.
        ReadCardDialogFragment.showDialog(getSupportFragmentManager(), false, false, false, null);

        FssSessionSource callback;
        if (ordinal == false) {
            callback = new PreferencesCardSession(this);
        } else {
            callback = new EntranceAccessCardSession(this);
        }
        SessionCallbacks.ProgressCallbackBase<ProgressActivity> callback1 = new ProgressCallback(this, ordinal);

        NfcHelper.enableReaderMode(this);
        EventSink session = ClientFactory.createSession(this);

        session.setResultHandler(callback1);
        // The handler, active flag and callback are all set before start(), which is the call that
        // runs the session.
        session.setActive(false);

        session.setCallback(callback);

        boolean started = session.start();

        // When start returns false, an ERROR state is built with NO_ADDED_INFO and a message
        // string resource. It is passed to the same onResult the session was given, so both
        // outcomes reach one handler.
        if (true != started) {
            TransactionState state = new TransactionState();
            state.state = ResultState.ERROR;

            state.additionalInfo = FelicaError.NO_ADDED_INFO;
            String msg = getString(2131755720);
            state.reference = msg;

            callback1.onResult(state);
        }
    }

    public static final class ProgressCallback extends SessionCallbacks.ProgressCallbackBase<ProgressActivity> {

        public ProgressCallback(ProgressActivity activity, boolean ordinal) {
            super(activity, ordinal);
        }

        /**
         * Value 20 takes the confirm-dialog path; every other value goes with its args to
         * postProgress with false. Example: value 5 posts progress, while value 20 shows or
         * updates the dialog.
         */
        public static void handleResult(ProgressActivity progressActivity, int value, Object... args) {

            if (value != 20) {
                ProgressDialogFragment.postProgress(false, progressActivity, value, args);
            } else {
                ConfirmDialogParams params = new ConfirmDialogParams();
                ErrorHandler.setRetryProgress(params, progressActivity);

                int r = 2131756240;
                String title = progressActivity.getString(r);
                params.title = title;

                ConfirmDialogParams paramsRet = params;

                params.fallbackUpdater = new ProgressMessageUpdater();

                paramsRet.updater = new ProgressStepUpdater();

                int flags = ProgressDialogFragment.DEFAULT_VALUE;

                try {
                    // Any RuntimeException from here to the commit is caught and dropped, so
                    // handleResult does not throw.
                    FragmentManager fragmentManager = progressActivity.getSupportFragmentManager();
                    String tag = "PROGRESS_DIALOG_FRAGMENT_TAG";
                    Fragment fragment = fragmentManager.findFragmentByTag(tag);
                    // A fragment of another type under this tag falls to the add branch.
                    boolean found = fragment != null && fragment instanceof ProgressDialogFragment;

                    // Update the progress dialog already shown, or add a new one.
                    if (found) {
                        ProgressDialogFragment progressDialogFragment = (ProgressDialogFragment) fragment;
                        String fieldKey = "DIALOG_INFO";

                        // The arguments are replaced as well as the view, so a recreated fragment
                        // restores the new parameters with the progress settings already shown.
                        Bundle dialogArgs = progressDialogFragment.getArguments();
                        ProgressDialogFragment.updateDialog(progressDialogFragment, paramsRet);

                        dialogArgs.putSerializable(fieldKey, paramsRet);

                    } else {
                        fragment = new ProgressDialogFragment();

                        Bundle dialogArgs = new Bundle();

                        String fieldKey = "DIALOG_INFO";
                        dialogArgs.putSerializable(fieldKey, paramsRet);

                        fragment.setArguments(dialogArgs);

                        FragmentTransaction transaction = fragmentManager.beginTransaction();
                        int id = 0;
                        // Container id 0 attaches the fragment to no view container.
                        transaction.add(id, fragment, tag);
                        // Allows the commit after the activity state is saved, where a plain
                        // commit would throw; the change may then be lost on recreation.
                        transaction.commitAllowingStateLoss();

                    }
                } catch (RuntimeException e) {
                }
            }
        }
    }

}
