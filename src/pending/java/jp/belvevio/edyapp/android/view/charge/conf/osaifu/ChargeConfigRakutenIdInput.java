package jp.belvevio.edyapp.android.view.charge.conf.osaifu;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import c.b.c.i_2;

import app.shared.logic.core.charge.util.SessionStore;

import util.ClickGuard;
import params.DialogParams;
import app.main.android.base.common.model.pair.Credentials;
import jp.belvevio.edyapp.android.common.fragment.launcher.DialogLauncher;
import app.main.android.base.common.ui.dialog.ScreenLogger;
import app.main.android.base.common.ui.listener.DialogResultListener;
import app.main.android.base.common.bean.BeanCopier;
import edy.net.request.ApiAsyncTask;
import edy.net.request.ApiRequest;
import edy.net.request.ApiResponse;
import app.charge.AppUtils;
import app.main.android.base.common.util.ResultChecker;
import app.main.android.base.common.util.ResultType;
import app.main.android.base.common.validation.AgreementCheckListener;
import app.main.android.base.common.validation.ButtonController;
import app.main.android.base.common.validation.ButtonToggle;
import jp.belvevio.edyapp.android.aspect.tracking.EventTracker;
import app.main.android.base.feature.data.card.CardSelection;
import app.main.android.base.feature.charge.ChargeMethod;
import app.main.android.base.feature.auth.CardTokenAuth;
import app.main.android.base.feature.auth.ContextHelper;
import app.main.android.base.feature.auth.UuCardAuth;
import app.main.android.base.model.screen.charge.config.CardConfirmParams;
import app.main.android.base.model.screen.charge.config.CardSelectParams;
import app.main.android.base.model.screen.charge.config.ChargeCompleteParams;
import app.main.android.base.model.screen.charge.config.InfoConfirmParams;
import app.main.android.base.model.screen.charge.config.LoginInputModel;
import app.main.android.base.ui.listener.charge.link.ChargeLinkClickListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.fragment.RakutenIdPasswordInputFragment;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.AutoChargeSetRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.ChargeSetChargeMethodRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.AutoChargeSetResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeGetCardTokenListResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeGetUuCardInfoResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeSetChargeMethodResultBean;

public class ChargeConfigRakutenIdInput extends i_2 {

    public static n.a.a.a.a_2 onCreateJoinPoint;

    public LoginInputModel inputModel;

    public ButtonController buttonController;

    static {
        n.a.b.a.b factory = new n.a.b.a.b("ChargeConfigRakutenIdInput.java", ChargeConfigRakutenIdInput.class);
        onCreateJoinPoint = factory.e("method-execution", factory.d("4", "onCreate", "jp.belvevio.edyapp.android.view.charge.conf.osaifu.ChargeConfigRakutenIdInput", "android.os.Bundle", "savedInstanceState", "", "void"), 93);
    }

