/*
 * Shows a screen offering sign-in with a stored member ID and carries the credit-card charge setup
 * on to the next screen through its nested callbacks. onCreate either builds a serializable model
 * from the launching intent or restores it from saved state, then fills the texts with the stored
 * ID. The card-auth callbacks route to the info-confirm or card-select screens, or, on a first
 * authorization, send a charge-method request. That request's success may chain an auto-charge
 * request, and each path into the completion screen first saves the session id and key. The
 * network callbacks hold the screen weakly and act on success only while it exists and is not
 * finishing.
 */
package jp.belvevio.edyapp.android.view.charge.conf.osaifu;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import androidx.fragment.app.FragmentActivity;

import ae.ChargeSettingModel;
import app.charge.AutoChargeSettings;
import app.charge.CardUtils;
import app.charge.ErrorHandler;
import app.charge2.BankChargeHelper;
import app.edy.request.AutoChargeRequester;
import app.edy.request.BankChargeRequester;
import app.main.android.base.feature.auth.UuCardAuth;
import app.main.android.base.model.screen.charge.config.LoginInputModel;
import app.model2.BaseRecord;
import charge.state.CardTokenState;
import charge.state.ChargeResult;
import charge.state.TokenListState;
import dialoglistener.DialogButtonListener;
import kc.ChargeDialogHelper;
import params.DialogParams;
import payment.model.ChargeSetting;
import ra.DialogShower;
import dialog.ProgressHelper;
import edy.net.request.ApiAsyncTask;
import edy.net.request.ApiResponse;
import app.charge.AppUtils;
import jp.belvevio.edyapp.android.aspect.tracking.EventTracker;
import j.b.a.b.g.h.q.b.RakutenIdSelectModel;
import jp.belvevio.app.core.view.charge.conf.listener.HelpLinkClickListener;
import j.b.a.b.j.g.w.b.LoginClickListener;
import j.b.a.b.j.g.w.b.OtherLinkClickListener;
import jp.belvevio.app.core.view.charge.conf.listener.PrivacyLinkClickListener;
import xb.ChargeTokenHelper;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.AutoChargeSetRequestBeanNew;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.ChargeSetChargeMethodRequestBeanNew;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.AutoChargeSetResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeGetCardTokenListResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeGetUuCardInfoResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeSetChargeMethodResultBean;

/**
 * 楽天ID選択画面
 */
public class ChargeConfigRakutenIdSelect extends AppCompatActivity {

    /**
     * Built once in the static block and shared by all instances; onCreate pairs it with the
     * current instance and bundle to make the join point it hands to EventTracker.
     */
    public static JoinPoint.StaticPart onCreateJoinPoint;

    /**
     * State shared by the screen and every nested callback. It is set in onCreate and written to
     * the bundle in onSaveInstanceState. onUuCardInfo fills its card fields, and
     * ChargeMethodCallback later reads cardToken from it for the auto-charge request.
     */
    public RakutenIdSelectModel model;

    static {
        // Runs at class initialization, so the static part exists before any onCreate call; the
        // arguments describe onCreate's declaring class, Bundle parameter and void return.
        Factory joinPointFactory = new Factory("ChargeConfigRakutenIdSelect.java", ChargeConfigRakutenIdSelect.class);
        onCreateJoinPoint = joinPointFactory.makeSJP("method-execution", joinPointFactory.makeMethodSig("4", "onCreate", "jp.belvevio.edyapp.android.view.charge.conf.osaifu.ChargeConfigRakutenIdSelect", "android.os.Bundle", "savedInstanceState", "", "void"), 85);
    }

