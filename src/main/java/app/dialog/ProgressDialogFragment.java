/*
 * Manages one progress dialog per activity under a fixed fragment tag, configured by a
 * ConfirmDialogParams kept in the fragment arguments. show updates the text of an existing dialog
 * or adds a new fragment; showReplacing always adds a fresh one and removes the old one in the
 * same transaction; dismissIfShowing and its two aliases close it. Progress changes go through
 * postProgress, which posts to a main-looper handler that runs the params' updater, and when
 * polling is on, a chain of delayed poll messages asks the params' page factory for the next
 * progress value and delay. Handlers look the fragment up by tag when they run, so they act on
 * whichever fragment is current.
 */
package app.dialog;

import app.charge.AppUtils;
import params.ConfirmDialogParams;
import params.DialogParams;
import app.dialog2.SerializableDialogAction;
import app.dialog2.SerializablePageFactory;
import app.dialog2.SerializableProgressUpdater;
import util.pair.SerializablePair;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.lang.ref.WeakReference;

/**
 * プログレスダイアログ用の DialogFragment 実装
 */
public class ProgressDialogFragment extends DialogFragment {

    /**
     * Used as the container id for FragmentTransaction.add, which means no view container.
     */
    public static final int DEFAULT_VALUE = 0;

    public static void show(FragmentActivity activity, ConfirmDialogParams info) {
        try {
            FragmentManager manager = activity.getSupportFragmentManager();
            Fragment fragment = manager.findFragmentByTag("PROGRESS_DIALOG_FRAGMENT_TAG");
            boolean contains = fragment != null && fragment instanceof ProgressDialogFragment;
            if (contains) {
                ProgressDialogFragment dialogFragment = (ProgressDialogFragment) fragment;
                Bundle arguments = dialogFragment.getArguments();
                // On a visible dialog only message, title and cancelable change; updateDialog
                // copies the old progress state into info before storing it.
                updateDialog(dialogFragment, info);
                arguments.putSerializable("DIALOG_INFO", info);
            } else {
                Fragment newFragment = new ProgressDialogFragment();

                Bundle bundle = new Bundle();
                bundle.putSerializable("DIALOG_INFO", info);
                newFragment.setArguments(bundle);

                // タグを用いて表示を行う
                FragmentTransaction transaction = manager.beginTransaction();
                transaction.add(DEFAULT_VALUE, newFragment, "PROGRESS_DIALOG_FRAGMENT_TAG");
                transaction.commitAllowingStateLoss();
            }
        } catch (RuntimeException ignore) {
        }
    }

    public static void showReplacing(FragmentActivity activity, ConfirmDialogParams info) {
        try {
            FragmentManager manager = activity.getSupportFragmentManager();
            Fragment target = manager.findFragmentByTag("PROGRESS_DIALOG_FRAGMENT_TAG");
            boolean contains = (target != null) && (target instanceof ProgressDialogFragment);

            Fragment newFragment = new ProgressDialogFragment();

            Bundle bundle = new Bundle();
            bundle.putSerializable("DIALOG_INFO", info);
            newFragment.setArguments(bundle);

            // タグを用いて表示を行う
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(DEFAULT_VALUE, newFragment, "PROGRESS_DIALOG_FRAGMENT_TAG");
            // The add and the remove go in one commit, so the old dialog is swapped for a new one
            // built entirely from info, unlike show, which keeps the old progress state.
            if (contains) {
                transaction.remove(target);
            }
            transaction.commitAllowingStateLoss();
        } catch (RuntimeException ignore) {
        }
    }

    public static void dismissIfShowing(FragmentActivity activity) {
        try {
            FragmentManager manager = activity.getSupportFragmentManager();
            Fragment fragment = manager.findFragmentByTag("PROGRESS_DIALOG_FRAGMENT_TAG");
            boolean contains = (fragment != null) && (fragment instanceof ProgressDialogFragment);
            if (contains) {
                ProgressDialogFragment progressDialogFragment = (ProgressDialogFragment) fragment;
                progressDialogFragment.getFragmentManager();
                progressDialogFragment.getDialog();
                // Allowing state loss lets this run after state is saved; when no fragment holds
                // the tag, there is nothing to dismiss and the call returns quietly.
                progressDialogFragment.dismissAllowingStateLoss();
            }
        } catch (RuntimeException ignore) {
        }
    }

    /**
     * Same as dismissIfShowing, under the names other callers use.
     */
    public static void dismiss(FragmentActivity activity) {
        dismissIfShowing(activity);
    }

    public static void hideChargeProgressDialog(FragmentActivity activity) {
        dismissIfShowing(activity);
    }