    @Override
    public void onCreate(Bundle bundle) {
        n.a.a.a joinPoint = n.a.b.a.b.c(onCreateJoinPoint, this, this, bundle);
        // The onCreate execution is reported to EventTracker before any other setup.
        EventTracker.getInstance().track(joinPoint);
        super.onCreate(bundle);
        setContentView(R.layout.charge_setting_input_id_credit_agreement);
        TextView textView = (TextView) findViewById(R.id.rid_tv_chargelink);
        CheckBox checkBox = (CheckBox) findViewById(R.id.rid_cb_agree);
        Button button = (Button) findViewById(R.id.id_btn_rid_next);
        // The next button's state is driven by the controller, which checks both the ID/password
        // fragment and the agreement checkbox. The enabler holds the button only weakly.
        this.buttonController = new ButtonController();
        this.buttonController.setEnabler(new ButtonEnabler(button));
        // The fragment must already be attached under rid_f_ripif when this runs. Its login events
        // reach the controller through PasswordInputListener.
        RakutenIdPasswordInputFragment rakutenIdPasswordInputFragment = (RakutenIdPasswordInputFragment) getSupportFragmentManager().c(R.id.rid_f_ripif);
        rakutenIdPasswordInputFragment.loginEventListener = new PasswordInputListener(null);
        this.buttonController.validators.add(rakutenIdPasswordInputFragment);
        AgreementCheckListener agreementCheckListener = new AgreementCheckListener(this.buttonController);
        this.buttonController.validators.add(agreementCheckListener);
        checkBox.setOnCheckedChangeListener(agreementCheckListener);
        button.setOnClickListener(new OnClickEnlinkRakutenIdEdyNoListener(this));
        textView.setOnClickListener(new ChargeLinkClickListener(this));
        // A fresh start needs TRANSITION_PARAMETER in the intent. The model's params are read
        // unconditionally further down.
        if (bundle == null) {
            LoginInputModel.Params params = (LoginInputModel.Params) getIntent().getSerializableExtra("TRANSITION_PARAMETER");
            this.inputModel = new LoginInputModel();
            this.inputModel.params = params;
        } else {
            // On recreation, the model comes from the saved state and both fields are written from
            // it, so they match what the model holds.
            this.inputModel = (LoginInputModel) bundle.getSerializable("SAVED_KEY_MODEL");
            View findViewById = findViewById(R.id.rid_f_ripif);
            EditText editText = (EditText) findViewById.findViewById(R.id.cirip_et_id);
            EditText editText2 = (EditText) findViewById.findViewById(R.id.cirip_et_pw);
            editText.setText(this.inputModel.loginId);
            editText2.setText(this.inputModel.password);
        }
        TextView textView2 = (TextView) findViewById(R.id.rid_tv_privacy);
        getApplicationContext();
        // 0 is View.VISIBLE.
        textView2.setVisibility(0);
        // LinkMovementMethod is what lets the links in the HTML text respond to taps.
        textView2.setMovementMethod(LinkMovementMethod.getInstance());
        textView2.setText(Html.fromHtml(getString(R.string.rakutenPrivacyLink, new Object[]{AppUtils.getPrivacyLinkLocale(this)})));
        // This runs after the restore branch, so a preset login ID always replaces a restored one
        // in the ID field.
        String presetLoginId = this.inputModel.params.presetLoginId;
        if (presetLoginId != null) {
            ((EditText) findViewById(R.id.rid_f_ripif).findViewById(R.id.cirip_et_id)).setText(presetLoginId);
        }
        getApplicationContext();
        findViewById(R.id.cirip_tv_myRakuten).setVisibility(0);
        findViewById(R.id.rid_tv_chargelink).setVisibility(0);
    }

    /**
     * Unlike goToInfoConfirm and goToSelectCard, this does not finish the screen. Request code 0
     * and settingChanged = true are fixed for this path.
     */
    public static void goToComplete(ChargeConfigRakutenIdInput chargeConfigRakutenIdInput) {
        ChargeCompleteParams.Data chargeCompleteParams = new ChargeCompleteParams.Data();
        BeanCopier.copy(chargeConfigRakutenIdInput.inputModel.params, chargeCompleteParams);
        CardSelection cardSelection = new CardSelection();
        LoginInputModel loginInputModel = chargeConfigRakutenIdInput.inputModel;
        cardSelection.cardToken = loginInputModel.cardToken;
        cardSelection.cardKind = loginInputModel.cardKind;
        cardSelection.cardLabel = loginInputModel.cardLabel;
        chargeCompleteParams.cardSelection = cardSelection;
        // The completion screen is always told that the setting changed, whichever callback led
        // here.
        chargeCompleteParams.settingChanged = true;
        chargeCompleteParams.requestCode = 0;
        ScreenLogger.log(chargeConfigRakutenIdInput);
        ChargeConfigComplete.start(chargeConfigRakutenIdInput, chargeCompleteParams);
    }

    /**
     * cardIndex is the preselected position in cardList, or -1 when none applies. The screen
     * finishes after starting the next one, so back navigation does not return here.
     */
    public static void goToInfoConfirm(ChargeConfigRakutenIdInput chargeConfigRakutenIdInput, ArrayList<ChargeGetCardTokenListResultBean.UucCardInfo> cardList, int cardIndex, String authToken, String authSession) {
        CardConfirmParams.Data data = new CardConfirmParams.Data();
        LoginInputModel.Params params = chargeConfigRakutenIdInput.inputModel.params;
        BeanCopier.copy(params, data);
        ChargeMethod chargeMethod = ChargeMethod.RAKUTEN_CREDIT_CARD_CHARGE;
        data.chargeMethod = chargeMethod;
        data.loginId = chargeConfigRakutenIdInput.inputModel.loginId;
        data.requestCode = params.requestCode;
        data.authToken = authToken;
        data.authSession = authSession;
        data.cardList = cardList;
        LoginInputModel loginInputModel = chargeConfigRakutenIdInput.inputModel;
        data.password = loginInputModel.password;
        data.editMode = false;
        ScreenLogger.log(chargeConfigRakutenIdInput);
        ChargeConfigInfoConfirmNew.start(chargeConfigRakutenIdInput, data, cardIndex);
        chargeConfigRakutenIdInput.finish();
    }