    @Override
    public void onCreate(Bundle bundle) {
        // Tracking happens before super.onCreate and layout setup, so the event is recorded even
        // if the steps below throw.
        JoinPoint joinPoint = Factory.makeJP(onCreateJoinPoint, this, this, bundle);
        EventTracker.getInstance().trackEvent(joinPoint);
        super.onCreate(bundle);
        setContentView(R.layout.charge_setting_rakuten_id_select);
        RakutenIdSelectModel.Params params;
        // A fresh launch requires the TRANSITION_PARAMETER intent extra; if it is missing, params
        // is null and reading rakutenId below throws.
        if (bundle == null) {
            params = (RakutenIdSelectModel.Params) getIntent().getSerializableExtra("TRANSITION_PARAMETER");
            this.model = new RakutenIdSelectModel();
            this.model.params = params;
        } else {
            // The key must match the one written in onSaveInstanceState; a recreated screen gets
            // back the same model object, params included.
            this.model = (RakutenIdSelectModel) bundle.getSerializable("SAVED_KEY_MODEL");
            params = this.model.params;
        }
        // The stored ID fills three format strings: the welcome text, the alternative-sign-in text
        // and the login button label.
        String rakutenId = params.rakutenId;
        TextView welcomeText = (TextView) findViewById(R.id.csidsel_tv_welcome);
        welcomeText.setText(getString(R.string.SsoTxtId_welcome, rakutenId));
        TextView otherText = (TextView) findViewById(R.id.csidsel_tv_other);
        otherText.setText(getString(R.string.SsoTxtId_other, rakutenId));
        Button button = (Button) findViewById(R.id.csidsel_btn_login);
        button.setText(getString(R.string.btn_login_with_username, rakutenId));
        TextView otherLink = (TextView) findViewById(R.id.csidsel_link_other);
        TextView privacyLink = (TextView) findViewById(R.id.csidsel_link_privacy);
        TextView helpLink = (TextView) findViewById(R.id.csidsel_link_help);
        TextView privacyText = (TextView) findViewById(R.id.csidsel_tv_privacy);
        getApplicationContext();
        // 8 is View.GONE, so the separate privacy link is hidden and takes no layout space; 0 is
        // View.VISIBLE for the text that carries the link inline instead.
        privacyLink.setVisibility(8);
        privacyText.setVisibility(0);
        // LinkMovementMethod makes the anchor produced by Html.fromHtml respond to taps; without
        // it the privacy URL renders only as styled text.
        privacyText.setMovementMethod(LinkMovementMethod.getInstance());
        privacyText.setText(Html.fromHtml(getString(R.string.rakutenPrivacyLink, AppUtils.getPrivacyPolicyUrl(this))));
        button.setOnClickListener(new LoginClickListener(this));
        otherLink.setOnClickListener(new OtherLinkClickListener(this));
        privacyLink.setOnClickListener(new PrivacyLinkClickListener(this));
        helpLink.setOnClickListener(new HelpLinkClickListener(this));
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Writes the model under the key that onCreate reads back on recreation.
        bundle.putSerializable("SAVED_KEY_MODEL", this.model);
    }

    /**
     * Opens the ID input screen with a copy of this screen's params and the given ID as
     * presetLoginId. The request code is always 0, and this screen finishes right after, so it
     * leaves the back stack.
     */
    public static void openRakutenIdInput(ChargeConfigRakutenIdSelect chargeConfigRakutenIdSelect, String rakutenId) {
        LoginInputModel.Params params = new LoginInputModel.Params();
        BaseRecord.copyFrom(chargeConfigRakutenIdSelect.model.params, params);
        params.presetLoginId = rakutenId;
        params.requestCode = 0;
        // Reading the static field initializes the target screen's class
        JoinPoint.StaticPart inputJoinPoint = ChargeConfigRakutenIdInput.onCreateJoinPoint;
        Intent intent = new Intent(chargeConfigRakutenIdSelect, ChargeConfigRakutenIdInput.class);
        intent.putExtra("TRANSITION_PARAMETER", params);
        chargeConfigRakutenIdSelect.startActivityForResult(intent, params.requestCode);
        chargeConfigRakutenIdSelect.finish();
    }

