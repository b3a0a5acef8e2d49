/*
 * Confirmation screen for a deposit amount: the amount is taken from a TransitionModel, formatted
 * and shown, and the deposit button and information text get click listeners. The model comes from
 * the launching intent on a fresh start and from the saved-state bundle after recreation, and
 * onSaveInstanceState writes it back under the same key. Two nested callbacks chain the work:
 * OnlineShowCallback, on success, replaces the progress dialog and starts EdyClearProcess with a
 * ProcessCallback, which opens DepositComplete on completion or MobileMigrationEdyDeleteError on
 * any failure. Both reach the activity through a weak reference and do nothing once it is gone or
 * finishing.
 */
package jp.belvevio.edyapp.android.view.melmebex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.widget.Button;
import android.widget.TextView;

import java.lang.annotation.Annotation;
import java.lang.ref.WeakReference;

import jp.belvevio.edyapp.R;
import params.DialogParams;
import jp.belvevio.edyapp.android.common.felica.EdyCardInformationBean;
import jp.belvevio.edyapp.android.common.fragment.dialog.FragmentDialogLauncher;
import jp.belvevio.edyapp.android.common.fragment.listener.impl.DefaultDialogCallback;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.EdyClearStartResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.EdyOnlineShowResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.FssGetFssResultResultBean;
import jp.belvevio.edyapp.android.common.params.ArgsMapper;
import util.ActivityUtil;
import jp.belvevio.edyapp.android.common.util.DialogParamsUtil;
import app.format.NumberFormatter;
import jp.belvevio.edyapp.android.crashlytics.aspect.CrashReporter;
import jp.belvevio.edyapp.android.logic.clear.EdyClearProcess;
import jp.belvevio.edyapp.android.logic.online.EdyOnlineShowProcess;
import jp.belvevio.edyapp.android.model.melmebex.TransitionModel;
import jp.belvevio.edyapp.android.sitecatalyst.annotation.SiteCatalyst;
import jp.belvevio.edyapp.android.sitecatalyst.aspect.SiteCatalystTracker;
import jp.belvevio.edyapp.android.view.rpp.RppUpDownInput;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class DepositAmountConfirm extends AppCompatActivity {

    static final RppUpDownInput.Direction direction = RppUpDownInput.Direction.UP;

    /**
     * Holds the transition parameter for this screen; set in onCreate and written to the bundle in
     * onSaveInstanceState, so it survives activity recreation.
     */
    TransitionModel model;

    /**
     * サービスコールバック実装
     */
    private final static class ProcessCallback implements EdyClearProcess.ProcessListener {
        /**
         * Weak so a pending process does not keep a destroyed activity alive; get() then returns
         * null and each callback returns early through the ActivityUtil.isInvalid check.
         */
        private final WeakReference<DepositAmountConfirm> activityRef;

        private ProcessCallback(DepositAmountConfirm activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public final void onProcessError(int systemStatus) {
            DepositAmountConfirm activity = activityRef.get();
            if (ActivityUtil.isInvalid(activity)) {
                return;
            }
            (new Object[1])[0] = systemStatus;
            FragmentDialogLauncher.showErrorDialog(activity, systemStatus, new Object[0]);
        }

        @Override
        public final void onProcessCanceled() {
            final DepositAmountConfirm activity = activityRef.get();
            if (ActivityUtil.isInvalid(activity)) {
                return;
            }

            // Closes the progress dialog and re-enables the deposit button so the user can start
            // the deposit again after cancelling.
            FragmentDialogLauncher.dismissProgressDialog(activity);
            Button btn = (Button) activity.findViewById(R.id.mcuc_btn_deposit);
            btn.setEnabled(true);
        }

        @Override
        public final void onProcessCompleted() {
            final DepositAmountConfirm activity = activityRef.get();
            if (ActivityUtil.isInvalid(activity)) {
                return;
            }

            FragmentDialogLauncher.dismissProgressDialog(activity);

            // Success path: the progress dialog is closed first, then DepositComplete is started;
            // this activity is not finished here.
            activity.startActivity(new Intent(activity, DepositComplete.class));
        }

        @Override
        public final void onCardInformationFailed(EdyCardInformationBean edyCardInformationBean) {
            // All four failure callbacks share handleFailure, so card-information, clear-start,
            // status-code and FSS-result failures lead to the same error screen; the beans and
            // codes passed in are not inspected.
            handleFailure();
        }

        @Override
        public final void onClearStartFailed(EdyClearStartResultBean edyClearStartResultBean) {
            handleFailure();
        }

        @Override
        public final void onStatusCodeFailed(int resultCode) {
            handleFailure();
        }

        @Override
        public final void onFssResultFailed(EdyCardInformationBean edyCardInformationBean, FssGetFssResultResultBean fssGetFssResultResultBean) {
            handleFailure();
        }

        private void handleFailure() {
            final DepositAmountConfirm activity = activityRef.get();
            if (ActivityUtil.isInvalid(activity)) {
                return;
            }

            FragmentDialogLauncher.dismissProgressDialog(activity);

            activity.startActivity(new Intent(activity, MobileMigrationEdyDeleteError.class));
        }
    }

    static final class OnlineShowCallback implements EdyOnlineShowProcess.Listener {
        private final WeakReference<DepositAmountConfirm> activityRef;

        private OnlineShowCallback(DepositAmountConfirm activity) {
            activityRef = new WeakReference<>(activity);
        }

        /**
         * The byte argument is ignored; this package-visible constructor only delegates to the
         * private one so code outside the class can create the callback.
         */
        OnlineShowCallback(DepositAmountConfirm activity, byte marker) {
            this(activity);
        }

        @Override
        public final void onRequestCanceled() {
            DepositAmountConfirm activity = activityRef.get();
            // Same guard as in ProcessCallback, written out directly: a collected or finishing
            // activity gets no UI updates.
            if (activity == null || activity.isFinishing()) {
                return;
            }

            FragmentDialogLauncher.dismissProgressDialog(activity);
            Button btn = (Button) activity.findViewById(R.id.mcuc_btn_deposit);
            btn.setEnabled(true);
        }

        @Override
        public final void onRequestError(int systemStatus) {
            DepositAmountConfirm activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            FragmentDialogLauncher.showErrorDialog(activity, systemStatus, new Object[0]);
        }

        @Override
        public final void onShowSucceeded(EdyOnlineShowResultBean edyOnlineShowResultBean) {
            DepositAmountConfirm activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }

            DialogParams dialogParams = new DialogParams();
            dialogParams.dismissListener = new DefaultDialogCallback();

            // The existing progress dialog is replaced rather than dismissed, so one progress
            // dialog stays on screen from the show step into the clear step; DialogParamsUtil
            // configures it for deletion progress, with a DefaultDialogCallback as dismiss
            // listener.
            DialogParamsUtil.applyDeleteProgress(dialogParams, activity);
            FragmentDialogLauncher.replaceProgressDialog(activity, dialogParams);

            // Starts the second stage; its outcome arrives through a new ProcessCallback holding
            // its own weak reference to the activity.
            EdyClearProcess pc = new EdyClearProcess(new DepositAmountConfirm.ProcessCallback(activity), activity, false);
            pc.start();
        }
    }

    @SiteCatalyst(a = "[Nok_app]mobile_migration:up:confirm", b = "mobile_migration")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            /*
             * SC用テンプレートに対応
             */
            JoinPoint joinPoint = Factory.makeJP(onCreateStaticPart, this, this, savedInstanceState);
            CrashReporter.aspectOf();
            CrashReporter.logMethod(joinPoint);
            SiteCatalystTracker.aspectOf();
            Annotation annotation = onCreateAnnotation;
            // The SiteCatalyst annotation is looked up by reflection only on the first onCreate in
            // the process and then kept in the static field; getDeclaredMethod can throw a checked
            // NoSuchMethodException, which the catch below passes on.
            if (annotation == null) {
                annotation = DepositAmountConfirm.class.getDeclaredMethod("onCreate", Bundle.class).getAnnotation(SiteCatalyst.class);
                onCreateAnnotation = annotation;
            }
            SiteCatalystTracker.trackState(joinPoint, (SiteCatalyst) annotation);

            super.onCreate(savedInstanceState);
            setContentView(R.layout.model_change_up_confirmation);

            final TransitionModel.TransitionParameter tp;

            TransitionModel m;
            // A null bundle means a fresh launch: the parameter must be in the intent under
            // TRANSITION_PARAMETER, as start() puts it, because tp.amount is read unconditionally
            // below.
            if (savedInstanceState == null) {
                m = this.model = new TransitionModel();
                tp = m.transitionParameter = (TransitionModel.TransitionParameter) getIntent().getSerializableExtra("TRANSITION_PARAMETER");
            } else {
                // After recreation the whole model, parameter included, is read back from the key
                // written in onSaveInstanceState.
                m = this.model = (TransitionModel) savedInstanceState.getSerializable("SAVED_KEY_MODEL");
                tp = m.transitionParameter;
            }
            // The amount is cast to int and formatted by NumberFormatter before being shown.
            String amountConfirmText = NumberFormatter.formatNumber((int) tp.amount);
            TextView tv = (TextView) findViewById(R.id.amountConfirm);
            tv.setText(amountConfirmText);
            ((Button) findViewById(R.id.mcuc_btn_deposit)).setOnClickListener(new DepositAmountConfirmDepositListener(this));

            TextView infoText = (TextView) findViewById(R.id.mcuc_tv_edyonline_information);
            infoText.setOnClickListener(new DepositAmountConfirmInfoListener(this));
        } catch (Throwable thrown) {
            // rethrow lets any throwable, checked or not, leave onCreate unchanged without a
            // throws clause.
            throw rethrow(thrown);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // This key must stay equal to the one read in onCreate, or a recreated activity would find
        // no model.
        outState.putSerializable("SAVED_KEY_MODEL", this.model);
    }

    /**
     * Packs the parameter as a serializable extra and starts for result with the parameter's own
     * requestCode, so the caller's onActivityResult receives the outcome under that code.
     */
    public static void start(Activity activity, TransitionModel.TransitionParameter transitionParameter) {
        Intent intent = new Intent(activity, DepositAmountConfirm.class);
        intent.putExtra("TRANSITION_PARAMETER", transitionParameter);
        activity.startActivityForResult(intent, transitionParameter.requestCode);
    }

    // Rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable is thrown as is; the
        // RuntimeException return type lets callers write throw rethrow(...) so the compiler sees
        // the path end.
        throw (T) thrown;
    }

    /**
     * Filled lazily by onCreate and shared by all instances; null until the first call.
     */
    private static Annotation onCreateAnnotation;
    private static final JoinPoint.StaticPart onCreateStaticPart;

    // Join point metadata for onCreate
    static {
        // Built once at class load; onCreate uses this static part to create a fresh join point on
        // each call.
        Factory factory = new Factory("DepositAmountConfirm.java", DepositAmountConfirm.class);
        onCreateStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("4", "onCreate", "jp.belvevio.edyapp.android.view.melmebex.DepositAmountConfirm", "android.os.Bundle", "savedInstanceState", "", "void"), 58);
    }
}