    /**
     * Unlike the confirm path, this also forwards authExtra and tokenTimestamp so the selection
     * screen can carry on with the same auth.
     */
    public static void goToSelectCard(ChargeConfigRakutenIdInput chargeConfigRakutenIdInput, ArrayList<ChargeGetCardTokenListResultBean.UucCardInfo> cardList, String authToken, String authExtra, long tokenTimestamp, String authSession) {
        CardSelectParams.Data data = new CardSelectParams.Data();
        LoginInputModel.Params params = chargeConfigRakutenIdInput.inputModel.params;
        BeanCopier.copy(params, data);
        data.loginId = chargeConfigRakutenIdInput.inputModel.loginId;
        data.requestCode = params.requestCode;
        data.cardList = cardList;
        data.authToken = authToken;
        data.authSession = authSession;
        data.authExtra = authExtra;
        data.tokenTimestamp = tokenTimestamp;
        LoginInputModel loginInputModel = chargeConfigRakutenIdInput.inputModel;
        data.password = loginInputModel.password;
        data.editMode = false;
        ScreenLogger.log(chargeConfigRakutenIdInput);
        ChargeConfigSelectCard.start(chargeConfigRakutenIdInput, data);
        chargeConfigRakutenIdInput.finish();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // The whole model is saved, including loginId and password. The restore branch in onCreate
        // refills both fields from it.
        bundle.putSerializable("SAVED_KEY_MODEL", this.inputModel);
    }

    /**
     * Clearing the model as well as the field matters: onSaveInstanceState stores the model, and
     * without this a restore would bring the password back.
     */
    public static void clearPassword(ChargeConfigRakutenIdInput chargeConfigRakutenIdInput) {
        EditText editText = (EditText) chargeConfigRakutenIdInput.findViewById(R.id.rid_f_ripif).findViewById(R.id.cirip_et_pw);
        chargeConfigRakutenIdInput.inputModel.password = "";
        editText.setText("");
    }

    public static class OnClickEnlinkRakutenIdEdyNoListener implements View.OnClickListener {

        public static n.a.a.a.a_2 onClickJoinPoint;

        public final WeakReference<ChargeConfigRakutenIdInput> inputRef;

        static {
            n.a.b.a.b factory = new n.a.b.a.b("ChargeConfigRakutenIdInput.java", OnClickEnlinkRakutenIdEdyNoListener.class);
            onClickJoinPoint = factory.e("method-execution", factory.d("1", "onClick", "jp.belvevio.edyapp.android.view.charge.conf.osaifu.ChargeConfigRakutenIdInput$OnClickEnlinkRakutenIdEdyNoListener", "android.view.View", "v", "", "void"), 208);
        }

        public OnClickEnlinkRakutenIdEdyNoListener(ChargeConfigRakutenIdInput chargeConfigRakutenIdInput) {
            this.inputRef = new WeakReference<>(chargeConfigRakutenIdInput);
        }