    /**
     * Hands the card list to the new info-confirm screen. cardIndex goes to
     * ChargeConfigInfoConfirmNew.start, and onCardTokenList passes -1 when the list is null or
     * empty. The model's session id and key go into the rakutenId and rakutenPassword fields, the
     * stored ID into storedRakutenId, and the model's request code becomes count.
     */
    public static void openInfoConfirmNewWithCard(ChargeConfigRakutenIdSelect chargeConfigRakutenIdSelect, ArrayList<ChargeGetCardTokenListResultBean.UucCardInfo> arrayList, int cardIndex, String rakutenId) {
        ChargeSettingModel.ChargeSettingParams params = new ChargeSettingModel.ChargeSettingParams();
        BaseRecord.copyFrom(chargeConfigRakutenIdSelect.model.params, params);
        params.chargeMethodType = ChargeSetting.RAKUTEN_CREDIT_CARD_CHARGE;
        params.setEdyNo(chargeConfigRakutenIdSelect.model.params.getEdyNo());
        params.setIdm(chargeConfigRakutenIdSelect.model.params.getIdm());
        params.rakutenId = chargeConfigRakutenIdSelect.model.params.sessionId;
        params.count = chargeConfigRakutenIdSelect.model.params.requestCode;
        params.infoList = arrayList;
        // the member's token of the sign-in that listed the cards
        params.accessToken = rakutenId;
        params.rakutenPassword = chargeConfigRakutenIdSelect.model.params.sessionKey;
        params.storedRakutenId = chargeConfigRakutenIdSelect.model.params.rakutenId;
        params.fromRakutenId = true;
        // The progress indicator is hidden before this screen finishes and the next one starts.
        ProgressHelper.hideProgress(chargeConfigRakutenIdSelect);
        ChargeConfigInfoConfirmNew.start(chargeConfigRakutenIdSelect, params, cardIndex);
        chargeConfigRakutenIdSelect.finish();
    }

    /**
     * Opens card selection with the whole card list and the model's request code as count, hides
     * the progress indicator and finishes this screen.
     */
    public static void openSelectCard(ChargeConfigRakutenIdSelect chargeConfigRakutenIdSelect, ArrayList<ChargeGetCardTokenListResultBean.UucCardInfo> arrayList, String rakutenId) {
        TokenListState.TokenListDetail params = new TokenListState.TokenListDetail();
        BaseRecord.copyFrom(chargeConfigRakutenIdSelect.model.params, params);
        // The card selection shows the member offered and the member's cards; the card chosen is set up with
        // the member's sign-in of that screen.
        params.token = chargeConfigRakutenIdSelect.model.params.rakutenId;
        params.count = chargeConfigRakutenIdSelect.model.params.requestCode;
        params.cards = arrayList;
        ProgressHelper.hideProgress(chargeConfigRakutenIdSelect);
        ChargeConfigSelectCard.start(chargeConfigRakutenIdSelect, params);
        chargeConfigRakutenIdSelect.finish();
    }

    /**
     * Builds the card details from the model's card params; the stored token, index and key are
     * not copied. Unlike the other open methods, this one does not call finish().
     */
    public static void openComplete(ChargeConfigRakutenIdSelect chargeConfigRakutenIdSelect) {
        ChargeResult.ChargeResultDetail params = new ChargeResult.ChargeResultDetail();
        BaseRecord.copyFrom(chargeConfigRakutenIdSelect.model.params, params);
        // The completion shows the card whose setting changed (the member's token stays with this
        // screen's model).
        // Request code 0 here, regardless of the request code held in params.
        params.count = 0;
        // The indicator must be hidden here because this screen stays open beneath the completion
        // screen.
        ProgressHelper.hideProgress(chargeConfigRakutenIdSelect);
        ChargeConfigComplete.start(chargeConfigRakutenIdSelect, params);
    }

