/*
 * Shows a push notification's title, message and button as an alert dialog hosted by an otherwise
 * empty activity, and closes the activity once the user is done. onCreate hands the PushNotifyBean
 * from the intent to a PopupDialogFragment through its arguments. The fragment builds the dialog
 * from those arguments and, on a button press, decides whether to open a URL, fire a
 * PendingIntent, or just close. Close, cancel, failed setup and most positive actions end in
 * finish; the exception is a browser transition for which UrlLauncher returns false.
 */
package jp.belvevio.edyapp.android.view.push;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import base.BaseActivity;
import app.charge.UrlLauncher;
import app.dialog2.SerializableDialogDismissListener;
import jp.belvevio.edyapp.R;

import push.notify.PushNotifyBean;

import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;
import tracking.LifecycleAspect;

/**
 * プッシュ通知で指定されたタイトルとメッセージを表示するダイアログ画面
 */
public class PushNotifyPopupActivity extends BaseActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        LifecycleAspect.beforeOnCreate(SignatureFactory.createInvocationWithArg(onCreateJoinPoint, this, this, savedInstanceState));
        super.onCreate(savedInstanceState);
        try {
            FragmentManager fm = getSupportFragmentManager();
            // After recreation the FragmentManager restores the dialog fragment under this tag, so
            // returning here avoids stacking a second dialog.
            Fragment fragment = fm.findFragmentByTag("popupDialog");
            if (fragment != null && fragment instanceof PopupDialogFragment) {
                return;
            }

            //Dialogを表示して終了
            PushNotifyBean pushNotifyBean = (PushNotifyBean) getIntent().getSerializableExtra("PUSH_NOTIFY_BEAN");
            DialogFragment popupDialogFragment = new PopupDialogFragment();
            Bundle bundle = new Bundle();
            // The bean goes into the arguments rather than a constructor because a restored
            // fragment is rebuilt with its no-argument constructor and gets back only its
            // arguments.
            bundle.putSerializable("PUSH_NOTIFY_BEAN", pushNotifyBean);
            popupDialogFragment.setArguments(bundle);
            popupDialogFragment.show(fm, "popupDialog");
        }
        catch (Exception ex) {
            // Any failure while setting up, such as a wrong-typed extra, closes the activity
            // instead of leaving an empty screen behind.
            finish();
        }
    }

    // 通知処理完了後に画面を終了するListener
    public static final class FinishOnDismiss implements SerializableDialogDismissListener {
        @Override
        public final void onDismiss(FragmentActivity activity, DialogInterface dialog) {
            activity.finish();
        }
    }

    /**
     * Must stay public and static so the framework can recreate it after a configuration change.
     */
    public static class PopupDialogFragment extends DialogFragment {
        /**
         * The back key or a touch outside the dialog cancels it, and the host activity is closed
         * along with it.
         */
        @Override
        public final void onCancel(DialogInterface dialog) {
            //キャンセルを押した場合、Activityごと終了
            getActivity().finish();
        }

        @Override
        public final Dialog onCreateDialog(Bundle savedInstanceState) {
            Bundle args = getArguments();
            final PushNotifyBean pushNotifyBean = (PushNotifyBean) args.getSerializable("PUSH_NOTIFY_BEAN");
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
            dialogBuilder
                    .setTitle(pushNotifyBean.getTitle())
                    .setMessage(pushNotifyBean.getMessage())
                    .setPositiveButton(
                            pushNotifyBean.getButtonText(),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public final void onClick(DialogInterface dialog, int which) {
                                    FragmentActivity activity = getActivity();
                                    boolean shouldFinishActivity = true;
                                    FinishOnDismiss finishOnDismiss = new FinishOnDismiss();
                                    // Transition types other than these two fall through with
                                    // shouldFinishActivity still true, so the dialog is dismissed
                                    // and the activity finished.
                                    switch (pushNotifyBean.getTransitionType()) {
                                        case STANDARD_BROWSER:
                                            // The same finishOnDismiss is handed to the launcher;
                                            // if the call returns false, the activity is not
                                            // finished at the end of this handler.
                                            shouldFinishActivity = UrlLauncher.openUrlWithDialog(activity, pushNotifyBean.getUrl(), finishOnDismiss);
                                            break;
                                        case EDY_APPLICATION:
                                            PendingIntent pendingIntent = pushNotifyBean.getTransitionType().getPendingIntent(activity, pushNotifyBean);
                                            try {
                                                // A cancelled PendingIntent is ignored, and the
                                                // activity is still finished below.
                                                pendingIntent.send();
                                            } catch (PendingIntent.CanceledException e) {}
                                            break;
                                    }

                                    try {
                                        // Exceptions from dismissing are swallowed so the finish
                                        // step below still runs.
                                        dialog.dismiss();
                                    } catch (Exception ex) {}

                                    if (shouldFinishActivity) {
                                        finishOnDismiss.onDismiss(activity, dialog);
                                    }
                                }
                            })
                    .setNegativeButton(
                            R.string.COMMON_CLOSE,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public final void onClick(DialogInterface dialog,
                                                    int which) {
                                    //キャンセルを押した場合、終了
                                    getActivity().finish();
                                }
                            })
                    .setIcon(R.drawable.ic_launcher);
            return dialogBuilder.create();
        }
    }

    public static final Invocation.InvocationTarget onCreateJoinPoint;

    // join point describing onCreate, handed to the lifecycle aspect
    static {
        SignatureFactory factory = new SignatureFactory(PushNotifyPopupActivity.class, "PushNotifyPopupActivity.java");
        onCreateJoinPoint = factory.createMethodExecution(factory.parseMethod("4", "onCreate", "jp.belvevio.edyapp.android.view.push.PushNotifyPopupActivity", "android.os.Bundle", "savedInstanceState", "void"));
    }
}