        public static final void performNext(OnClickEnlinkRakutenIdEdyNoListener onClickEnlinkRakutenIdEdyNoListener) {
            ChargeConfigRakutenIdInput chargeConfigRakutenIdInput = onClickEnlinkRakutenIdEdyNoListener.inputRef.get();
            // The listener holds the screen only weakly. Once the screen has been collected or is
            // finishing, the click does nothing.
            if (chargeConfigRakutenIdInput == null) {
                return;
            }
            if (!chargeConfigRakutenIdInput.isFinishing()) {
                LoginInputModel loginInputModel = chargeConfigRakutenIdInput.inputModel;
                LoginInputModel.Params params = loginInputModel.params;
                RakutenIdPasswordInputFragment rakutenIdPasswordInputFragment = (RakutenIdPasswordInputFragment) chargeConfigRakutenIdInput.getSupportFragmentManager().c(R.id.rid_f_ripif);
                Credentials credentials = rakutenIdPasswordInputFragment.getInput();
                String enteredId = (String) credentials.first;
                String enteredPassword = (String) credentials.second;
                // loginInputModel and chargeConfigRakutenIdInput.inputModel are the same object,
                // so the two reads below return exactly the values just entered.
                chargeConfigRakutenIdInput.inputModel.loginId = enteredId;
                chargeConfigRakutenIdInput.inputModel.password = enteredPassword;
                String loginId = loginInputModel.loginId;
                String password = loginInputModel.password;
                AppUtils.clearErrors(chargeConfigRakutenIdInput, null);
                Context applicationContext = chargeConfigRakutenIdInput.getApplicationContext();
                // When AppUtils.isOnline is true, the card-token flow runs and its results arrive
                // in CardTokenListCallback. Otherwise the UU card flow runs and reports to
                // UuCardInfoCallback. Each callback ignores the other flow's events.
                if (AppUtils.isOnline(applicationContext)) {
                    CardTokenAuth.startCardTokenAuth(chargeConfigRakutenIdInput, params, loginId, password, UuCardAuth.AuthScreen.CHARGE_CONFIG, new CardTokenListCallback(null));
                    return;
                }
                UuCardAuth.startUuAuth(chargeConfigRakutenIdInput, params, loginId, password, UuCardAuth.AuthScreen.CHARGE_CONFIG, new UuCardInfoCallback(null));
            }
        }

        @Override
        public void onClick(View view) {
            f.a.a.a.a.L(n.a.b.a.b.c(onClickJoinPoint, this, this, view));
            try {
                // A click acts only once the time since ClickGuard.lastClickTime has expired.
                // ClickGuard.lastClickTime is static, so one click anywhere that uses it also
                // blocks this button for the same window.
                if (!AppUtils.isExpired(ClickGuard.lastClickTime)) {
                    // Repeated click: only repair a last-click time that lies in the future.
                    long currentTimeMillis = System.currentTimeMillis();
                    if (currentTimeMillis < ClickGuard.lastClickTime) {
                        // For example, if now is 10000 and the stored time is 50000 because the
                        // clock moved back, the stored time becomes 9500. That puts it 500 ms in
                        // the past, so the guard cannot stay locked until the clock catches up.
                        ClickGuard.lastClickTime = currentTimeMillis - 500L;
                    }
                } else {
                    // The time is stored before performNext runs, so a second tap arriving during
                    // the auth start-up is already seen as a repeat.
                    ClickGuard.lastClickTime = System.currentTimeMillis();
                    performNext(this);
                }
            } catch (Throwable throwable) {
                // Every throwable from the click path is reported here and swallowed, so a failed
                // click never takes down the screen.
                f.d.c.n.d_2.a().c(throwable);
            }
        }
    }

    /**
     * Only onCardTokenList and onAuthFailed do work here. The other callbacks are deliberately
     * empty, and the constructor argument is not used.
     */
    public static class CardTokenListCallback implements UuCardAuth.Callback {
        public CardTokenListCallback(ChargeLinkClickListener chargeLinkClickListener) {
        }

        @Override
        public void onUuCardInfo(c.l.a.c_2 activity, ChargeGetUuCardInfoResultBean chargeGetUuCardInfoResultBean, String cardToken, String cardLabel, int cardKind, String info, String detail, boolean retry) {
        }

        @Override
        public void onReset(c.l.a.c_2 activity) {
        }

        @Override
        public void onDismissed(c.l.a.c_2 activity, ApiAsyncTask<?, ?> apiCall) {
        }

        /**
         * On failed auth, only the password is cleared. The entered ID is kept for another try.
         */
        @Override
        public void onAuthFailed(c.l.a.c_2 activity) {
            ScreenLogger.log(activity);
            ChargeConfigRakutenIdInput.clearPassword((ChargeConfigRakutenIdInput) activity);
        }

