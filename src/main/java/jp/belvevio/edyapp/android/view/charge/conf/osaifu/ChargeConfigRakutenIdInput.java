/*
 * Collects a member ID and password plus a consent tick, then links the member's card as the
 * charge source and moves on to a follow-up screen. An InputValidatorGroup fed by the credentials
 * fragment and the checkbox listener enables the next button, and a click copies the credentials
 * into inputModel and starts one of two auth flows. CardTokenListCallback picks the confirm or
 * card-selection screen from the returned list. UuCardInfoCallback either opens a confirm screen
 * or sets the charge method, then maybe auto charge, before ChargeConfigComplete. The nested
 * callbacks share state only through the activity's inputModel, which the saved bundle carries
 * across recreation.
 */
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

import androidx.appcompat.app.AppCompatActivity;

import androidx.fragment.app.FragmentActivity;

import ae.ChargeSettingModel;
import android.util.Pair;
import app.charge.AutoChargeSettings;
import app.charge.CardUtils;
import app.charge.ErrorHandler;
import app.charge2.BankChargeHelper;
import app.crash.ErrorReporter;
import app.edy.request.AutoChargeRequester;
import app.edy.request.BankChargeRequester;
import app.model2.BaseRecord;
import charge.state.CardTokenState;
import charge.state.ChargeResult;
import charge.state.TokenListState;
import dialog.ProgressHelper;
import dialoglistener.DialogButtonListener;
import kc.ChargeDialogHelper;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import payment.model.ChargeSetting;
import util.ClickGuard;
import params.DialogParams;
import jp.belvevio.edyapp.android.common.fragment.launcher.DialogLauncher;
import edy.net.request.ApiAsyncTask;
import edy.net.request.ApiRequest;
import edy.net.request.ApiResponse;
import app.charge.AppUtils;
import jp.belvevio.edyapp.android.common.validation.AgreementCheckListener;
import jp.belvevio.edyapp.android.common.validation.ButtonStateCallback;
import jp.belvevio.edyapp.android.common.validation.InputValidatorGroup;
import jp.belvevio.edyapp.android.aspect.tracking.EventTracker;
import app.main.android.base.feature.auth.CardTokenAuth;
import app.main.android.base.feature.auth.UuCardAuth;
import app.main.android.base.model.screen.charge.config.LoginInputModel;
import app.main.android.base.ui.listener.charge.link.ChargeLinkClickListener;
import xb.ChargeTokenHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.fragment.RakutenIdPasswordInputFragment;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.AutoChargeSetRequestBeanNew;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.ChargeSetChargeMethodRequestBeanNew;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.AutoChargeSetResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeGetCardTokenListResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeGetUuCardInfoResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeSetChargeMethodResultBean;

public class ChargeConfigRakutenIdInput extends AppCompatActivity {

    /**
     * Static join point for onCreate, built once in the static block below and passed to
     * EventTracker each time onCreate runs.
     */
    public static JoinPoint.StaticPart onCreateJoinPoint;

    /**
     * Holds the entered ID and password, the transition params and, after UU auth, the card token
     * details. Every callback reads it through the activity, so onCreate must set it (both of its
     * branches do) before any click or callback can run.
     */
    public LoginInputModel inputModel;

    /**
     * Combines the credentials fragment and the consent listener as inputs; through ButtonEnabler
     * the next button's enabled state follows their combined validity.
     */
    public InputValidatorGroup buttonController;