    /**
     * Receives UuCardAuth results. onUuCardInfo and onCardTokenList cast the FragmentActivity to
     * this screen, so this callback only works when that activity is a
     * ChargeConfigRakutenIdSelect.
     */
    public static class CardInfoCallback implements UuCardAuth.Callback {
        @Override
        public void onAuthFailed(FragmentActivity screenContext) {
            // Only the indicator is hidden; the screen stays open and the model is unchanged.
            ProgressHelper.hideProgress(screenContext);
        }

        @Override
        public void onReset(FragmentActivity screenContext) {
        }

        @Override
        public void onDismissed(FragmentActivity screenContext, ApiAsyncTask<?, ?> serverRequest) {
        }

        @Override
        public void onUuCardInfo(FragmentActivity screenContext, ChargeGetUuCardInfoResultBean chargeGetUuCardInfoResultBean, String cardToken, String cardKey, int cardIndex, String note, String remark, boolean flag) {
            ChargeSetting chargeType = ChargeSetting.RAKUTEN_CREDIT_CARD_CHARGE;
            ChargeConfigRakutenIdSelect chargeConfigRakutenIdSelect = (ChargeConfigRakutenIdSelect) screenContext;
            RakutenIdSelectModel rakutenIdSelectModel = chargeConfigRakutenIdSelect.model;
            // The card details go onto the model before branching. The first-authorization path
            // passes cardToken to the charge-method request directly, but the later auto-charge
            // request reads it back from model.cardToken.
            rakutenIdSelectModel.cardNumber = chargeGetUuCardInfoResultBean.getCreditCardNo();
            rakutenIdSelectModel.cardToken = cardToken;
            rakutenIdSelectModel.cardKey = cardKey;
            rakutenIdSelectModel.cardIndex = cardIndex;
            chargeGetUuCardInfoResultBean.isFirstAuthInformation();
            RakutenIdSelectModel.Params params = rakutenIdSelectModel.params;
            // Other than a first authorization, the card is not set here. The session is saved
            // first because this screen finishes once the confirm screen is started with the
            // model's request code.
            if (!chargeGetUuCardInfoResultBean.isFirstAuthInformation()) {
                ChargeTokenHelper.saveChargeInfo(chargeConfigRakutenIdSelect, params.sessionId, params.sessionKey, null);
                CardTokenState.CardTokenDetail tokenDetail = new CardTokenState.CardTokenDetail();
                RakutenIdSelectModel.Params params3 = chargeConfigRakutenIdSelect.model.params;
                BaseRecord.copyFrom(params3, tokenDetail);
                // The confirmation of the phone's card shows the member; the card is set up there with the
                // member's sign-in of that screen.
                tokenDetail.cardInfo = chargeType;
                tokenDetail.token = params3.rakutenId;
                tokenDetail.count = params3.requestCode;
                ProgressHelper.hideProgress(chargeConfigRakutenIdSelect);
                // Reading the static field initializes the target screen's class
                reflect.signature.Invocation.InvocationTarget confirmJoinPoint = ChargeConfigInfoConfirm.onCreateJoinPoint;
                Intent intent = new Intent(chargeConfigRakutenIdSelect, ChargeConfigInfoConfirm.class);
                intent.putExtra("TRANSITION_PARAMETER", tokenDetail);
                chargeConfigRakutenIdSelect.startActivityForResult(intent, tokenDetail.count);
                chargeConfigRakutenIdSelect.finish();
                return;
            }
            // On a first authorization, the charge method is set directly with the session id and
            // card token. The progress indicator stays up, and ChargeMethodCallback continues the
            // flow from the server response.
            BankChargeRequester.setChargeMethodWithRaeToken(screenContext.getApplicationContext(), new ChargeMethodCallback(chargeConfigRakutenIdSelect), params.getEdyNo(), params.getIdm(), chargeType, params.sessionId, cardToken, null, "");
        }

