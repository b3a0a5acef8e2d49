/*
 * Handles a tap on the deposit button of the deposit amount confirmation screen. After the shared
 * click-time check, it either opens the member-ID auth screen or disables the button, shows a
 * progress dialog and starts the online show request, whose answer goes to OnlineShowCallback. The
 * join point built from the static part is passed to the crash click log and to the site tracker,
 * and the tracker runs in a finally block for each accepted tap. The SiteCatalyst annotation of
 * onClick is read by reflection once and kept in a static field for all later taps.
 */
package jp.belvevio.edyapp.android.view.melmebex;

import android.view.View;
import android.widget.Button;

import java.lang.annotation.Annotation;

import jp.belvevio.edyapp.R;
import params.DialogParams;
import jp.belvevio.edyapp.android.common.click.ClickTimeStore;
import jp.belvevio.edyapp.android.common.fragment.dialog.FragmentDialogLauncher;
import jp.belvevio.edyapp.android.common.params.ArgsMapper;
import util.ClickGuard;
import jp.belvevio.edyapp.android.common.util.DialogParamsUtil;
import jp.belvevio.edyapp.android.crashlytics.aspect.CrashReporter;
import jp.belvevio.edyapp.android.logic.limit.EdyLimitBean;
import jp.belvevio.edyapp.android.logic.online.EdyOnlineShowProcess;
import jp.belvevio.edyapp.android.model.melmebex.RakutenIdAuthModel;
import jp.belvevio.edyapp.android.model.melmebex.TransitionModel;
import jp.belvevio.edyapp.android.sitecatalyst.annotation.SiteCatalyst;
import jp.belvevio.edyapp.android.sitecatalyst.aspect.SiteCatalystTracker;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Deposit button listener. Taps are debounced through the static ClickTimeStore.
 */
class DepositAmountConfirmDepositListener implements View.OnClickListener {
    /**
     * Null until the first accepted tap reaches the finally block, then holds the SiteCatalyst
     * annotation of onClick for every instance of this listener.
     */
    private static Annotation onClickAnnotation;
    /**
     * Built once in the static block and shared by every join point this class creates.
     */
    private static final JoinPoint.StaticPart onClickStaticPart;
    /**
     * The screen whose model, views and dialogs each accepted tap uses. It is set once by the
     * constructor.
     */
    final DepositAmountConfirm confirm;