    static {
        // Builds the join point descriptor once per class load from fixed strings describing
        // onCreate's signature; EventTracker receives it on every onCreate.
        Factory factory = new Factory("ChargeConfigRakutenIdInput.java", ChargeConfigRakutenIdInput.class);
        onCreateJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("4", "onCreate", "jp.belvevio.edyapp.android.view.charge.conf.osaifu.ChargeConfigRakutenIdInput", "android.os.Bundle", "savedInstanceState", "", "void"), 93);
    }

    @Override
    public void onCreate(Bundle bundle) {
        // Tracking runs before super.onCreate and the layout setup, so the event is recorded
        // before any of the view work below.
        JoinPoint joinPoint = Factory.makeJP(onCreateJoinPoint, this, this, bundle);
        EventTracker.getInstance().track(joinPoint);
        super.onCreate(bundle);
        setContentView(R.layout.charge_setting_input_id_credit_agreement);
        TextView textView = (TextView) findViewById(R.id.rid_tv_chargelink);
        CheckBox checkBox = (CheckBox) findViewById(R.id.rid_cb_agree);
        Button button = (Button) findViewById(R.id.id_btn_rid_next);
        // The enabler is registered before any input is added. Inputs then go in as the
        // credentials fragment, then the consent checkbox listener.
        this.buttonController = new InputValidatorGroup();
        this.buttonController.addStateListener(new ButtonEnabler(button));
        RakutenIdPasswordInputFragment rakutenIdPasswordInputFragment = (RakutenIdPasswordInputFragment) getSupportFragmentManager().findFragmentById(R.id.rid_f_ripif);
        // The fragment reports login validity to PasswordInputListener. That listener looks the
        // fragment up again through the activity, so it holds no reference of its own.
        rakutenIdPasswordInputFragment.eventListener = new PasswordInputListener(null);
        this.buttonController.inputs.add(rakutenIdPasswordInputFragment);
        AgreementCheckListener agreementCheckListener = new AgreementCheckListener(this.buttonController);
        this.buttonController.inputs.add(agreementCheckListener);
        // The same listener object is both a validator input and the checkbox's change listener,
        // so ticking the box updates buttonController directly.
        checkBox.setOnCheckedChangeListener(agreementCheckListener);
        // The click listener holds the activity weakly; see performNext for what a click does.
        button.setOnClickListener(new OnClickEnlinkRakutenIdEdyNoListener(this));
        textView.setOnClickListener(new ChargeLinkClickListener(this));
        // A null bundle means a fresh launch, so params come from the intent extra. On recreation
        // the whole model, including the password, comes back from the bundle.
        if (bundle == null) {
            // The caller must supply this extra: params is dereferenced without a null check a few
            // lines below and in every goTo method.
            LoginInputModel.Params params = (LoginInputModel.Params) getIntent().getSerializableExtra("TRANSITION_PARAMETER");
            this.inputModel = new LoginInputModel();
            this.inputModel.params = params;
        } else {
            // Restores the model written by onSaveInstanceState, then copies its ID and password
            // back into the fragment's two EditTexts.
            this.inputModel = (LoginInputModel) bundle.getSerializable("SAVED_KEY_MODEL");
            View findViewById = findViewById(R.id.rid_f_ripif);
            EditText editText = (EditText) findViewById.findViewById(R.id.cirip_et_id);
            EditText passwordText = (EditText) findViewById.findViewById(R.id.cirip_et_pw);
            editText.setText(this.inputModel.loginId);
            passwordText.setText(this.inputModel.password);
        }
        // The privacy text is HTML built from a string resource with the locale from AppUtils;
        // LinkMovementMethod makes its links tappable.
        TextView privacyText = (TextView) findViewById(R.id.rid_tv_privacy);
        getApplicationContext();
        privacyText.setVisibility(0);
        privacyText.setMovementMethod(LinkMovementMethod.getInstance());
        privacyText.setText(Html.fromHtml(getString(R.string.rakutenPrivacyLink, new Object[]{AppUtils.getPrivacyLinkLocale(this)})));
        // This runs after the restore branch, so a preset ID from params replaces an ID restored
        // from the bundle. For example, restored "a" and preset "b" leave "b" in the field.
        String presetLoginId = this.inputModel.params.presetLoginId;
        if (presetLoginId != null) {
            ((EditText) findViewById(R.id.rid_f_ripif).findViewById(R.id.cirip_et_id)).setText(presetLoginId);
        }
        getApplicationContext();
        // 0 is View.VISIBLE, so both the my-page text and the charge link are shown
        // unconditionally.
        findViewById(R.id.cirip_tv_myRakuten).setVisibility(0);
        findViewById(R.id.rid_tv_chargelink).setVisibility(0);
    }

    /**
     * Used only at the end of the charge-method and auto-charge paths. Unlike the other two goTo
     * methods, it does not finish this activity after starting the next one.
     */
    public static void goToComplete(ChargeConfigRakutenIdInput chargeConfigRakutenIdInput) {
        ChargeResult.ChargeResultDetail chargeCompleteParams = new ChargeResult.ChargeResultDetail();
        // Fills the result detail with the transition params; the count set just below replaces
        // whatever value this copy wrote there.
        BaseRecord.copyFrom(chargeConfigRakutenIdInput.inputModel.params, chargeCompleteParams);
        // The completion shows the card whose setting changed (the member's token stays with this
        // screen's model).
        chargeCompleteParams.count = 0;
        ProgressHelper.hideProgress(chargeConfigRakutenIdInput);
        ChargeConfigComplete.start(chargeConfigRakutenIdInput, chargeCompleteParams);
    }

    /**
     * Builds the confirm screen's params from the base params plus the sign-in result: ID,
     * password, access token, session and the full card list. cardIndex picks the card;
     * onCardTokenList passes -1 when the list is null or empty. count carries requestCode, and
     * editMode false marks a new setting rather than an edit.
     */
    public static void goToInfoConfirm(ChargeConfigRakutenIdInput chargeConfigRakutenIdInput, ArrayList<ChargeGetCardTokenListResultBean.UucCardInfo> cardList, int cardIndex, String authToken, String authSession) {
        ChargeSettingModel.ChargeSettingParams data = new ChargeSettingModel.ChargeSettingParams();
        LoginInputModel.Params params = chargeConfigRakutenIdInput.inputModel.params;
        BaseRecord.copyFrom(params, data);
        ChargeSetting chargeMethod = ChargeSetting.RAKUTEN_CREDIT_CARD_CHARGE;
        data.chargeMethodType = chargeMethod;
        data.rakutenId = chargeConfigRakutenIdInput.inputModel.loginId;
        data.count = params.requestCode;
        data.accessToken = authToken;
        data.authSession = authSession;
        data.infoList = cardList;
        LoginInputModel loginInputModel = chargeConfigRakutenIdInput.inputModel;
        data.rakutenPassword = loginInputModel.password;
        data.editMode = false;
        ProgressHelper.hideProgress(chargeConfigRakutenIdInput);
        ChargeConfigInfoConfirmNew.start(chargeConfigRakutenIdInput, data, cardIndex);
        chargeConfigRakutenIdInput.finish();
    }

    /**
     * Unlike the confirm path, this passes no sign-in on (authToken, authExtra, tokenTimestamp and
     * authSession stay here): the selection screen signs the member in itself.
     */
    public static void goToSelectCard(ChargeConfigRakutenIdInput chargeConfigRakutenIdInput, ArrayList<ChargeGetCardTokenListResultBean.UucCardInfo> cardList, String authToken, String authExtra, long tokenTimestamp, String authSession) {
        TokenListState.TokenListDetail data = new TokenListState.TokenListDetail();
        LoginInputModel.Params params = chargeConfigRakutenIdInput.inputModel.params;
        BaseRecord.copyFrom(params, data);
        // The card selection shows the member and the member's cards; the card chosen is set up with the
        // member's sign-in of that screen.
        data.token = chargeConfigRakutenIdInput.inputModel.loginId;
        // count carries the caller's requestCode, as in goToInfoConfirm.
        data.count = params.requestCode;
        data.cards = cardList;
        ProgressHelper.hideProgress(chargeConfigRakutenIdInput);
        ChargeConfigSelectCard.start(chargeConfigRakutenIdInput, data);
        chargeConfigRakutenIdInput.finish();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // The whole model, including the typed password, goes into the bundle; onCreate's restore
        // branch refills both fields from it.
        bundle.putSerializable("SAVED_KEY_MODEL", this.inputModel);
    }

    /**
     * Called after a failed auth or a failed charge-method request. It empties the password in
     * both the model and the on-screen field, so the member has to type it again. The fragment
     * view must still exist, because the lookups are not null-checked.
     */
    public static void clearPassword(ChargeConfigRakutenIdInput chargeConfigRakutenIdInput) {
        EditText editText = (EditText) chargeConfigRakutenIdInput.findViewById(R.id.rid_f_ripif).findViewById(R.id.cirip_et_pw);
        chargeConfigRakutenIdInput.inputModel.password = "";
        editText.setText("");
    }

    /**
     * Next-button handler. It holds the activity through a WeakReference, so a pending listener
     * does not keep a destroyed activity reachable.
     */
    public static class OnClickEnlinkRakutenIdEdyNoListener implements View.OnClickListener {

        public static JoinPoint.StaticPart onClickJoinPoint;

        public final WeakReference<ChargeConfigRakutenIdInput> inputRef;

        static {
            Factory factory = new Factory("ChargeConfigRakutenIdInput.java", OnClickEnlinkRakutenIdEdyNoListener.class);
            // Static join point for onClick, passed to EventTracker at the start of every click.
            onClickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "jp.belvevio.edyapp.android.view.charge.conf.osaifu.ChargeConfigRakutenIdInput$OnClickEnlinkRakutenIdEdyNoListener", "android.view.View", "v", "", "void"), 208);
        }

        public OnClickEnlinkRakutenIdEdyNoListener(ChargeConfigRakutenIdInput chargeConfigRakutenIdInput) {
            this.inputRef = new WeakReference<>(chargeConfigRakutenIdInput);
        }

        /**
         * Returns quietly if the activity is gone or finishing. Otherwise it copies the fragment's
         * credentials into inputModel, hides the keyboard and starts one auth flow. Both flows get
         * the same params, credentials and CHARGE_CONFIG screen, but each gets the callback that
         * handles its own result type.
         */
        public static final void performNext(OnClickEnlinkRakutenIdEdyNoListener onClickEnlinkRakutenIdEdyNoListener) {
            ChargeConfigRakutenIdInput chargeConfigRakutenIdInput = onClickEnlinkRakutenIdEdyNoListener.inputRef.get();
            if (chargeConfigRakutenIdInput == null) {
                return;
            }
            if (!chargeConfigRakutenIdInput.isFinishing()) {
                LoginInputModel loginInputModel = chargeConfigRakutenIdInput.inputModel;
                LoginInputModel.Params params = loginInputModel.params;
                RakutenIdPasswordInputFragment rakutenIdPasswordInputFragment = (RakutenIdPasswordInputFragment) chargeConfigRakutenIdInput.getSupportFragmentManager().findFragmentById(R.id.rid_f_ripif);
                Pair<String, String> credentials = rakutenIdPasswordInputFragment.getCredentials();
                String enteredId = (String) credentials.first;
                String enteredPassword = (String) credentials.second;
                // loginInputModel is the same object as inputModel, so the loginId and password
                // read back just below are the values just entered.
                chargeConfigRakutenIdInput.inputModel.loginId = enteredId;
                chargeConfigRakutenIdInput.inputModel.password = enteredPassword;
                String loginId = loginInputModel.loginId;
                String password = loginInputModel.password;
                AppUtils.hideSoftInput(chargeConfigRakutenIdInput);
                Context applicationContext = chargeConfigRakutenIdInput.getApplicationContext();
                // When AppUtils.isOnline is true, the card-token list flow runs and
                // CardTokenListCallback handles it; otherwise the UU card flow runs with
                // UuCardInfoCallback. Each callback acts only on its own result method and leaves
                // the other one empty.
                if (AppUtils.isOnline(applicationContext)) {
                    CardTokenAuth.startCardTokenAuth(chargeConfigRakutenIdInput, params, loginId, password, UuCardAuth.AuthScreen.CHARGE_CONFIG, new CardTokenListCallback(null));
                    return;
                }
                UuCardAuth.startUuAuth(chargeConfigRakutenIdInput, params, loginId, password, UuCardAuth.AuthScreen.CHARGE_CONFIG, new UuCardInfoCallback(null));
            }
        }

        @Override
        public void onClick(View view) {
            // Tracking happens before the guard, so even ignored repeat clicks are logged.
            EventTracker.aspectOf().logExecution(Factory.makeJP(onClickJoinPoint, this, this, view));
            try {
                // ClickGuard.lastClickTime is a static timestamp. A click is accepted only when
                // AppUtils.isExpired reports it old enough, and the time is then reset to now. If
                // the clock moved back and the stored time lies 10000 ms ahead, the repeat branch
                // sets it to 500 ms before now.
                if (!AppUtils.isExpired(ClickGuard.lastClickTime)) {
                    // Repeated click: only repair a last-click time that lies in the future.
                    long currentTimeMillis = System.currentTimeMillis();
                    if (currentTimeMillis < ClickGuard.lastClickTime) {
                        ClickGuard.lastClickTime = currentTimeMillis - 500L;
                    }
                } else {
                    ClickGuard.lastClickTime = System.currentTimeMillis();
                    performNext(this);
                }
            } catch (Throwable throwable) {
                // Any failure inside the handler, including one in performNext, is recorded and
                // swallowed, so a click never propagates an exception.
                ErrorReporter.getInstance().recordException(throwable);
            }
        }
    }

    /**
     * Result handler for the card-token flow; only onAuthFailed and onCardTokenList do anything.
     */
    public static class CardTokenListCallback implements UuCardAuth.Callback {
        public CardTokenListCallback(ChargeLinkClickListener chargeLinkClickListener) {
        }

        @Override
        public void onUuCardInfo(FragmentActivity activity, ChargeGetUuCardInfoResultBean chargeGetUuCardInfoResultBean, String cardToken, String cardLabel, int cardKind, String info, String detail, boolean retry) {
        }

        @Override
        public void onReset(FragmentActivity activity) {
        }

        @Override
        public void onDismissed(FragmentActivity activity, ApiAsyncTask<?, ?> apiCall) {
        }

        @Override
        public void onAuthFailed(FragmentActivity activity) {
            // Hides the progress left by the auth flow and clears the password. The activity is
            // cast directly, so this callback is only valid for this screen.
            ProgressHelper.hideProgress(activity);
            ChargeConfigRakutenIdInput.clearPassword((ChargeConfigRakutenIdInput) activity);
        }

        @Override
        public void onCardTokenList(FragmentActivity activity, ChargeGetCardTokenListResultBean chargeGetCardTokenListResultBean, String authToken, String authExtra, long tokenTimestamp, String info, String detail, boolean retry, String authSession) {
            // Chooses the next screen by counting cards in the returned list, first with
            // countUsableRakutenCards and then with countUsableCards. Exactly one match goes to
            // confirm with that card's index, and more than one goes to card selection. Every
            // branch first saves the ID and password through saveChargeInfo.
            ChargeConfigRakutenIdInput chargeConfigRakutenIdInput = (ChargeConfigRakutenIdInput) activity;
            LoginInputModel loginInputModel = chargeConfigRakutenIdInput.inputModel;
            LoginInputModel.Params params = loginInputModel.params;
            String cardNo = params.getEdyNo();
            String cardSerial = params.getIdm();
            String loginId = loginInputModel.loginId;
            String password = loginInputModel.password;
            ArrayList<ChargeGetCardTokenListResultBean.UucCardInfo> uucCardList = chargeGetCardTokenListResultBean.getUucCardList();
            int countCards = CardUtils.countUsableRakutenCards(uucCardList);
            if (countCards == 1) {
                int firstCardIndex = CardUtils.indexOfRakutenCard(uucCardList);
                ChargeTokenHelper.saveChargeInfo(chargeConfigRakutenIdInput, loginId, password, null);
                ChargeConfigRakutenIdInput.goToInfoConfirm(chargeConfigRakutenIdInput, uucCardList, firstCardIndex, authToken, authSession);
            } else if (countCards > 1) {
                ChargeTokenHelper.saveChargeInfo(chargeConfigRakutenIdInput, loginId, password, null);
                ChargeConfigRakutenIdInput.goToSelectCard(chargeConfigRakutenIdInput, uucCardList, authToken, authExtra, tokenTimestamp, authSession);
            } else {
                // Reached only when no card passed the first count. Example: three cards with a
                // first count of 0 and a second count of 1 go to confirm at indexOfUsableCard's
                // index.
                int countTokenCards = CardUtils.countUsableCards(uucCardList);
                if (countTokenCards == 1) {
                    int firstTokenIndex = CardUtils.indexOfUsableCard(uucCardList);
                    ChargeTokenHelper.saveChargeInfo(chargeConfigRakutenIdInput, loginId, password, null);
                    ChargeConfigRakutenIdInput.goToInfoConfirm(chargeConfigRakutenIdInput, uucCardList, firstTokenIndex, authToken, authSession);
                } else if (countTokenCards > 1) {
                    ChargeTokenHelper.saveChargeInfo(chargeConfigRakutenIdInput, loginId, password, null);
                    ChargeConfigRakutenIdInput.goToSelectCard(chargeConfigRakutenIdInput, uucCardList, authToken, authExtra, tokenTimestamp, authSession);
                } else if (uucCardList == null || uucCardList.size() < 1) {
                    ChargeTokenHelper.saveChargeInfo(chargeConfigRakutenIdInput, loginId, password, null);
                    ChargeConfigRakutenIdInput.goToInfoConfirm(chargeConfigRakutenIdInput, uucCardList, -1, authToken, authSession);
                } else {
                    ChargeTokenHelper.saveChargeInfo(chargeConfigRakutenIdInput, loginId, password, null);
                    ChargeConfigRakutenIdInput.goToSelectCard(chargeConfigRakutenIdInput, uucCardList, authToken, authExtra, tokenTimestamp, authSession);
                }
            }
        }
    }

    /**
     * Result handler for the UU card flow; only onUuCardInfo and onAuthFailed do anything.
     */
    public static class UuCardInfoCallback implements UuCardAuth.Callback {
        public UuCardInfoCallback(ChargeLinkClickListener chargeLinkClickListener) {
        }

        @Override
        public void onUuCardInfo(FragmentActivity activity, ChargeGetUuCardInfoResultBean chargeGetUuCardInfoResultBean, String cardToken, String cardLabel, int cardKind, String info, String detail, boolean retry) {
            ChargeSetting chargeMethod = ChargeSetting.RAKUTEN_CREDIT_CARD_CHARGE;
            ChargeConfigRakutenIdInput chargeConfigRakutenIdInput = (ChargeConfigRakutenIdInput) activity;
            LoginInputModel loginInputModel = chargeConfigRakutenIdInput.inputModel;
            boolean isFirstAuthInformation = chargeGetUuCardInfoResultBean.isFirstAuthInformation();
            // Stores the card number, token, label and kind in inputModel; AutoChargeSetCallback's
            // request later reads cardToken from there.
            loginInputModel.creditCardNo = chargeGetUuCardInfoResultBean.getCreditCardNo();
            chargeGetUuCardInfoResultBean.getPeriodDate();
            loginInputModel.cardToken = cardToken;
            loginInputModel.cardLabel = cardLabel;
            loginInputModel.cardKind = cardKind;
            LoginInputModel.Params params = loginInputModel.params;
            // When isFirstAuthInformation is false, no charge method is set here: the sign-in is
            // saved and ChargeConfigInfoConfirm opens. When it is true, the method is set with the
            // card token, and ChargeMethodSetCallback continues the flow.
            if (!isFirstAuthInformation) {
                ChargeTokenHelper.saveChargeInfo(chargeConfigRakutenIdInput, loginInputModel.loginId, loginInputModel.password, null);
                CardTokenState.CardTokenDetail data = new CardTokenState.CardTokenDetail();
                LoginInputModel.Params params2 = chargeConfigRakutenIdInput.inputModel.params;
                BaseRecord.copyFrom(params2, data);
                LoginInputModel currentModel = chargeConfigRakutenIdInput.inputModel;
                // The confirmation of the phone's card shows the member; the card is set up there with the
                // member's sign-in of that screen.
                data.cardInfo = chargeMethod;
                data.token = currentModel.loginId;
                data.count = params2.requestCode;
                ProgressHelper.hideProgress(chargeConfigRakutenIdInput);
                // Reading the static join point initializes the target activity class before it is started.
                reflect.signature.Invocation.InvocationTarget targetJoinPoint = ChargeConfigInfoConfirm.onCreateJoinPoint;
                // The request code passed to startActivityForResult is params' requestCode, copied
                // into count; this activity then finishes.
                Intent intent = new Intent(chargeConfigRakutenIdInput, ChargeConfigInfoConfirm.class);
                intent.putExtra("TRANSITION_PARAMETER", data);
                chargeConfigRakutenIdInput.startActivityForResult(intent, data.count);
                chargeConfigRakutenIdInput.finish();
                return;
            }
            // Sends the Edy number and IDm from params, the member ID, the card token and the
            // charge method. Progress is not hidden here; on the success path goToComplete hides
            // it.
            BankChargeRequester.setChargeMethodWithRaeToken(activity.getApplicationContext(), new ChargeMethodSetCallback(chargeConfigRakutenIdInput, (ChargeLinkClickListener) null), params.getEdyNo(), params.getIdm(), chargeMethod, loginInputModel.loginId, cardToken, null, "");
        }

        @Override
        public void onReset(FragmentActivity activity) {
        }

        @Override
        public void onDismissed(FragmentActivity activity, ApiAsyncTask<?, ?> apiCall) {
        }

        @Override
        public void onAuthFailed(FragmentActivity activity) {
            ProgressHelper.hideProgress(activity);
            ChargeConfigRakutenIdInput.clearPassword((ChargeConfigRakutenIdInput) activity);
        }

        @Override
        public void onCardTokenList(FragmentActivity activity, ChargeGetCardTokenListResultBean chargeGetCardTokenListResultBean, String authToken, String authExtra, long tokenTimestamp, String info, String detail, boolean retry, String authSession) {
        }
    }

    /**
     * Result of setting the charge method. It holds the activity weakly and ignores results once
     * the activity is gone or finishing.
     */
    public static class ChargeMethodSetCallback implements ApiAsyncTask.ApiAsyncTaskCallbacks {
        public final WeakReference<ChargeConfigRakutenIdInput> inputRef;

        @Override
        public void onStart(Context context, ApiRequest request, ApiAsyncTask apiCall) {
            ChargeSetChargeMethodRequestBeanNew requestBean = (ChargeSetChargeMethodRequestBeanNew) request;
        }

        public ChargeMethodSetCallback(ChargeConfigRakutenIdInput chargeConfigRakutenIdInput, ChargeLinkClickListener chargeLinkClickListener) {
            this.inputRef = new WeakReference<>(chargeConfigRakutenIdInput);
        }

        @Override
        public void onFailure(ApiResponse response, Context context, ApiRequest request) {
            ChargeSetChargeMethodResultBean resultBean = (ChargeSetChargeMethodResultBean) response;
            ChargeSetChargeMethodRequestBeanNew requestBean = (ChargeSetChargeMethodRequestBeanNew) request;
            ChargeConfigRakutenIdInput chargeConfigRakutenIdInput = this.inputRef.get();
            if (chargeConfigRakutenIdInput != null && !chargeConfigRakutenIdInput.isFinishing()) {
                // The password is cleared before the server error is shown through ErrorHandler.
                ChargeConfigRakutenIdInput.clearPassword(chargeConfigRakutenIdInput);
                ErrorHandler.showErrorWithDialog(chargeConfigRakutenIdInput, resultBean, null, null);
            }
        }

        @Override
        public void onSuccess(ApiResponse response, Context context, ApiRequest request) {
            ChargeSetChargeMethodResultBean resultBean = (ChargeSetChargeMethodResultBean) response;
            ChargeSetChargeMethodRequestBeanNew requestBean = (ChargeSetChargeMethodRequestBeanNew) request;
            ChargeConfigRakutenIdInput chargeConfigRakutenIdInput = this.inputRef.get();
            if (chargeConfigRakutenIdInput != null && !chargeConfigRakutenIdInput.isFinishing()) {
                LoginInputModel loginInputModel = chargeConfigRakutenIdInput.inputModel;
                if (loginInputModel != null) {
                    // Records the commission fee notice before branching. If AppUtils reports a
                    // registered card, auto charge is set next from the stored threshold, amount
                    // and condition and the cardToken kept from onUuCardInfo. Otherwise the
                    // sign-in is saved and the completion screen opens at once.
                    BankChargeHelper.setCommissionFeeNotified(context);
                    LoginInputModel.Params params = loginInputModel.params;
                    String cardNo = params.getEdyNo();
                    String cardSerial = params.getIdm();
                    if (AppUtils.isCardRegistered(context)) {
                        AutoChargeRequester.setAutoChargeWithRaeToken(chargeConfigRakutenIdInput.getApplicationContext(), new AutoChargeSetCallback(chargeConfigRakutenIdInput, null), cardNo, cardSerial, ChargeSetting.RAKUTEN_CREDIT_CARD_CHARGE, AppUtils.getAutoChargeThreshold(context), AppUtils.getAutoChargeAmount(context), AppUtils.getAutoChargeCondition(context), "", loginInputModel.cardToken, null, 0L);
                        return;
                    }
                    ChargeTokenHelper.saveChargeInfo(chargeConfigRakutenIdInput, loginInputModel.loginId, loginInputModel.password, null);
                    ChargeConfigRakutenIdInput.goToComplete(chargeConfigRakutenIdInput);
                }
            }
        }
    }

    /**
     * Result of the auto-charge request made after a successful charge-method change. It holds the
     * activity weakly, like ChargeMethodSetCallback.
     */
    public static class AutoChargeSetCallback implements ApiAsyncTask.ApiAsyncTaskCallbacks {
        public final WeakReference<ChargeConfigRakutenIdInput> inputRef;

        @Override
        public void onStart(Context context, ApiRequest request, ApiAsyncTask apiCall) {
            AutoChargeSetRequestBeanNew requestBean = (AutoChargeSetRequestBeanNew) request;
        }

        public AutoChargeSetCallback(ChargeConfigRakutenIdInput chargeConfigRakutenIdInput, ChargeLinkClickListener chargeLinkClickListener) {
            this.inputRef = new WeakReference<>(chargeConfigRakutenIdInput);
        }

        @Override
        public void onFailure(ApiResponse response, Context context, ApiRequest request) {
            AutoChargeSetResultBean resultBean = (AutoChargeSetResultBean) response;
            AutoChargeSetRequestBeanNew requestBean = (AutoChargeSetRequestBeanNew) request;
            ChargeConfigRakutenIdInput chargeConfigRakutenIdInput = this.inputRef.get();
            if (chargeConfigRakutenIdInput != null && !chargeConfigRakutenIdInput.isFinishing()) {
                // Auto charge is switched off locally on every failure before anything is shown.
                // An ERROR_DIALOG action gets the auto-charge error dialog, whose button still
                // completes the flow; other actions fall back to ErrorHandler's generic dialog.
                AutoChargeSettings.setAutoChargeEnabled(context, false);
                if (ErrorHandler.resolveErrorAction(resultBean) == ErrorHandler.ErrorAction.ERROR_DIALOG) {
                    ProgressHelper.hideProgress(chargeConfigRakutenIdInput);
                    DialogParams dialogParams = new DialogParams();
                    ChargeDialogHelper.setupAutoChargeErrorDialog(dialogParams, context, new ErrorDialogHandler(null));
                    DialogLauncher.show(chargeConfigRakutenIdInput, dialogParams);
                } else {
                    ErrorHandler.showErrorWithDialog(chargeConfigRakutenIdInput, resultBean, null, null);
                }
            }
        }

        @Override
        public void onSuccess(ApiResponse response, Context context, ApiRequest request) {
            AutoChargeSetResultBean resultBean = (AutoChargeSetResultBean) response;
            AutoChargeSetRequestBeanNew requestBean = (AutoChargeSetRequestBeanNew) request;
            ChargeConfigRakutenIdInput chargeConfigRakutenIdInput = this.inputRef.get();
            if (chargeConfigRakutenIdInput != null && !chargeConfigRakutenIdInput.isFinishing()) {
                LoginInputModel loginInputModel = chargeConfigRakutenIdInput.inputModel;
                if (loginInputModel != null) {
                    LoginInputModel.Params params = loginInputModel.params;
                    // The charge type is recorded locally only after the server accepted auto
                    // charge; the sign-in is then saved and the completion screen opened.
                    AutoChargeSettings.setChargeType(context, ChargeSetting.RAKUTEN_CREDIT_CARD_CHARGE);
                    ChargeTokenHelper.saveChargeInfo(chargeConfigRakutenIdInput, loginInputModel.loginId, loginInputModel.password, null);
                    ChargeConfigRakutenIdInput.goToComplete(chargeConfigRakutenIdInput);
                }
            }
        }
    }

    /**
     * Button handler of the auto-charge error dialog. The charge method was already set by then,
     * so it completes the flow as a success would, saving ID and password and opening
     * ChargeConfigComplete.
     */
    public static class ErrorDialogHandler implements DialogButtonListener {
        public ErrorDialogHandler(ChargeLinkClickListener chargeLinkClickListener) {
        }

        @Override
        public void onButtonClicked(FragmentActivity activity, DialogInterface dialogInterface) {
            ChargeConfigRakutenIdInput chargeConfigRakutenIdInput = (ChargeConfigRakutenIdInput) activity;
            LoginInputModel loginInputModel = chargeConfigRakutenIdInput.inputModel;
            LoginInputModel.Params params = loginInputModel.params;
            ChargeTokenHelper.saveChargeInfo(chargeConfigRakutenIdInput, loginInputModel.loginId, loginInputModel.password, null);
            ChargeConfigRakutenIdInput.goToComplete(chargeConfigRakutenIdInput);
        }
    }

    /**
     * Toggles the next button for buttonController. The button is held weakly, so calls made after
     * it is collected do nothing.
     */
    public static class ButtonEnabler implements ButtonStateCallback {
        public final WeakReference<Button> buttonRef;

        public ButtonEnabler(Button button) {
            this.buttonRef = new WeakReference<>(button);
        }

        @Override
        public void onEnable() {
            Button button = this.buttonRef.get();
            if (button != null) {
                button.setEnabled(true);
            }
        }

        @Override
        public void onDisable() {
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
        public void onLoginResult(FragmentActivity activity, boolean valid, boolean suppressed) {
            ChargeConfigRakutenIdInput chargeConfigRakutenIdInput = (ChargeConfigRakutenIdInput) activity;
            if (!suppressed) {
                RakutenIdPasswordInputFragment rakutenIdPasswordInputFragment = (RakutenIdPasswordInputFragment) chargeConfigRakutenIdInput.getSupportFragmentManager().findFragmentById(R.id.rid_f_ripif);
                chargeConfigRakutenIdInput.buttonController.applyResult(rakutenIdPasswordInputFragment, valid);
            }
        }
    }
}