        @Override
        public void onCardTokenList(FragmentActivity screenContext, ChargeGetCardTokenListResultBean chargeGetCardTokenListResultBean, String rakutenId, String text, long number, String note, String remark, boolean flag, String detail) {
            // Picks the next screen from the member's card list. Each branch saves the session
            // first, because both open methods finish this screen.
            ChargeConfigRakutenIdSelect chargeConfigRakutenIdSelect = (ChargeConfigRakutenIdSelect) screenContext;
            RakutenIdSelectModel.Params params = chargeConfigRakutenIdSelect.model.params;
            String sessionId = params.sessionId;
            String sessionKey = params.sessionKey;
            ArrayList<ChargeGetCardTokenListResultBean.UucCardInfo> uucCardList = chargeGetCardTokenListResultBean.getUucCardList();
            // Cards counted by countUsableRakutenCards are checked first: exactly one opens
            // confirmation at its index, and more than one opens selection. Example: four cards, a
            // count of 1 and indexOfRakutenCard returning 2 open openInfoConfirmNewWithCard with
            // index 2.
            int uucCount = CardUtils.countUsableRakutenCards(uucCardList);
            if (uucCount == 1) {
                int uucIndex = CardUtils.indexOfRakutenCard(uucCardList);
                ChargeTokenHelper.saveChargeInfo(chargeConfigRakutenIdSelect, sessionId, sessionKey, null);
                ChargeConfigRakutenIdSelect.openInfoConfirmNewWithCard(chargeConfigRakutenIdSelect, uucCardList, uucIndex, rakutenId);
            } else if (uucCount > 1) {
                ChargeTokenHelper.saveChargeInfo(chargeConfigRakutenIdSelect, sessionId, sessionKey, null);
                ChargeConfigRakutenIdSelect.openSelectCard(chargeConfigRakutenIdSelect, uucCardList, rakutenId);
            } else {
                // Only when the first count is 0 do the cards counted by countUsableCards apply,
                // with the same one-or-many rule. Example: a first count of 0 and a
                // countUsableCards result of 3 open selection.
                int tokenCount = CardUtils.countUsableCards(uucCardList);
                if (tokenCount == 1) {
                    int tokenIndex = CardUtils.indexOfUsableCard(uucCardList);
                    ChargeTokenHelper.saveChargeInfo(chargeConfigRakutenIdSelect, sessionId, sessionKey, null);
                    ChargeConfigRakutenIdSelect.openInfoConfirmNewWithCard(chargeConfigRakutenIdSelect, uucCardList, tokenIndex, rakutenId);
                } else if (tokenCount > 1) {
                    ChargeTokenHelper.saveChargeInfo(chargeConfigRakutenIdSelect, sessionId, sessionKey, null);
                    ChargeConfigRakutenIdSelect.openSelectCard(chargeConfigRakutenIdSelect, uucCardList, rakutenId);
                } else if (uucCardList == null || uucCardList.size() < 1) {
                    ChargeTokenHelper.saveChargeInfo(chargeConfigRakutenIdSelect, sessionId, sessionKey, null);
                    ChargeConfigRakutenIdSelect.openInfoConfirmNewWithCard(chargeConfigRakutenIdSelect, uucCardList, -1, rakutenId);
                } else {
                    ChargeTokenHelper.saveChargeInfo(chargeConfigRakutenIdSelect, sessionId, sessionKey, null);
                    ChargeConfigRakutenIdSelect.openSelectCard(chargeConfigRakutenIdSelect, uucCardList, rakutenId);
                }
            }
        }
    }

    /**
     * Handles the button of the auto-charge error dialog. In the flow shown, that dialog appears
     * only after the charge method was set, so the handler saves the session and still goes on to
     * completion.
     */
    public static class ErrorDialogListener implements DialogButtonListener {
        public ErrorDialogListener() {
        }

        @Override
        public void onButtonClicked(FragmentActivity screenContext, DialogInterface dialogInterface) {
            ChargeConfigRakutenIdSelect chargeConfigRakutenIdSelect = (ChargeConfigRakutenIdSelect) screenContext;
            RakutenIdSelectModel.Params params = chargeConfigRakutenIdSelect.model.params;
            ChargeTokenHelper.saveChargeInfo(chargeConfigRakutenIdSelect, params.sessionId, params.sessionKey, null);
            ChargeConfigRakutenIdSelect.openComplete(chargeConfigRakutenIdSelect);
        }
    }

