package jp.belvevio.edyapp.android.view.charge.conf.card;

import android.content.Context;
import android.view.View;

import java.lang.ref.WeakReference;

import app.api.json.response.TimestampedResult;
import app.aspect.DoubleTapAspect;
import app.charge.PvErrorHandler;
import app.charge.ViewHelpers;
import app.crash.ErrorReporter;
import app.edy.request.TimestampedRequests;
import chargeconfig.ChargeConfigModel;
import edy.net.request.ApiAsyncTask;
import edy.net.request.ApiRequest;
import edy.net.request.ApiResponse;
import payment.model.CvvInput;
import service.CardServices;

/**
 * The set-up button of the security-code screen (ChargeConfigRakutenIdCreditInput): the typed code is kept
 * on the screen's state and exchanged for a CVV token, with which the member's card is checked
 * (AuthUuCardCallback, which then sets the card as the charge method).
 */
public final class ChargeSettingClickListener implements View.OnClickListener {
    private final WeakReference<ChargeConfigRakutenIdCreditInput> inputRef;

    public ChargeSettingClickListener(ChargeConfigRakutenIdCreditInput input) {
        this.inputRef = new WeakReference<>(input);
    }

    @Override
    public void onClick(View v) {
        try {
            // A second tap within the interval is ignored, as on the other screens.
            if (!ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
                return;
            }
            DoubleTapAspect.lastClickTime = System.currentTimeMillis();
            ChargeConfigRakutenIdCreditInput input = inputRef.get();
            if (input == null || input.isFinishing()) {
                return;
            }
            input.chargeConfig.securityCode = input.inputSecurityCode.getText().toString();
            CvvInput cvv = new CvvInput();
            cvv.setCvv(input.chargeConfig.securityCode);
            TimestampedRequests.send(input.getApplicationContext(), new CvvTokenCallback(input), cvv);
        } catch (Throwable t) {
            ErrorReporter.getInstance().report(t);
        }
    }

    /** The CVV token of the typed code: the member's card is checked with it; a refusal is shown. */
    public static final class CvvTokenCallback implements ApiAsyncTask.ApiAsyncTaskCallbacks {
        private final WeakReference<ChargeConfigRakutenIdCreditInput> inputRef;

        public CvvTokenCallback(ChargeConfigRakutenIdCreditInput input) {
            this.inputRef = new WeakReference<>(input);
        }

        @Override
        public void onStart(Context context, ApiRequest request, ApiAsyncTask task) {
        }

        @Override
        public void onSuccess(ApiResponse response, Context context, ApiRequest request) {
            ChargeConfigRakutenIdCreditInput input = inputRef.get();
            if (input == null || input.isFinishing()) {
                return;
            }
            ChargeConfigModel model = input.chargeConfig;
            ChargeConfigModel.ChargeConfigParam param = model.param;
            CardServices.verifyCvv(context, new ChargeConfigRakutenIdCreditInput.AuthUuCardCallback(input),
                    param.edyNo, param.getCardNumber(), param.sessionId,
                    ((TimestampedResult) response).getCardTokenInfo().getCvvToken(),
                    param.cardInfoList.get(model.selectedIndex));
        }

        @Override
        public void onFailure(ApiResponse response, Context context, ApiRequest request) {
            ChargeConfigRakutenIdCreditInput input = inputRef.get();
            if (input == null || input.isFinishing()) {
                return;
            }
            PvErrorHandler.handlePvError(input, (TimestampedResult) response);
        }
    }
}
