/*
 * Shows a full-screen card-reading dialog; when its arguments ask for a read, it turns on NFC
 * reader mode and starts a read task through FelicaControllerFactory. The outcome goes to a
 * ReadCardListener found on the parent fragment or the activity. All behaviour is driven by four
 * Bundle arguments written in newInstance: cancelable, cancel notification, need-read and an
 * expected card number. ReadCardCallback receives the result through a weak reference, clears
 * readTask, closes the dialog via readCardAndDismiss and forwards success, error or cancellation.
 * Reader mode is switched off by a DisableReaderModeTask posted 500 ms later, from
 * readCardAndDismiss and from a user cancel.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.io.Serializable;
import java.lang.ref.WeakReference;

import felica.model.CardDetails;
import app.charge.FelicaControllerFactory;
import app.charge.NfcUtils;
import app.nfc3.DisableReaderModeTask;
import app.nfc3.NfcHelper;
import toppage.TopPageParams;
import app.util.CancellableTask;
import app.util.ClientFactory;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.top.TopPage;

public class ReadCardDialogFragment extends DialogFragment {
    /**
     * Handle of the running read. It is non-null from onActivityCreated until a callback, a cancel
     * or onDetach clears it, and onCancel uses it to tell whether a read is still in progress.
     */
    public CancellableTask readTask;

    /**
     * Implemented by the parent fragment or the hosting activity; findListener looks it up at each
     * use rather than keeping a reference.
     */
    public interface ReadCardListener {
        void onReadSuccess(CardDetails cardDetails);

        void onError(String message);

        void onCancelled();
    }

    /**
     * Container view id for FragmentTransaction.add; 0 attaches the fragment without a container
     * view, so it appears only as its dialog.
     */
    public static final int defaultFlag = 0;

    /**
     * Every option is stored as a Serializable argument so it survives fragment recreation. The
     * later reads unbox the three booleans with (Boolean) casts, so all keys must be present.
     * expectedEdyNo may be null, which turns off the card-number check.
     */
    public static ReadCardDialogFragment newInstance(final String expectedEdyNo,
                                              final boolean isCancelable,
                                              final boolean needCancelNotification,
                                              final boolean isNeedRead) {
        final ReadCardDialogFragment fragment = new ReadCardDialogFragment();

        final Bundle arguments = new Bundle();
        arguments.putSerializable("READ_CARD_DIALOG_CANCELABLE", isCancelable);
        arguments.putSerializable("READ_CARD_DIALOG_NEED_CANCEL_NOTIFICATION", needCancelNotification);
        arguments.putSerializable("READ_CARD_DIALOG_NEED_READ", isNeedRead);
        arguments.putSerializable("INFO_NEED_EXPECTED_EDY_NO", expectedEdyNo);
        fragment.setArguments(arguments);

        return fragment;
    }

    /**
     * The parent fragment wins over the activity. For example, when both implement the interface,
     * the parent fragment is returned. Returns null when neither implements it, or when there is
     * no activity and no parent.
     */
    public static ReadCardListener findListener(final Fragment fragment) {
        final FragmentActivity activity = fragment.getActivity();

        final Fragment parentFragment = fragment.getParentFragment();
        if (
            null != parentFragment
            &&
            parentFragment instanceof ReadCardListener
            ) {
            return (ReadCardListener) parentFragment;
        } else if (null != activity
                   &&
                   activity instanceof ReadCardListener) {
            return (ReadCardListener) activity;
        } else {
            return null;
        }
    }

    /**
     * Closes the tagged read dialog through readCardAndDismiss, so reader mode is also scheduled
     * off when it was reading. Runtime exceptions from the lookup or the dismissal are swallowed.
     */
    public static void dismissIfShowing(final FragmentActivity activity) {
        final FragmentManager manager = activity.getSupportFragmentManager();

        try {
            final Fragment currentFragment = manager.findFragmentByTag("READ_CARD_DIALOG_FRAGMENT_TAG");
            if (
                null != currentFragment
                &&
                currentFragment instanceof ReadCardDialogFragment
                ) {
                final ReadCardDialogFragment fragment = (ReadCardDialogFragment) currentFragment;
                final Dialog dialog = fragment.getDialog();
                fragment.readCardAndDismiss();
            }
        } catch (RuntimeException ignored) {}
    }

    /**
     * Shortcut that asks for no cancel notification and no expected card number.
     */
    public static void show(final FragmentActivity activity,
                            final boolean isCancelable,
                            final boolean isNeedRead) {
        showDialog(activity.getSupportFragmentManager(),
                   isCancelable,
                   false /* needCancelNotification */,
                   isNeedRead,
                   null /* expectedEdyNo */ );
    }

    /**
     * The new fragment is added and any existing one under the same tag is removed in one
     * transaction, so the new dialog replaces the old one rather than stacking.
     * commitAllowingStateLoss also works after the state is saved, and executePendingTransactions
     * applies the change at once, so a following findFragmentByTag sees the new fragment.
     */
    public static void showDialog(final FragmentManager manager,
                                   final boolean isCancelable,
                                   final boolean needCancelNotification,
                                   final boolean isNeedRead,
                                   final String expectedEdyNo) {
        try {
            final Fragment currentFragment = manager.findFragmentByTag("READ_CARD_DIALOG_FRAGMENT_TAG");
            final boolean isShowing =
                null != currentFragment
                &&
                currentFragment instanceof ReadCardDialogFragment;
            final ReadCardDialogFragment newFragment =
                newInstance(expectedEdyNo,
                            isCancelable,
                            needCancelNotification,
                            isNeedRead);
            final FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(defaultFlag, newFragment, "READ_CARD_DIALOG_FRAGMENT_TAG");
            if (isShowing) {
                transaction.remove(currentFragment);
            }
            transaction.commitAllowingStateLoss();
            manager.executePendingTransactions();
        } catch (RuntimeException ignored) {}
    }

    /**
     * Requires the need-read argument, or the unboxing throws. Dismissal is requested at once,
     * while reader mode is disabled 500 ms later on a Handler tied to the calling thread's looper.
     */
    public final void readCardAndDismiss() {
        final Bundle arguments = getArguments();

        final Serializable isNeedRead = arguments.getSerializable("READ_CARD_DIALOG_NEED_READ");
        if (
            (Boolean) isNeedRead
            ) {
            final FragmentActivity activity = getActivity();
            final Handler handler = new Handler();
            handler.postDelayed(new DisableReaderModeTask(activity), 500);
        }

        dismissAllowingStateLoss();
    }

    /**
     * The read starts here because both reader mode and the controller need the activity. Reader
     * mode is skipped when NfcUtils reports the activity gone, but the controller is still
     * created.
     */
    @Override
    public final void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final Bundle arguments = getArguments();

        final Serializable isNeedRead = arguments.getSerializable("READ_CARD_DIALOG_NEED_READ");
        if (
            (Boolean) isNeedRead
            ) {
            final FragmentActivity activity = getActivity();
            if (!NfcUtils.isActivityGone(activity)) {
                NfcHelper.enableReaderMode(activity);
            }

            // The callback holds this fragment weakly, so readTask is the only strong link from
            // the fragment to the read.
            final FelicaControllerFactory.FelicaCallback<Context> callback =
                new ReadCardCallback(this);

            readTask =
                FelicaControllerFactory.createController(getContext(),
                                                         callback,
                                                         ClientFactory.StorageMode.EXTERNAL);
        }
    }

    /**
     * A cancel only acts when the dialog was created cancelable and a read is still running. For
     * example, a back press after a callback has already cleared readTask only reaches the
     * superclass handling and tells no listener.
     */
    @Override
    public final void onCancel(final DialogInterface dialog) {
        final Bundle arguments = getArguments();
        final Serializable isCancelable = arguments.getSerializable("READ_CARD_DIALOG_CANCELABLE");
        if (
            (Boolean) isCancelable
            ) {
            if (
                null != readTask
                ) {
                readTask.cancel();
                readTask = null;
                new Handler().postDelayed(new DisableReaderModeTask(getActivity()), 500);

                setShowsDialog(false); // ダイアログを非表示に
                // The listener hears onCancelled only when the caller asked for cancel
                // notifications and a listener exists.
                final Serializable needCancelNotification = arguments.getSerializable("READ_CARD_DIALOG_NEED_CANCEL_NOTIFICATION");
                final ReadCardListener listener = findListener(this);
                if (
                    ((Boolean) needCancelNotification).booleanValue()
                    &&
                    null != listener
                    ) {
                    listener.onCancelled();
                }
            }
        }

        super.onCancel(dialog);
    }

    /**
     * On recreation from saved state, a dialog that was not reading is dropped at once instead of
     * being restored. A reading dialog is kept, and onActivityCreated starts a fresh read.
     */
    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (
            null != savedInstanceState
            ) {
            final Bundle arguments = getArguments();

            final Serializable isNeedRead = arguments.getSerializable("READ_CARD_DIALOG_NEED_READ");
            if (
                !((Boolean) isNeedRead)
                ) {
                setShowsDialog(false); // ダイアログを非表示に
                dismissAllowingStateLoss();
            }
        }
    }

    @Override
    public final Dialog onCreateDialog(final Bundle savedInstanceState) {
        final FragmentActivity activity = getActivity();

        // ソフトウェアキーボードが表示されていれば閉じる
        final View focusView = activity.getCurrentFocus();
        if (null != focusView) {
            final InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
        }

        // window.requestFeature must come before setContentView, because Android rejects feature
        // requests once the content is set.
        final Dialog dialog = new Dialog(activity);
        final Window window = dialog.getWindow();

        final Bundle arguments = getArguments();

        final Serializable isCancelable = arguments.getSerializable("READ_CARD_DIALOG_CANCELABLE");
        dialog.setCanceledOnTouchOutside(false); // キャンセルはbackボタンのみ
        window.requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_read_card);

        // A transparent background plus full-size layout lets dialog_read_card cover the whole
        // screen without the default dialog frame.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

        // Together with setCanceledOnTouchOutside(false), this decides whether back cancels the
        // dialog.
        setCancelable((Boolean) isCancelable);

        final ImageView imageView = (ImageView) dialog.findViewById(R.id.read_card_image);

        final Context applicationContext = activity.getApplicationContext();
        imageView.setImageResource(R.drawable.dialog_read_card_background);

        return dialog;
    }

    /**
     * Stops a read still running when the fragment leaves its activity; unlike onCancel, reader
     * mode is not scheduled off here and no listener is told.
     */
    @Override
    public final void onDetach() {
        super.onDetach();

        if (
            null != readTask
            ) {
            readTask.cancel();
            readTask = null;
        }
    }

    /**
     * Uses a weak reference so that a read outliving the fragment does not keep it alive; each
     * callback returns early once the fragment is collected. Every callback clears readTask first,
     * so a later onCancel sees no read in progress. It closes the dialog only while getShowsDialog
     * is still true, and onCancel and an earlier callback set that false, so a second dismissal is
     * skipped.
     */
    public static final class ReadCardCallback implements FelicaControllerFactory.FelicaCallback<Context> {
        public final WeakReference<ReadCardDialogFragment> dialogRef;

        public ReadCardCallback(final ReadCardDialogFragment fragment) {
            dialogRef = new WeakReference<>(fragment);
        }

        /**
         * A message from the controller is passed through as onError with its text.
         */
        @Override
        public final void showMessage(final Context param,
                                      final String message) {
            final ReadCardDialogFragment fragment = dialogRef.get();
            if (null == fragment) {
                return;
            }

            fragment.readTask = null;

            if (fragment.getShowsDialog()) {
                fragment.setShowsDialog(false); // ダイアログを非表示に
                fragment.readCardAndDismiss();
            }
            final ReadCardListener listener = findListener(fragment);
            if (
                null != listener
                ) {
                listener.onError(message);
            }
        }

        /**
         * Unlike showMessage, an error here is reported as onCancelled, and the message text is
         * not passed on.
         */
        @Override
        public final void showError(final Context param,
                                    final String message) {
            final ReadCardDialogFragment fragment = dialogRef.get();
            if (null == fragment) {
                return;
            }

            fragment.readTask = null;

            if (fragment.getShowsDialog()) {
                fragment.setShowsDialog(false); // ダイアログを非表示に
                fragment.readCardAndDismiss();
            }
            final ReadCardListener listener = findListener(fragment);
            if (
                null != listener
                ) {
                listener.onCancelled();
            }
        }

        /**
         * When the host is a TopPage in REFRESH state, the card is accepted without the number
         * check. Otherwise, if an expected number was given and cardDetails.edyNo differs from it,
         * the listener gets the error_mismatch_card string through onError. With expected "A" and
         * read "B", onError is called; with expected null, onReadSuccess is always called.
         */
        @Override
        public final void onCardInfo(final Context param,
                                     final CardDetails cardDetails) {
            final ReadCardDialogFragment fragment = dialogRef.get();
            if (null == fragment) {
                return;
            }

            fragment.readTask = null;

            if (fragment.getShowsDialog()) {
                fragment.setShowsDialog(false); // ダイアログを非表示に
                fragment.readCardAndDismiss();
            }
            final ReadCardListener listener = findListener(fragment);
            if (
                null != listener
                ) {
                final FragmentActivity activity = fragment.getActivity();

                // Hosts that are not TopPage keep NOT_DEFINED, so they always take the
                // number-check path.
                TopPageParams.PageState pageState = TopPageParams.PageState.NOT_DEFINED;
                if (
                    activity instanceof TopPage
                    ) {
                    pageState = ((TopPage) activity).pageModel.pageState;
                }

                if (
                    TopPageParams.PageState.REFRESH == pageState
                    ) {
                    listener.onReadSuccess(cardDetails);
                } else {
                    final Bundle arguments = fragment.getArguments();
                    final String expectedEdyNo = (String) arguments.getSerializable("INFO_NEED_EXPECTED_EDY_NO");

                    final Context context = fragment.getContext();

                    String errorMessage = null;
                    if (
                        null != expectedEdyNo
                        &&
                        !cardDetails.edyNo.equals(expectedEdyNo)
                        ) {
                        errorMessage =
                            context.getString(R.string.error_mismatch_card);
                    }

                    if (
                        null != errorMessage
                        ) {
                        listener.onError(errorMessage);
                    } else {
                        listener.onReadSuccess(cardDetails);
                    }
                }
            }
        }
    }
}
