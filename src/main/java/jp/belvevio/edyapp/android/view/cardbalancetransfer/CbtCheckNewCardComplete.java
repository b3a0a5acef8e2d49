/*
 * Completion screen of the new card check. It keeps the payload sent by CbtCheckNewCard in a
 * holder that survives recreation, lights navigation step one and connects the complete button to
 * CheckNewCardCompleteListener. Pressing back does not close the screen directly: it opens a
 * yes/no dialog, and ExitDialogClickListener finishes the activity.
 */
package jp.belvevio.edyapp.android.view.cardbalancetransfer;

import app.dialog.StandardAlertDialogFragment;

import app.dialog2.SerializableDialogButtonClickListener;

import app.cardtransfer.click.CheckNewCardCompleteListener;
import app.charge.callback.CreditCardCompleteDialogListener;
import base.BaseActivity;
import app.crashlytics.aspect.CrashlyticsAspect;
import app.edy.dialogdata.SingleIntPayloadHolder;
import params.DialogParams;
import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import androidx.fragment.app.FragmentActivity;

import jp.belvevio.edyapp.R;

public class CbtCheckNewCardComplete extends BaseActivity {

    /**
     * Static descriptions of onCreate and onBackPressed, built in the static block and used to
     * record or log each call.
     */
    public static final Invocation.InvocationTarget ON_CREATE_STATIC_PART;
    public static final Invocation.InvocationTarget ON_BACK_PRESSED_STATIC_PART;

    /**
     * Holder whose payload carries the token (label) and count3 from the previous screen; it is
     * saved and restored under SAVED_KEY_MODEL.
     */
    public SingleIntPayloadHolder transitionModel;

    static {
        SignatureFactory factory = new SignatureFactory(CbtCheckNewCardComplete.class, "CbtCheckNewCardComplete.java");
        ON_CREATE_STATIC_PART = factory.createMethodExecution(factory.parseMethod("4", "onCreate",
                "jp.belvevio.edyapp.android.view.cardbalancetransfer.CbtCheckNewCardComplete",
                "android.os.Bundle", "savedInstanceState", "void"));
        ON_BACK_PRESSED_STATIC_PART = factory.createMethodExecution(factory.parseMethod("1", "onBackPressed",
                "jp.belvevio.edyapp.android.view.cardbalancetransfer.CbtCheckNewCardComplete",
                "", "", "void"));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        CreditCardCompleteDialogListener.recordJoinPoint(
                SignatureFactory.createInvocationWithArg(ON_CREATE_STATIC_PART, this, this, savedInstanceState));

        super.onCreate(savedInstanceState);

        // レイアウト設定
        setContentView(R.layout.cbt_quick_start_complete);

        // On a first launch the intent extra is wrapped in a new holder. After recreation the
        // whole holder comes from the bundle and the intent is not read again.
        if (savedInstanceState == null) {
            // パラメータ受け取り
            Intent intent = getIntent();
            SingleIntPayloadHolder.SingleIntPayload params = (SingleIntPayloadHolder.SingleIntPayload) intent.getSerializableExtra(
                    "TRANSITION_PARAMETER");

            this.transitionModel = new SingleIntPayloadHolder();
            this.transitionModel.payload = params;

        } else {
            this.transitionModel = (SingleIntPayloadHolder) savedInstanceState.getSerializable(
                    "SAVED_KEY_MODEL");
        }

        // ステップ1点灯
        CbtNavigation navigation = (CbtNavigation) findViewById(R.id.CbtNavigation);
        navigation.setStatus(CbtNavigation.Step.STEP1);

        Button button = (Button) findViewById(R.id.CbtQuickStartCompleteButton);
        // The listener gets this activity so it can act when the button is tapped.
        button.setOnClickListener(new CheckNewCardCompleteListener(this));

    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Activity 再生成時のことを考慮しすべてのデータを保存する
        outState.putSerializable("SAVED_KEY_MODEL", this.transitionModel);
    }

    @Override
    public final void onBackPressed() {
        // Logs the back press through CrashlyticsAspect. The superclass back handling is never
        // called, so the screen closes only through the dialog.
        Invocation invocation = SignatureFactory.createInvocation(ON_BACK_PRESSED_STATIC_PART, this, this);
        CrashlyticsAspect.aspectOf();
        CrashlyticsAspect.logOnBackPressed(invocation);

        DialogParams params = new DialogParams();
        params.title = getString(R.string.alert_exit_check_new_card_complete);
        params.message = getString(R.string.dialog_choose_exit);
        params.positiveLabel = getString(R.string.dialog_yes);
        params.negativeLabel = getString(R.string.dialog_no);
        // A new listener is created on each back press.
        params.clickListener = new ExitDialogClickListener();

        StandardAlertDialogFragment.showDialog(this, params);
    }

    /**
     * Static nested class with no fields, so it holds no reference to an activity. It finishes
     * whatever activity it is handed and ignores which button was pressed.
     */
    public static final class ExitDialogClickListener implements SerializableDialogButtonClickListener {

        @Override
        public void onButtonClick(FragmentActivity activity, DialogInterface dialog, int which) {
            activity.finish();
        }
    }

}