        /**
         * The branches run in order. If any plain card is counted, that count decides. Otherwise
         * the token-card count decides. If both are zero, an empty or null list goes to
         * confirmation with index -1, and a non-empty list goes to card selection. Credentials are
         * saved before every transition.
         */
        @Override
        public void onCardTokenList(c.l.a.c_2 activity, ChargeGetCardTokenListResultBean chargeGetCardTokenListResultBean, String authToken, String authExtra, long tokenTimestamp, String info, String detail, boolean retry, String authSession) {
            ChargeConfigRakutenIdInput chargeConfigRakutenIdInput = (ChargeConfigRakutenIdInput) activity;
            LoginInputModel loginInputModel = chargeConfigRakutenIdInput.inputModel;
            LoginInputModel.Params params = loginInputModel.params;
            String cardNo = params.cardNo;
            String cardSerial = params.cardSerial;
            String loginId = loginInputModel.loginId;
            String password = loginInputModel.password;
            ArrayList<ChargeGetCardTokenListResultBean.UucCardInfo> uucCardList = chargeGetCardTokenListResultBean.getUucCardList();
            int countCards = SessionStore.countCards(uucCardList);
            if (countCards == 1) {
                int firstCardIndex = SessionStore.firstCardIndex(uucCardList);
                AppUtils.saveLoginCredentials(chargeConfigRakutenIdInput, null, cardNo, cardSerial, loginId, password);
                ChargeConfigRakutenIdInput.goToInfoConfirm(chargeConfigRakutenIdInput, uucCardList, firstCardIndex, authToken, authSession);
            } else if (countCards > 1) {
                AppUtils.saveLoginCredentials(chargeConfigRakutenIdInput, null, cardNo, cardSerial, loginId, password);
                ChargeConfigRakutenIdInput.goToSelectCard(chargeConfigRakutenIdInput, uucCardList, authToken, authExtra, tokenTimestamp, authSession);
            } else {
                int countTokenCards = SessionStore.countTokenCards(uucCardList);
                if (countTokenCards == 1) {
                    int firstTokenIndex = SessionStore.firstTokenIndex(uucCardList);
                    AppUtils.saveLoginCredentials(chargeConfigRakutenIdInput, null, cardNo, cardSerial, loginId, password);
                    ChargeConfigRakutenIdInput.goToInfoConfirm(chargeConfigRakutenIdInput, uucCardList, firstTokenIndex, authToken, authSession);
                } else if (countTokenCards > 1) {
                    AppUtils.saveLoginCredentials(chargeConfigRakutenIdInput, null, cardNo, cardSerial, loginId, password);
                    ChargeConfigRakutenIdInput.goToSelectCard(chargeConfigRakutenIdInput, uucCardList, authToken, authExtra, tokenTimestamp, authSession);
                } else if (uucCardList == null || uucCardList.size() < 1) {
                    AppUtils.saveLoginCredentials(chargeConfigRakutenIdInput, null, cardNo, cardSerial, loginId, password);
                    // Index -1 tells the confirm screen that no card in the list is preselected.
                    // uucCardList may be null on this path.
                    ChargeConfigRakutenIdInput.goToInfoConfirm(chargeConfigRakutenIdInput, uucCardList, -1, authToken, authSession);
                } else {
                    AppUtils.saveLoginCredentials(chargeConfigRakutenIdInput, null, cardNo, cardSerial, loginId, password);
                    ChargeConfigRakutenIdInput.goToSelectCard(chargeConfigRakutenIdInput, uucCardList, authToken, authExtra, tokenTimestamp, authSession);
                }
            }
        }
    }

    public static class UuCardInfoCallback implements UuCardAuth.Callback {
        public UuCardInfoCallback(ChargeLinkClickListener chargeLinkClickListener) {
        }