    public static class ChargeMethodCallback implements ApiAsyncTask.ApiAsyncTaskCallbacks {
        /**
         * A weak reference, so a slow request does not keep a closed screen in memory; onSuccess
         * does nothing once the screen is gone or finishing.
         */
        public final WeakReference<ChargeConfigRakutenIdSelect> selectRef;

        public ChargeMethodCallback(ChargeConfigRakutenIdSelect chargeConfigRakutenIdSelect) {
            this.selectRef = new WeakReference<>(chargeConfigRakutenIdSelect);
        }

        @Override
        public void onStart(Context context, edy.net.request.ApiRequest serverRequestBean, ApiAsyncTask serverRequest) {
            ChargeSetChargeMethodRequestBeanNew chargeSetChargeMethodRequestBean = (ChargeSetChargeMethodRequestBeanNew) serverRequestBean;
        }

        @Override
        public void onSuccess(ApiResponse serverResponse, Context context, edy.net.request.ApiRequest serverRequestBean) {
            ChargeSetChargeMethodResultBean chargeSetChargeMethodResultBean = (ChargeSetChargeMethodResultBean) serverResponse;
            ChargeSetChargeMethodRequestBeanNew chargeSetChargeMethodRequestBean = (ChargeSetChargeMethodRequestBeanNew) serverRequestBean;
            ChargeConfigRakutenIdSelect chargeConfigRakutenIdSelect = this.selectRef.get();
            // Both checks prevent starting screens or saving state from a screen that has been
            // destroyed or is closing.
            if (chargeConfigRakutenIdSelect != null && !chargeConfigRakutenIdSelect.isFinishing()) {
                RakutenIdSelectModel rakutenIdSelectModel = chargeConfigRakutenIdSelect.model;
                if (rakutenIdSelectModel != null) {
                    // Called before the auto-charge decision, so it runs on both paths that
                    // follow.
                    BankChargeHelper.setCommissionFeeNotified(context);
                    RakutenIdSelectModel.Params params = rakutenIdSelectModel.params;
                    String loginId = params.getEdyNo();
                    String password = params.getIdm();
                    // When auto charge needs setting, completion waits for AutoChargeSetCallback.
                    // The card sent is model.cardToken stored by onUuCardInfo, and the threshold,
                    // amount and condition come from AppUtils for this context. The edy number and
                    // IDm travel in the locals named loginId and password.
                    if (AppUtils.needsAutoChargeSet(context)) {
                        AutoChargeRequester.setAutoChargeWithRaeToken(chargeConfigRakutenIdSelect.getApplicationContext(), new AutoChargeSetCallback(chargeConfigRakutenIdSelect), loginId, password, ChargeSetting.RAKUTEN_CREDIT_CARD_CHARGE, AppUtils.getAutoChargeThreshold(context), AppUtils.getAutoChargeAmount(context), AppUtils.getAutoChargeCondition(context), "", rakutenIdSelectModel.cardToken, null, 0L);
                        return;
                    }
                    // Without an auto-charge step, the session is saved and completion opens at
                    // once.
                    ChargeTokenHelper.saveChargeInfo(chargeConfigRakutenIdSelect, params.sessionId, params.sessionKey, null);
                    ChargeConfigRakutenIdSelect.openComplete(chargeConfigRakutenIdSelect);
                }
            }
        }

        @Override
        public void onFailure(ApiResponse serverResponse, Context context, edy.net.request.ApiRequest serverRequestBean) {
            ChargeSetChargeMethodResultBean chargeSetChargeMethodResultBean = (ChargeSetChargeMethodResultBean) serverResponse;
            ChargeSetChargeMethodRequestBeanNew chargeSetChargeMethodRequestBean = (ChargeSetChargeMethodRequestBeanNew) serverRequestBean;
            // Error display is left to ErrorHandler.showError with the charge-method result and
            // the screen as currently referenced; there is no navigation here.
            ErrorHandler.showError(this.selectRef.get(), chargeSetChargeMethodResultBean, null, null);
        }
    }