    /**
     * polling travels in message.obj as a Boolean that ProgressUpdateHandler reads as a done flag:
     * true means the call came from the poll chain, and false starts a new poll chain when polling
     * is on. messageId is the progress key handed to the updater and to the page factory.
     */
    public static void postProgress(boolean polling, FragmentActivity activity, int messageId, Object... args) {
        Message message = Message.obtain();
        message.obj = polling;
        // A new handler per call carries messageId and args, because the Message carries only the
        // flag.
        ProgressUpdateHandler handler = new ProgressUpdateHandler(activity, messageId, args);
        // The message is queued on the main looper, so the update runs later even when this is
        // called on the main thread.
        handler.sendMessage(message);
    }

    @Override
    public final void onResume() {
        super.onResume();
        try {
            Bundle arguments = getArguments();
            ConfirmDialogParams info = (ConfirmDialogParams) arguments.getSerializable("DIALOG_INFO");
            // Each resume restarts polling from the dialog's current progress; the second value
            // from getPage is the delay in milliseconds before the first poll.
            if (info.polling) {
                SerializablePageFactory pager = info.poller;
                if (pager != null) {
                    FragmentActivity activity = getActivity();
                    Dialog dialog = getDialog();
                    ProgressDialog progressDialog = (ProgressDialog) dialog;
                    int progress = progressDialog.getProgress();

                    Message message = Message.obtain();
                    // arg1 records the progress the poll was scheduled for, and
                    // ProgressPollHandler acts only if the dialog still shows that value.
                    message.arg1 = progress;

                    // Example: progress 40 and getPage(40) returning (55, 1000) schedule a poll in
                    // 1000 ms that carries arg1 = 40.
                    SerializablePair<Integer, Integer> result = pager.getPage(progress);
                    ProgressPollHandler handler = new ProgressPollHandler(activity);
                    handler.sendMessageDelayed(message, result.second);
                }
            }
        } catch (RuntimeException ignore) {
        }
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        try {
            Bundle arguments = getArguments();
            // cancelListener is read through the base DialogParams type; failures in it are
            // swallowed, so super.onCancel still runs below.
            SerializableDialogAction action = ((DialogParams) arguments.getSerializable("DIALOG_INFO")).cancelListener;
            if (action != null) {
                action.onAction(getActivity(), dialog);
            }
        } catch (RuntimeException ignore) {
        }
        super.onCancel(dialog);
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        try {
            return createDialog(getActivity(), this);
        } catch (RuntimeException ignore) {
            // On a RuntimeException from createDialog, null is returned instead of rethrowing.
            return null;
        }
    }

    public static ProgressDialog createDialog(FragmentActivity activity, DialogFragment fragment) {
        ProgressDialog dialog = new ProgressDialog(activity);

        dialog.setCanceledOnTouchOutside(false);

        Bundle arguments = fragment.getArguments();
        ConfirmDialogParams info = (ConfirmDialogParams) arguments.getSerializable("DIALOG_INFO");
        dialog.setCanceledOnTouchOutside(info.canceledOnTouchOutside);

        dialog.setProgressStyle(info.progressStyle);
        dialog.setIndeterminate(info.indeterminate);
        dialog.setMessage(info.message);
        dialog.setTitle(info.title);
        dialog.setMax(info.max);
        dialog.setProgress(info.progress);

        fragment.setCancelable(info.cancelable);

        // The button listener gets the fragment's own activity, not the activity parameter;
        // onCreateDialog passes getActivity(), so the two match on that path.
        FragmentActivity mActivity = fragment.getActivity();
        String buttonText = info.buttonText;
        // A negative button is added only for non-empty text; its tap reaches the params'
        // clickListener through ButtonClickListener with BUTTON_NEGATIVE as which.
        if (!AppUtils.isEmpty(buttonText)) {
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, buttonText, new ButtonClickListener(mActivity, info));
        }