        /**
         * If this is not the first auth information, credentials and session are saved here and
         * the old confirm screen opens. If it is the first, saving waits until the charge method
         * has been set on the server; ChargeMethodSetCallback then continues the flow.
         */
        @Override
        public void onUuCardInfo(c.l.a.c_2 activity, ChargeGetUuCardInfoResultBean chargeGetUuCardInfoResultBean, String cardToken, String cardLabel, int cardKind, String info, String detail, boolean retry) {
            ChargeMethod chargeMethod = ChargeMethod.RAKUTEN_CREDIT_CARD_CHARGE;
            ChargeConfigRakutenIdInput chargeConfigRakutenIdInput = (ChargeConfigRakutenIdInput) activity;
            LoginInputModel loginInputModel = chargeConfigRakutenIdInput.inputModel;
            boolean isFirstAuthInformation = chargeGetUuCardInfoResultBean.isFirstAuthInformation();
            // The card data is kept in the model so that goToComplete and the confirm screen can
            // read it later.
            loginInputModel.creditCardNo = chargeGetUuCardInfoResultBean.getCreditCardNo();
            chargeGetUuCardInfoResultBean.getPeriodDate();
            loginInputModel.cardToken = cardToken;
            loginInputModel.cardLabel = cardLabel;
            loginInputModel.cardKind = cardKind;
            LoginInputModel.Params params = loginInputModel.params;
            if (!isFirstAuthInformation) {
                AppUtils.saveLoginCredentials(chargeConfigRakutenIdInput, null, params.cardNo, params.cardSerial, loginInputModel.loginId, loginInputModel.password);
                SessionStore.saveSession(chargeConfigRakutenIdInput, loginInputModel.loginId, loginInputModel.password, null);
                InfoConfirmParams.Data data = new InfoConfirmParams.Data();
                LoginInputModel.Params params2 = chargeConfigRakutenIdInput.inputModel.params;
                BeanCopier.copy(params2, data);
                LoginInputModel currentModel = chargeConfigRakutenIdInput.inputModel;
                data.cardToken = currentModel.cardToken;
                data.cardKind = currentModel.cardKind;
                data.chargeMethod = chargeMethod;
                data.creditCardNo = currentModel.creditCardNo;
                data.loginId = currentModel.loginId;
                data.requestCode = params2.requestCode;
                data.cardLabel = currentModel.cardLabel;
                data.editMode = false;
                ScreenLogger.log(chargeConfigRakutenIdInput);
                // Reading the static join point initializes the target activity class before it is started.
                n.a.a.a.a_2 targetJoinPoint = ChargeConfigInfoConfirm.onCreateJoinPoint;
                Intent intent = new Intent(chargeConfigRakutenIdInput, ChargeConfigInfoConfirm.class);
                intent.putExtra("TRANSITION_PARAMETER", data);
                // The request code comes from the incoming transition parameters. This screen
                // finishes right after, so the result goes to whichever activity is below it.
                chargeConfigRakutenIdInput.startActivityForResult(intent, data.requestCode);
                chargeConfigRakutenIdInput.finish();
                return;
            }
            // The charge method is always sent as the credit-card method, with an empty string as
            // the last argument.
            AppUtils.startChargeMethodSet(activity.getApplicationContext(), new ChargeMethodSetCallback(chargeConfigRakutenIdInput, (ChargeLinkClickListener) null), params.cardNo, params.cardSerial, chargeMethod, loginInputModel.loginId, cardToken, cardLabel, cardKind, "");
        }

        @Override
        public void onReset(c.l.a.c_2 activity) {
        }

        @Override
        public void onDismissed(c.l.a.c_2 activity, ApiAsyncTask<?, ?> apiCall) {
        }

        @Override
        public void onAuthFailed(c.l.a.c_2 activity) {
            ScreenLogger.log(activity);
            ChargeConfigRakutenIdInput.clearPassword((ChargeConfigRakutenIdInput) activity);
        }

        @Override
        public void onCardTokenList(c.l.a.c_2 activity, ChargeGetCardTokenListResultBean chargeGetCardTokenListResultBean, String authToken, String authExtra, long tokenTimestamp, String info, String detail, boolean retry, String authSession) {
        }
    }

    /**
     * The screen is held weakly so that a pending request does not keep a closed screen alive.
     */
    public static class ChargeMethodSetCallback implements ApiAsyncTask.ApiAsyncTaskCallbacks {
        public final WeakReference<ChargeConfigRakutenIdInput> inputRef;

        @Override
        public void onStart(Context context, ApiRequest request, ApiAsyncTask apiCall) {
            ChargeSetChargeMethodRequestBean requestBean = (ChargeSetChargeMethodRequestBean) request;
        }

        public ChargeMethodSetCallback(ChargeConfigRakutenIdInput chargeConfigRakutenIdInput, ChargeLinkClickListener chargeLinkClickListener) {
            this.inputRef = new WeakReference<>(chargeConfigRakutenIdInput);
        }

