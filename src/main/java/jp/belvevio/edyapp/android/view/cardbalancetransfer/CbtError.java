/*
 * Error screen of the balance transfer flow. It reads a SerializableRequest from the intent and
 * uses it to fill the message, the error code, an optional minimum and maximum amount, and the
 * label of the done button. A null request gives the default message, a hidden error code and the
 * plain cancel label. The done button gets an ErrorClickListener that holds the same request. Back
 * either opens TopPage or just finishes, depending on the request's name flag.
 */
package jp.belvevio.edyapp.android.view.cardbalancetransfer;

import app.charge.AppUtils;
import app.charge.ViewHelpers;
import app.charge.callback.CreditCardCompleteDialogListener;
import base.BaseActivity;
import app.cardtransfer.click.ErrorClickListener;
import app.crashlytics.aspect.CrashlyticsAspect;
import app.edy.dialogdata.SerializableRequest;
import app.format.NumberFormatter;
import toppage.TopPageParams;
import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.top.TopPage;

public class CbtError extends BaseActivity {

    public static final Invocation.InvocationTarget ON_CREATE_STATIC_PART;
    public static final Invocation.InvocationTarget ON_BACK_PRESSED_STATIC_PART;

    static {
        SignatureFactory factory = new SignatureFactory(CbtError.class, "CbtError.java");
        ON_CREATE_STATIC_PART = factory.createMethodExecution(factory.parseMethod("4", "onCreate",
                "jp.belvevio.edyapp.android.view.cardbalancetransfer.CbtError", "android.os.Bundle",
                "savedInstanceState", "void"));
        ON_BACK_PRESSED_STATIC_PART = factory.createMethodExecution(factory.parseMethod("1", "onBackPressed",
                "jp.belvevio.edyapp.android.view.cardbalancetransfer.CbtError", "", "", "void"));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        CreditCardCompleteDialogListener.recordJoinPoint(
                SignatureFactory.createInvocationWithArg(ON_CREATE_STATIC_PART, this, this, savedInstanceState));

        super.onCreate(savedInstanceState);

        // レイアウト設定
        setContentView(R.layout.cbt_error);

        // パラメータ受け取り
        Intent intent = getIntent();
        SerializableRequest params = (SerializableRequest) intent.getSerializableExtra(
                "TRANSITION_PARAMETER");

        // エラーメッセージ
        String errorMessage = getString(R.string.error_card_balance_transfer);
        if (params != null) {
            // A non-empty params.active replaces the default message.
            String customMessage = params.active;
            if (!AppUtils.isEmpty(customMessage)) {
                errorMessage = customMessage;
            }
        }

        // エラーコード
        String errorCode = params != null ? params.value : null;

        TextView errorMessageView = (TextView) findViewById(R.id.CbtErrorMessageTextView);
        // The message is parsed as HTML with flags 0 (legacy mode). The movement method lets links
        // inside it react to taps through ViewHelpers.ActivityLinkTarget.
        errorMessageView.setText(
                Html.fromHtml(errorMessage, 0));

        errorMessageView.setMovementMethod(new ViewHelpers.ActivityLinkTarget(this, null));

        TextView errorCodeView = (TextView) findViewById(R.id.CbtErrorCodeTextView);
        // errorCode can be non-empty only when params is non-null, so params.hidden is safe to
        // read here. hidden reveals the not-retry label and fills its two amounts through
        // cbt_amount_fmt. Without a code, the code view is set to GONE and takes no space.
        if (!AppUtils.isEmpty(errorCode)) {
            if (params.hidden) {
                RelativeLayout notRetryLabel = (RelativeLayout) findViewById(R.id.CbtErrorNotRetryLabel);
                notRetryLabel.setVisibility(View.VISIBLE);

                TextView minLevelAmount = (TextView) findViewById(R.id.CbtErrorNotRetryMinLevelTextView);
                TextView maxLevelAmount = (TextView) findViewById(R.id.CbtErrorNotRetryMaxLevelTextView);
                minLevelAmount.setText(
                        getString(R.string.cbt_amount_fmt, NumberFormatter.formatNumber(params.minLevel)));
                maxLevelAmount.setText(
                        getString(R.string.cbt_amount_fmt, NumberFormatter.formatNumber(params.maxLevel)));

            }

            // Formats the error code into error_code_fmt.
            errorCodeView.setText(getString(R.string.error_code_fmt, errorCode));
        } else {
            errorCodeView.setVisibility(View.GONE);
        }

        Button doneButton = (Button) findViewById(R.id.CbtErrorDoneButton);

        // params.enabled selects the recovery cancel label; a null request uses the plain label.
        if (params != null && params.enabled) {
            doneButton.setText(R.string.cbt_cancel_new_card_recovery);
        } else {
            doneButton.setText(R.string.cbt_cancel_new_card);
        }

        // Looks up the same view as doneButton.
        Button button = (Button) findViewById(R.id.CbtErrorDoneButton);
        button.setOnClickListener(new ErrorClickListener(this, params));
    }

    @Override
    public final void onBackPressed() {
        Invocation invocation = SignatureFactory.createInvocation(ON_BACK_PRESSED_STATIC_PART, this, this);
        CrashlyticsAspect.aspectOf();
        CrashlyticsAspect.logOnBackPressed(invocation);

        // パラメータ受け取り
        Intent intent = getIntent();
        // The request is read again from the intent because no field keeps it.
        SerializableRequest params = (SerializableRequest) intent.getSerializableExtra(
                "TRANSITION_PARAMETER");

        // When name is true, TopPage opens with a default transition before this screen finishes;
        // otherwise the screen only finishes.
        if (params.name) {
            // トップ画面に戻す
            TopPageParams.TopPageTransition transitionModel = new TopPageParams.TopPageTransition();
            TopPage.startTopPage(CbtError.this, transitionModel, false);
            finish();

        } else {
            finish();
        }
    }
}
