package jp.belvevio.edyapp.android.view.charge.conf.osaifu;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.lifecycle.ViewModelProvider;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import app.api.json.response.TimestampedResult;
import app.aspect.DoubleTapAspect;
import app.auth3.UserAuthorizationViewModel;
import app.charge.AppUtils;
import app.charge.CardUtils;
import app.charge.ErrorHandler;
import app.charge.PvErrorHandler;
import app.charge.ViewHelpers;
import app.charge.listeners.ChargeAuthResultHandler;
import app.charge.listeners.ChargeConfigInfoConfirmAltCallback;
import app.charge.listeners.ChargeConfigInfoConfirmCallback;
import app.charge.listeners.ChargeConfigInfoConfirmClickListener;
import app.charge.listeners.ChargeConfigViewModel;
import app.charge.listeners.ChargeTokenResultHandler;
import app.charge.listeners.ConfirmInfoDialogListener;
import app.charge.listeners.ConfirmInfoDismissListener;
import app.charge.listeners.ConfirmInfoNextListener;
import app.charge.listeners.ConfirmInfoPositiveListener;
import app.charge.listeners.NotificationPermissionListener;
import app.charge2.BankChargeHelper;
import app.dialog.ProgressDialogFragment;
import app.dialog.StandardAlertDialogFragment;
import app.edy.errors.ApplicationShareInfo;
import app.edy.request.BankChargeRequester;
import app.edy.request.TimestampedRequests;
import app.error.AppError;
import app.errordialog.ErrorDialogFactory;
import app.push.NotificationPermissionDialogs;
import base.BaseActivity;
import butterknife.BindView;
import butterknife.ButterKnife;
import charge.state.CardTokenState;
import entry.AppEntry;
import charge.state.ChargeResult;
import edy.net.request.ApiAsyncTask;
import edy.net.request.ApiRequest;
import edy.net.request.ApiResponse;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeGetCardTokenListResultBean;
import app.api.json.ServiceResponse;
import livedata.CombinedLiveData;
import livedata.LiveDataObserver;
import params.DialogParams;
import payment.model.ChargeSetting;
import payment.model.CvvInput;
import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;
import ui.PermissionRationaleListener;

/**
 * Charge setting of the phone's own card: the member's card chosen on the card selection (CardClickListener opens
 * it for the phone's card with CardTokenState.CardTokenDetail: label = Edy number, name = IDm, token = the member's
 * name, cardList = the member's cards; extra "selected_index"). It shows the card (or, with none, the member's name
 * and the card registration page); its other-card link goes back to the selection. The register button (after the
 * notification permission is asked for, on Android 13 and later) takes the member's tokens and sets the card as the
 * charge method: a card whose security code was never checked has the typed code exchanged for a CVV token and
 * checked first (ChargeConfigComplete follows); a card checked before is set at once and starts in its first-charge
 * lock (ChargeConfigRidCompleteInitLock). Written from its callers, its _ViewBinding and its listeners.
 */
public class ChargeConfigInfoConfirm extends BaseActivity {

    public static final Invocation.InvocationTarget onCreateJoinPoint;

    static {
        SignatureFactory factory = new SignatureFactory(ChargeConfigInfoConfirm.class, "ChargeConfigInfoConfirm.java");
        onCreateJoinPoint = factory.makeStaticPart(factory.makeMethodSignature("4", "onCreate",
                "jp.belvevio.edyapp.android.view.charge.conf.osaifu.ChargeConfigInfoConfirm",
                "android.os.Bundle", "savedInstanceState", "void"));
    }

    @BindView(R.id.cardNo)
    public TextView cardNo;
    @BindView(R.id.cardDtl)
    public TextView cardDtl;
    @BindView(R.id.defaultLyt)
    public LinearLayout defaultLyt;
    @BindView(R.id.myPageBtn)
    public Button myPageBtn;
    @BindView(R.id.chargeMethodLyt)
    public LinearLayout chargeMethodLyt;
    @BindView(R.id.registButton)
    public Button registButton;
    @BindView(R.id.tvUname)
    public TextView tvUname;