        return dialog;
    }

    public static void updateDialog(ProgressDialogFragment fragment, ConfirmDialogParams info) {
        Bundle arguments = fragment.getArguments();
        ConfirmDialogParams oldInfo = (ConfirmDialogParams) arguments.getSerializable("DIALOG_INFO");
        // If the dialog has not been created yet, setMessage throws here and show's catch drops
        // the whole update, leaving the arguments unchanged.
        ProgressDialog dialog = (ProgressDialog) fragment.getDialog();
        dialog.setMessage(info.message);
        dialog.setTitle(info.title);
        fragment.setCancelable(info.cancelable);
        // The caller's info object is changed in place: its progress style, indeterminate,
        // polling, poller, max and progress are overwritten with the old values, so an update can
        // change only message, title and cancelable.
        info.progressStyle = oldInfo.progressStyle;
        info.indeterminate = oldInfo.indeterminate;
        info.polling = oldInfo.polling;
        info.poller = oldInfo.poller;
        info.max = oldInfo.max;
        info.progress = oldInfo.progress;
        arguments.putSerializable("DIALOG_INFO", info);
    }

    /**
     * Each delayed poll is handled by a new handler bound to the main looper; it holds the
     * activity weakly, so a pending poll does not keep the activity alive.
     */
    public static final class ProgressPollHandler extends Handler {

        public final WeakReference<FragmentActivity> activityRef;

        public ProgressPollHandler(FragmentActivity activity) {
            super(Looper.getMainLooper());
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public final void handleMessage(Message message) {
            try {
                FragmentActivity activity = activityRef.get();
                // The chain stops when the activity has been collected or is finishing.
                if (activity != null && !activity.isFinishing()) {
                    Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("PROGRESS_DIALOG_FRAGMENT_TAG");
                    boolean contains = fragment != null && fragment instanceof ProgressDialogFragment;
                    if (contains) {

                        ProgressDialogFragment dialogFragment = (ProgressDialogFragment) fragment;
                        Bundle arguments = dialogFragment.getArguments();
                        SerializablePageFactory poller = ((ConfirmDialogParams) arguments.getSerializable("DIALOG_INFO")).poller;
                        if (poller != null) {
                            Dialog dialog = dialogFragment.getDialog();
                            ProgressDialog progressDialog = (ProgressDialog) dialog;
                            if (dialog == null) {
                                return;
                            }

                            int progress = progressDialog.getProgress();
                            // A poll runs only if the dialog still shows the progress it was
                            // scheduled for; otherwise this chain ends here.
                            if (progress == message.arg1) {
                                // Example: progress 40 and getPage(40) returning (55, 1000) post
                                // an update to 55 and schedule the next poll in 1000 ms expecting
                                // 55; a result of (40, 1000) posts nothing but still polls again.
                                SerializablePair<Integer, Integer> result = poller.getPage(progress);
                                int newProgress = result.first;
                                if (newProgress != progress) {
                                    // true marks the update as coming from the poll chain, so
                                    // ProgressUpdateHandler does not start a second chain beside
                                    // this one.
                                    ProgressDialogFragment.postProgress(true, activity, newProgress);
                                }

                                Message newMessage = Message.obtain();
                                newMessage.arg1 = newProgress;

                                ProgressPollHandler handler = new ProgressPollHandler(activity);
                                handler.sendMessageDelayed(newMessage, result.second);
                            }
                        }
                    }
                }
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * Delivers one progress key and its arguments to the params' updater on the main thread, and
     * when the post came from outside the poll chain, it restarts polling.
     */
    public static final class ProgressUpdateHandler extends Handler {

        public final WeakReference<FragmentActivity> activityRef;
        public final int messageId;
        public final Object[] args;

        public ProgressUpdateHandler(FragmentActivity activity, int messageId, Object[] args) {
            super(Looper.getMainLooper());
            this.activityRef = new WeakReference<>(activity);
            this.messageId = messageId;
            this.args = args;
        }

        @Override
        public final void handleMessage(Message message) {
            try {
                FragmentActivity activity = activityRef.get();
                if (activity != null && !activity.isFinishing()) {

                    Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("PROGRESS_DIALOG_FRAGMENT_TAG");
                    boolean contains = fragment != null && fragment instanceof ProgressDialogFragment;
                    if (contains) {
                        ProgressDialogFragment dialogFragment = (ProgressDialogFragment) fragment;
                        Bundle bundle = dialogFragment.getArguments();
                        ConfirmDialogParams info = (ConfirmDialogParams) bundle.getSerializable("DIALOG_INFO");
                        SerializableProgressUpdater update = info.updater;

                        Dialog dialog = dialogFragment.getDialog();
                        ProgressDialog progressDialog = (ProgressDialog) dialog;
                        // Without a created dialog nothing happens, and polling is not restarted
                        // either.
                        if (dialog != null) {
                            if (update != null) {
                                update.onProgress(progressDialog, this.messageId, this.args);
                            }

                            if (info.polling) {
                                // obj holds the flag set by postProgress; false means the update
                                // came from outside the poll chain, so a new chain is started.
                                boolean done = (Boolean) message.obj;
                                if (!done) {
                                    SerializablePageFactory poller = info.poller;
                                    if (poller != null) {
                                        Message newMessage = Message.obtain();
                                        // Only the delay from getPage is used here; the next poll
                                        // expects messageId as the progress the dialog will show.
                                        SerializablePair<Integer, Integer> result = poller.getPage(this.messageId);
                                        newMessage.arg1 = this.messageId;
                                        ProgressPollHandler newHandler = new ProgressPollHandler(activity);
                                        newHandler.sendMessageDelayed(newMessage, result.second);
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception ignore) {
            }
        }
    }
}