        @Override
        public void onFailure(ApiResponse response, Context context, ApiRequest request) {
            ChargeSetChargeMethodResultBean resultBean = (ChargeSetChargeMethodResultBean) response;
            ChargeSetChargeMethodRequestBean requestBean = (ChargeSetChargeMethodRequestBean) request;
            ChargeConfigRakutenIdInput chargeConfigRakutenIdInput = this.inputRef.get();
            // A result for a collected or finishing screen is dropped. Otherwise the password is
            // wiped from both the model and the field before the result is handled.
            if (chargeConfigRakutenIdInput != null && !chargeConfigRakutenIdInput.isFinishing()) {
                ChargeConfigRakutenIdInput.clearPassword(chargeConfigRakutenIdInput);
                ResultChecker.handle(chargeConfigRakutenIdInput, resultBean, null, null);
            }
        }

        @Override
        public void onSuccess2(ApiResponse response, Context context, ApiRequest request) {
            ChargeSetChargeMethodResultBean resultBean = (ChargeSetChargeMethodResultBean) response;
            ChargeSetChargeMethodRequestBean requestBean = (ChargeSetChargeMethodRequestBean) request;
            ChargeConfigRakutenIdInput chargeConfigRakutenIdInput = this.inputRef.get();
            if (chargeConfigRakutenIdInput != null && !chargeConfigRakutenIdInput.isFinishing()) {
                // The model may be null here. In that case nothing is saved and no screen opens.
                LoginInputModel loginInputModel = chargeConfigRakutenIdInput.inputModel;
                if (loginInputModel != null) {
                    ContextHelper.prepare(context);
                    LoginInputModel.Params params = loginInputModel.params;
                    String cardNo = params.cardNo;
                    String cardSerial = params.cardSerial;
                    // With a registered card, auto-charge is set next, using the threshold, amount
                    // and condition read from the context. Credentials are saved only after that
                    // call completes. Without a registered card, the flow finishes here.
                    if (AppUtils.isCardRegistered(context)) {
                        AppUtils.requestAutoChargeSet(chargeConfigRakutenIdInput.getApplicationContext(), new AutoChargeSetCallback(chargeConfigRakutenIdInput, null), cardNo, cardSerial, ChargeMethod.RAKUTEN_CREDIT_CARD_CHARGE, AppUtils.getAutoChargeThreshold(context), AppUtils.getAutoChargeAmount(context), AppUtils.getAutoChargeCondition(context), "", loginInputModel.cardToken, loginInputModel.cardLabel, loginInputModel.cardKind);
                        return;
                    }
                    AppUtils.saveLoginCredentials(chargeConfigRakutenIdInput, null, cardNo, cardSerial, loginInputModel.loginId, loginInputModel.password);
                    SessionStore.saveSession(chargeConfigRakutenIdInput, loginInputModel.loginId, loginInputModel.password, null);
                    ChargeConfigRakutenIdInput.goToComplete(chargeConfigRakutenIdInput);
                }
            }
        }
    }

    public static class AutoChargeSetCallback implements ApiAsyncTask.ApiAsyncTaskCallbacks {
        public final WeakReference<ChargeConfigRakutenIdInput> inputRef;

        @Override
        public void onStart(Context context, ApiRequest request, ApiAsyncTask apiCall) {
            AutoChargeSetRequestBean requestBean = (AutoChargeSetRequestBean) request;
        }

        public AutoChargeSetCallback(ChargeConfigRakutenIdInput chargeConfigRakutenIdInput, ChargeLinkClickListener chargeLinkClickListener) {
            this.inputRef = new WeakReference<>(chargeConfigRakutenIdInput);
        }

        @Override
        public void onFailure(ApiResponse response, Context context, ApiRequest request) {
            AutoChargeSetResultBean resultBean = (AutoChargeSetResultBean) response;
            AutoChargeSetRequestBean requestBean = (AutoChargeSetRequestBean) request;
            ChargeConfigRakutenIdInput chargeConfigRakutenIdInput = this.inputRef.get();
            if (chargeConfigRakutenIdInput != null && !chargeConfigRakutenIdInput.isFinishing()) {
                AppUtils.setProgressVisible(context, false);
                // An ERROR_DIALOG result shows an error dialog. Its handler still saves
                // credentials and goes to completion, so the charge-method setting stays in effect
                // even though auto-charge failed.
                if (ResultChecker.getResultType(resultBean) == ResultType.ERROR_DIALOG) {
                    ScreenLogger.log(chargeConfigRakutenIdInput);
                    DialogParams dialogParams = new DialogParams();
                    AppUtils.setErrorDialog(dialogParams, context, new ErrorDialogHandler(null));
                    DialogLauncher.show(chargeConfigRakutenIdInput, dialogParams);
                } else {
                    ResultChecker.handle(chargeConfigRakutenIdInput, resultBean, null, null);
                }
            }
        }