    public static class AutoChargeSetCallback implements ApiAsyncTask.ApiAsyncTaskCallbacks {
        public final WeakReference<ChargeConfigRakutenIdSelect> selectRef;

        public AutoChargeSetCallback(ChargeConfigRakutenIdSelect chargeConfigRakutenIdSelect) {
            this.selectRef = new WeakReference<>(chargeConfigRakutenIdSelect);
        }

        @Override
        public void onStart(Context context, edy.net.request.ApiRequest serverRequestBean, ApiAsyncTask serverRequest) {
            AutoChargeSetRequestBeanNew autoChargeSetRequestBean = (AutoChargeSetRequestBeanNew) serverRequestBean;
        }

        @Override
        public void onSuccess(ApiResponse serverResponse, Context context, edy.net.request.ApiRequest serverRequestBean) {
            AutoChargeSetResultBean autoChargeSetResultBean = (AutoChargeSetResultBean) serverResponse;
            AutoChargeSetRequestBeanNew autoChargeSetRequestBean = (AutoChargeSetRequestBeanNew) serverRequestBean;
            ChargeConfigRakutenIdSelect chargeConfigRakutenIdSelect = this.selectRef.get();
            if (chargeConfigRakutenIdSelect != null && !chargeConfigRakutenIdSelect.isFinishing()) {
                RakutenIdSelectModel rakutenIdSelectModel = chargeConfigRakutenIdSelect.model;
                if (rakutenIdSelectModel != null) {
                    RakutenIdSelectModel.Params params = rakutenIdSelectModel.params;
                    // The local charge type is recorded only after the server accepted the
                    // auto-charge setting, and then the same save-then-complete order is kept.
                    AutoChargeSettings.setChargeType(context, ChargeSetting.RAKUTEN_CREDIT_CARD_CHARGE);
                    ChargeTokenHelper.saveChargeInfo(chargeConfigRakutenIdSelect, params.sessionId, params.sessionKey, null);
                    ChargeConfigRakutenIdSelect.openComplete(chargeConfigRakutenIdSelect);
                }
            }
        }

        @Override
        public void onFailure(ApiResponse serverResponse, Context context, edy.net.request.ApiRequest serverRequestBean) {
            AutoChargeSetResultBean autoChargeSetResultBean = (AutoChargeSetResultBean) serverResponse;
            AutoChargeSetRequestBeanNew autoChargeSetRequestBean = (AutoChargeSetRequestBeanNew) serverRequestBean;
            ChargeConfigRakutenIdSelect chargeConfigRakutenIdSelect = this.selectRef.get();
            if (chargeConfigRakutenIdSelect != null && !chargeConfigRakutenIdSelect.isFinishing()) {
                // Any failure on a live screen first turns auto charge off locally, whichever
                // error branch follows.
                AutoChargeSettings.setAutoChargeEnabled(context, false);
                // ERROR_DIALOG results get a dialog whose button leads on to completion through
                // ErrorDialogListener. Every other action is left to
                // ErrorHandler.showErrorWithDialog, and this screen stays where it is.
                if (ErrorHandler.resolveErrorAction(autoChargeSetResultBean) == ErrorHandler.ErrorAction.ERROR_DIALOG) {
                    ProgressHelper.hideProgress(chargeConfigRakutenIdSelect);
                    DialogParams errorDialog = new DialogParams();
                    ChargeDialogHelper.setupAutoChargeErrorDialog(errorDialog, context, new ErrorDialogListener());
                    DialogShower.show(chargeConfigRakutenIdSelect, errorDialog);
                    return;
                }
                ErrorHandler.showErrorWithDialog(chargeConfigRakutenIdSelect, autoChargeSetResultBean, null, null);
            }
        }
    }
}