    // Join point metadata for onClick
    static {
        Factory factory = new Factory("DepositAmountConfirm.java", DepositAmountConfirmDepositListener.class);
        // These signature strings must match the onClick declaration; "1" is the public modifier
        // flag.
        onClickStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "jp.belvevio.edyapp.android.view.melmebex.DepositAmountConfirmDepositListener", "android.view.View", "v", "", "void"), 87);
    }

    DepositAmountConfirmDepositListener(DepositAmountConfirm confirm) {
        this.confirm = confirm;
    }

    @SiteCatalyst(a = "[Nok_app]mobile_migration:up:confirm", b = "mobile_migration", c = "migration_up_confirm")
    @Override
    public void onClick(View v) {
        // A new join point is made for each tap and carries this listener and the tapped view, so
        // the crash log and the tracker see the same call.
        JoinPoint joint = Factory.makeJP(onClickStaticPart, this, this, v);
        ClickTimeStore.aspectOf();
        ProceedingJoinPoint signature = (ProceedingJoinPoint) joint;
        try{
            // Read once and used both as the stored click time and in the clock check below, so
            // both branches compare against the same instant.
            long currentTime = System.currentTimeMillis();
            // An accepted tap records its time before doing any work, so a quick second tap is
            // rejected.
            if (ClickGuard.isClickAllowed(ClickTimeStore.getLastClickTime())) {
                ClickTimeStore.setLastClickTime(currentTime);
                CrashReporter.aspectOf();
                CrashReporter.logClick(signature);
                DepositAmountConfirm activity = confirm;
                try {
                    // A null transitionParameter throws here. The catch at the end reports it, the
                    // click time stays stored and the finally block still tracks the tap.
                    TransitionModel.TransitionParameter transitionParameter = activity.model.transitionParameter;
                    // When ID auth is required, this path only opens the auth screen with the
                    // amount, user, auth info and direction. It sends no online request.
                    if (transitionParameter.rakutenIdAuthRequired) {
                        RakutenIdAuthModel.Args remittanceArgs = new RakutenIdAuthModel.Args();
                        // The assignments below run after the copy, so their values win over
                        // anything ArgsMapper set for the same fields.
                        ArgsMapper.copy(transitionParameter, remittanceArgs);
                        remittanceArgs.userId = transitionParameter.userId;
                        remittanceArgs.amount = transitionParameter.amount;
                        remittanceArgs.isMigration = true;
                        remittanceArgs.isDeposit = true;
                        remittanceArgs.authInfo = transitionParameter.authInfo;

                        // Read from a static field of DepositAmountConfirm, so it is the
                        // class-wide value, not one held by this activity.
                        remittanceArgs.direction = DepositAmountConfirm.direction;

                        RppMobileChangeRakutenIdAuth.start(activity, remittanceArgs);
                    } else {
                        // The button is disabled before the request so a second request cannot
                        // start. Only the cancel callbacks enable it again.
                        final Button mDepositButton = (Button) activity.findViewById(R.id.mcuc_btn_deposit);
                        mDepositButton.setEnabled(false);

                        // プログレスダイアログを表示。
                        DialogParams dialogParams = new DialogParams();
                        // Fills the dialog fields for the online progress dialog from the activity
                        // before the fragment dialog is shown.
                        DialogParamsUtil.applyOnlineProgress(dialogParams, activity);
                        FragmentDialogLauncher.showProgressDialog(activity, dialogParams);

                        // エディオンライン通信開始
                        DepositAmountConfirm.OnlineShowCallback callback = new DepositAmountConfirm.OnlineShowCallback(activity, (byte) 0);

                        // The limits travel with the request as a bean built from the transition's
                        // charge maximum and maximum.
                        EdyLimitBean edyLimit = new EdyLimitBean();

                        edyLimit.setChargeMaximum(transitionParameter.chargeMaximum);
                        edyLimit.setMaximum(transitionParameter.maximum);

                        // The transition's amount is passed in two argument positions, the second
                        // just before the balance. The answer goes to the callback built above.
                        EdyOnlineShowProcess.request(activity, callback, transitionParameter.accountId, transitionParameter.getIdm(), DepositAmountConfirm.direction,
                                transitionParameter.amount, transitionParameter.userId, transitionParameter.authInfo, null,
                                transitionParameter.amount, transitionParameter.balance, edyLimit);
                    }
                }  finally {
                    SiteCatalystTracker.aspectOf();
                    Annotation annotation = onClickAnnotation;
                    // The reflective lookup runs only while the cache is empty, so later taps
                    // reuse the stored annotation.
                    if (annotation == null) {
                        annotation = DepositAmountConfirmDepositListener.class.getDeclaredMethod("onClick", View.class).getAnnotation(SiteCatalyst.class);
                        onClickAnnotation = annotation;
                    }
                    // Sends the action with the a, b and c values from the annotation on onClick.
                    SiteCatalystTracker.trackAction(signature, (SiteCatalyst) annotation);
                }
            } else if (currentTime < ClickTimeStore.getLastClickTime()) {
                // The clock moved back, so the stored time is set to 500 ms before now. For
                // example, a stored 9000 with the clock at 6000 becomes 5500.
                ClickTimeStore.setLastClickTime(currentTime - 500);
            }
        } catch(Throwable e) {
            // Every throwable is passed to com.b.a.a_2.a, and nothing propagates out of onClick.
            app.crash.ErrorReporter.getInstance().report(e);
        }
    }
}