        @Override
        public void onSuccess2(ApiResponse response, Context context, ApiRequest request) {
            AutoChargeSetResultBean resultBean = (AutoChargeSetResultBean) response;
            AutoChargeSetRequestBean requestBean = (AutoChargeSetRequestBean) request;
            ChargeConfigRakutenIdInput chargeConfigRakutenIdInput = this.inputRef.get();
            if (chargeConfigRakutenIdInput != null && !chargeConfigRakutenIdInput.isFinishing()) {
                LoginInputModel loginInputModel = chargeConfigRakutenIdInput.inputModel;
                if (loginInputModel != null) {
                    LoginInputModel.Params params = loginInputModel.params;
                    // The charge method is stored locally only on this path. ErrorDialogHandler
                    // finishes the same way but does not store it.
                    AppUtils.setChargeMethod(context, ChargeMethod.RAKUTEN_CREDIT_CARD_CHARGE);
                    AppUtils.saveLoginCredentials(chargeConfigRakutenIdInput, null, params.cardNo, params.cardSerial, loginInputModel.loginId, loginInputModel.password);
                    SessionStore.saveSession(chargeConfigRakutenIdInput, loginInputModel.loginId, loginInputModel.password, null);
                    ChargeConfigRakutenIdInput.goToComplete(chargeConfigRakutenIdInput);
                }
            }
        }
    }

    /**
     * This runs when the auto-charge error dialog closes. The activity passed in must be this
     * screen, because it is cast without a check.
     */
    public static class ErrorDialogHandler implements DialogResultListener {
        public ErrorDialogHandler(ChargeLinkClickListener chargeLinkClickListener) {
        }

        @Override
        public void onDialogResult(c.l.a.c_2 activity, DialogInterface dialogInterface) {
            ChargeConfigRakutenIdInput chargeConfigRakutenIdInput = (ChargeConfigRakutenIdInput) activity;
            LoginInputModel loginInputModel = chargeConfigRakutenIdInput.inputModel;
            LoginInputModel.Params params = loginInputModel.params;
            AppUtils.saveLoginCredentials(chargeConfigRakutenIdInput, null, params.cardNo, params.cardSerial, loginInputModel.loginId, loginInputModel.password);
            SessionStore.saveSession(chargeConfigRakutenIdInput, loginInputModel.loginId, loginInputModel.password, null);
            ChargeConfigRakutenIdInput.goToComplete(chargeConfigRakutenIdInput);
        }
    }

    /**
     * Once the button has been collected, enable and disable do nothing.
     */
    public static class ButtonEnabler implements ButtonToggle {
        public final WeakReference<Button> buttonRef;

        public ButtonEnabler(Button button) {
            this.buttonRef = new WeakReference<>(button);
        }

        @Override
        public void enable() {
            Button button = this.buttonRef.get();
            if (button != null) {
                button.setEnabled(true);
            }
        }

        @Override
        public void disable() {
            Button button = this.buttonRef.get();
            if (button != null) {
                button.setEnabled(false);
            }
        }
    }

    public static class PasswordInputListener implements RakutenIdPasswordInputFragment.LoginEventListener {
        public PasswordInputListener(ChargeLinkClickListener chargeLinkClickListener) {
        }

        @Override
        public void onLoginResult(c.l.a.c_2 activity, boolean valid, boolean suppressed) {
            ChargeConfigRakutenIdInput chargeConfigRakutenIdInput = (ChargeConfigRakutenIdInput) activity;
            // Suppressed login events leave the button state as it is. All others feed the
            // fragment's validity into the controller.
            if (!suppressed) {
                RakutenIdPasswordInputFragment rakutenIdPasswordInputFragment = (RakutenIdPasswordInputFragment) chargeConfigRakutenIdInput.getSupportFragmentManager().c(R.id.rid_f_ripif);
                chargeConfigRakutenIdInput.buttonController.validate(rakutenIdPasswordInputFragment, valid);
            }
        }
    }
}