    /** The card the screen is for and the member's cards (detail), kept in the saved state. */
    public CardTokenState chargeConfigModel;
    public ChargeConfigViewModel viewModel;
    /** The notification permission request (its answer goes on with the member's sign-in). */
    public ActivityResultLauncher<String> authResultLauncher;
    public ActivityResultLauncher<Intent> settingsLauncher;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.charge_config_info_confirm_osaifu);
        ButterKnife.bind(this);
        if (savedInstanceState == null) {
            chargeConfigModel = new CardTokenState();
            chargeConfigModel.detail = (CardTokenState.CardTokenDetail) getIntent().getSerializableExtra("TRANSITION_PARAMETER");
            chargeConfigModel.detail.selectedIndex = getIntent().getIntExtra("selected_index", 0);
        } else {
            chargeConfigModel = (CardTokenState) savedInstanceState.getSerializable("SAVED_KEY_MODEL");
        }
        viewModel = new ViewModelProvider(this).get(ChargeConfigViewModel.class);
        UserAuthorizationViewModel auth = new ViewModelProvider(this).get(UserAuthorizationViewModel.class);
        viewModel.userAuthorizationViewModel = auth;
        auth.beginMediation(this);
        // the member's sign-in again (a retry after the member was signed out): both tokens, then the set-up
        LiveDataObserver.observe(new CombinedLiveData(getApplicationContext(), auth.getAdditionalExchangeTokenData(),
                auth.getAdditionalRaCookieData()), this, new ChargeAuthResultHandler(viewModel, this));
        authResultLauncher = NotificationPermissionDialogs.registerRationaleLauncher(this, new ChargeConfigInfoConfirmCallback(this));
        settingsLauncher = NotificationPermissionDialogs.registerPermissionLauncher(this, new ChargeConfigInfoConfirmAltCallback(this));

        ChargeGetCardTokenListResultBean.UucCardInfo card = selectedCard();
        View securityCode = findViewById(R.id.osaifu_confirm_security_code_layout);
        if (card != null) {
            defaultLyt.setVisibility(View.GONE);
            chargeMethodLyt.setVisibility(View.VISIBLE);
            cardNo.setText(AppUtils.prefixWithResString(this, card.getLast4Digits()));
            cardDtl.setText(card.isRakutenCard() ? getString(R.string.card_name_rakuten) : "");
            cardDtl.setCompoundDrawablesWithIntrinsicBounds(CardUtils.getCardIconResId(card.getBrandCode(), false), 0, 0, 0);
            securityCode.setVisibility(card.isFirstAuthInfo() ? View.GONE : View.VISIBLE);
        } else {
            chargeMethodLyt.setVisibility(View.GONE);
            registButton.setVisibility(View.GONE);
            tvUname.setText(getString(R.string.lbl_default_message_card, chargeConfigModel.detail.token));
            defaultLyt.setVisibility(View.VISIBLE);
        }
        myPageBtn.setOnClickListener(new ChargeConfigInfoConfirmClickListener(this));
        findViewById(R.id.osaifu_confirm_other_card).setOnClickListener(new ConfirmInfoNextListener(this));
        findViewById(R.id.osaifu_confirm_security_code_help).setOnClickListener(new ConfirmInfoDialogListener(this));
        registButton.setOnClickListener(new RegisterClickListener(this));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("SAVED_KEY_MODEL", chargeConfigModel);
    }

    /** The member's card chosen in the list; null when the member has none (or the index is out of the list). */
    public ChargeGetCardTokenListResultBean.UucCardInfo selectedCard() {
        ArrayList<ChargeGetCardTokenListResultBean.UucCardInfo> cards = chargeConfigModel.detail.cardList;
        int index = chargeConfigModel.detail.selectedIndex;
        return cards != null && index >= 0 && index < cards.size() ? cards.get(index) : null;
    }

    /** The IDm of the card the screen is for: as handed over, else the one the app holds for its Edy number. */
    public String idm() {
        CardTokenState.CardTokenDetail detail = chargeConfigModel.detail;
        if (detail.name != null) {
            return detail.name;
        }
        AppEntry entry = ApplicationShareInfo.getInstance().getEntry(detail.label);
        return entry == null ? null : entry.details.getCardIdm();
    }

    /**
     * The register button: on Android 13 and later with notifications not allowed, the permission is asked for
     * first (its answer goes on with the sign-in); else the member's tokens are taken and the card is set.
     */
    public void register() {
        if (Build.VERSION.SDK_INT >= 33 && NotificationPermissionDialogs.isNotificationPermissionDenied(this)) {
            DialogParams params = new DialogParams();
            if (shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
                params.message = getString(R.string.usr_notification_rationale_message);
                params.positiveLabel = getString(R.string.btn_go_setting);
                params.positiveListener = new PermissionRationaleListener();
                params.negativeLabel = getString(R.string.app_btn_cancel);
                params.negativeListener = new ConfirmInfoPositiveListener();
                params.cancelListener = new ConfirmInfoDismissListener();
            } else {
                params.title = getString(R.string.usr_notification_title);
                params.message = getString(R.string.usr_notification_message);
                params.positiveLabel = getString(R.string.btn_regist);
                params.positiveListener = new NotificationPermissionListener();
            }
            StandardAlertDialogFragment.showDialog(this, params);
            return;
        }
        ErrorHandler.showBlockingProgress(this);
        viewModel.userAuthorizationViewModel.fetchToken(new ChargeTokenResultHandler(viewModel, this));
    }

    /**
     * The member's tokens are here (id token, exchange token, cookie): a card asking for its security code has
     * the typed code exchanged for a CVV token first; any other card is set as the charge method at once.
     */
    public void verifyCvvAndProceed(String idToken, String exchangeToken, String raCookie) {
        ChargeGetCardTokenListResultBean.UucCardInfo card = selectedCard();
        if (card != null && !card.isFirstAuthInfo()) {
            CvvInput input = new CvvInput();
            input.setCvv(((EditText) findViewById(R.id.osaifu_confirm_security_code)).getText().toString());
            TimestampedRequests.send(getApplicationContext(), new CvvTokenCallback(this, idToken, exchangeToken), input);
        } else {
            setChargeMethod(idToken, exchangeToken);
        }
    }

    void setChargeMethod(String idToken, String exchangeToken) {
        CardTokenState.CardTokenDetail detail = chargeConfigModel.detail;
        BankChargeRequester.setChargeMethod(getApplicationContext(), new SetChargeMethodCallback(this),
                detail.label, idm(), ChargeSetting.RAKUTEN_CREDIT_CARD_CHARGE, idToken, exchangeToken,
                selectedCard(), "");
    }

    /** Closes the progress and shows the error. */
    public void showErrorDialog(AppError error) {
        ProgressDialogFragment.dismissIfShowing(this);
        StandardAlertDialogFragment.showDialog(this, ErrorDialogFactory.create(this, error));
    }

    /** The register button, behind the app-wide double-tap guard. */
    public static final class RegisterClickListener implements View.OnClickListener {
        private final WeakReference<ChargeConfigInfoConfirm> screenRef;

        RegisterClickListener(ChargeConfigInfoConfirm screen) {
            screenRef = new WeakReference<>(screen);
        }

        @Override
        public void onClick(View v) {
            ChargeConfigInfoConfirm screen = screenRef.get();
            if (screen == null || screen.isFinishing() || !ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
                return;
            }
            DoubleTapAspect.lastClickTime = System.currentTimeMillis();
            screen.register();
        }
    }

    /** The security code's CVV token: the code is checked with the card (its first authorization). */
    static final class CvvTokenCallback implements ApiAsyncTask.Callback {
        private final WeakReference<ChargeConfigInfoConfirm> screenRef;
        private final String idToken;
        private final String exchangeToken;

        CvvTokenCallback(ChargeConfigInfoConfirm screen, String idToken, String exchangeToken) {
            this.screenRef = new WeakReference<>(screen);
            this.idToken = idToken;
            this.exchangeToken = exchangeToken;
        }

        @Override
        public void onStart(Context context, ApiRequest request, ApiAsyncTask<ApiRequest, ApiResponse> task) {
        }

        @Override
        public void onSuccess(ApiResponse response, Context context, ApiRequest request) {
            ChargeConfigInfoConfirm screen = screenRef.get();
            if (screen == null || screen.isFinishing()) {
                return;
            }
            CardTokenState.CardTokenDetail detail = screen.chargeConfigModel.detail;
            String cvv = ((EditText) screen.findViewById(R.id.osaifu_confirm_security_code)).getText().toString();
            BankChargeRequester.request(context, new CardAuthCallback(screen, idToken, exchangeToken), screen.idm(),
                    detail.label, cvv, ((TimestampedResult) response).getCardTokenInfo().getCvvToken(), screen.selectedCard());
        }

        @Override
        public void onFailure(ApiResponse response, Context context, ApiRequest request) {
            ChargeConfigInfoConfirm screen = screenRef.get();
            if (screen == null || screen.isFinishing()) {
                return;
            }
            ProgressDialogFragment.dismissIfShowing(screen);
            PvErrorHandler.handlePvError(screen, (ServiceResponse) response);
        }
    }

    /** The card's security-code check: passed, the card is set as the charge method. */
    static final class CardAuthCallback implements ApiAsyncTask.Callback {
        private final WeakReference<ChargeConfigInfoConfirm> screenRef;
        private final String idToken;
        private final String exchangeToken;

        CardAuthCallback(ChargeConfigInfoConfirm screen, String idToken, String exchangeToken) {
            this.screenRef = new WeakReference<>(screen);
            this.idToken = idToken;
            this.exchangeToken = exchangeToken;
        }

        @Override
        public void onStart(Context context, ApiRequest request, ApiAsyncTask<ApiRequest, ApiResponse> task) {
        }

        @Override
        public void onSuccess(ApiResponse response, Context context, ApiRequest request) {
            ChargeConfigInfoConfirm screen = screenRef.get();
            if (screen != null && !screen.isFinishing()) {
                screen.setChargeMethod(idToken, exchangeToken);
            }
        }

        @Override
        public void onFailure(ApiResponse response, Context context, ApiRequest request) {
            ChargeConfigInfoConfirm screen = screenRef.get();
            if (screen == null || screen.isFinishing()) {
                return;
            }
            ((EditText) screen.findViewById(R.id.osaifu_confirm_security_code)).setText("");
            ErrorHandler.showErrorWithDialog(screen,
                    (jp.belvevio.edyapp.android.common.network.servers.gateway.ApiResponse) response, null, null);
        }
    }

    /** The charge method set: the completion screen (with the first-charge lock for a card checked before). */
    static final class SetChargeMethodCallback implements ApiAsyncTask.Callback {
        private final WeakReference<ChargeConfigInfoConfirm> screenRef;

        SetChargeMethodCallback(ChargeConfigInfoConfirm screen) {
            this.screenRef = new WeakReference<>(screen);
        }

        @Override
        public void onStart(Context context, ApiRequest request, ApiAsyncTask<ApiRequest, ApiResponse> task) {
        }

        @Override
        public void onSuccess(ApiResponse response, Context context, ApiRequest request) {
            ChargeConfigInfoConfirm screen = screenRef.get();
            if (screen == null || screen.isFinishing()) {
                return;
            }
            BankChargeHelper.setCommissionFeeNotified(context);
            ProgressDialogFragment.dismissIfShowing(screen);
            ChargeGetCardTokenListResultBean.UucCardInfo card = screen.selectedCard();
            if (card != null && card.isFirstAuthInfo()) {
                screen.startActivity(new Intent(screen, ChargeConfigRidCompleteInitLock.class));
            } else {
                ChargeResult.ChargeResultDetail done = new ChargeResult.ChargeResultDetail();
                done.label = screen.chargeConfigModel.detail.label;
                done.name = screen.idm();
                ChargeConfigComplete.start(screen, done);
            }
        }

        @Override
        public void onFailure(ApiResponse response, Context context, ApiRequest request) {
            ChargeConfigInfoConfirm screen = screenRef.get();
            if (screen != null && !screen.isFinishing()) {
                ErrorHandler.showErrorWithDialog(screen,
                    (jp.belvevio.edyapp.android.common.network.servers.gateway.ApiResponse) response, null, null);
            }
        }
    }
}
