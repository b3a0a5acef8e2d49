/*
 * Shows the charge setting confirmation for the card picked from `model.param.cardInfoList` and
 * submits that card as the charge method. `launch` puts the parameter and index into the Intent.
 * `onCreate` builds a `ChargeConfigModel` from them, or from the saved state, fills in the card
 * details, and when a security code is required installs a 3-to-4-digit validator that enables
 * `setupButton`. A click either authorizes the card directly, or runs a chain: `CvvCheckListener`
 * gets a token, `AuthUuCardListener` handles the `verifyCvv` result, and `ChargeMethodListener`
 * handles the final authorization and opens one of two completion screens. Each API listener holds
 * the screen through a `WeakReference`, and its `onSuccess` and `onFailure` do nothing once the
 * screen is gone or finishing.
 */
package jp.belvevio.edyapp.android.view.charge.conf.card;

import advice.ClickAdvice;
import reflect.signature.SignatureFactory;
import reflect.signature.Invocation;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import edy.net.request.ApiAsyncTask;
import edy.net.request.ApiRequest;
import edy.net.request.ApiResponse;

import base.BaseActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import payment.model.CreditCardAvailability;
import payment.model.CvvInput;

import click.ClickTimer;

import params.ConfirmDialogParams;

import app.input.validation.ValidationGroup;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.ChargeAuthUuCardRequestBeanNew;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.ChargeSetChargeMethodRequestBeanNew;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeAuthUuCardResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeGetCardTokenListResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeSetChargeMethodResultBean;

import braroza.ChargeConfigInfoConfirmCardApplicationClickListener;
import braroza.ChargeConfigInfoConfirmOpenDialogClickListener;
import braroza.ChargeConfigInfoConfirmShowScreenClickListener;
import listener.SelectCardClickListener;

import chargeconfig.ChargeConfigModel;

import dialog.ProgressHelper;

import app.crash.ErrorReporter;

import app.api.json.request.TimestampedRequest;

import app.api.json.response.TimestampedResult;

import service.CardServices;
import app.edy.request.TimestampedRequests;

import session.SessionHelper;

import tracking.TraceHelper;

import app.model2.EdyCardRef;

import indicator.ErrorIndicator;

import app.charge.CardUtils;
import util.ClickGuard;
import app.charge.ErrorHandler;
import app.charge.PvErrorHandler;
import util.HtmlTextHelper;

import app.input.validation.EditTextValidator;
import app.input.validation.ValidateType;
import app.input.validation.ValidationCallback;
import app.input.validation.ValidationConfig;
import app.input.validation.ValidationError;
import app.input.validation.ValidationStateListener;

/**
 * 選択されたクレジットカードでのチャージ設定確認画面
 */
public class ChargeConfigInfoConfirmNew extends BaseActivity {

    @BindView(R.id.tv_card_uname) public TextView tvUserName ;
    @BindView(R.id.card_cardNo) public TextView tvCreditCardNo ;
    @BindView(R.id.card_cardDtl) public TextView tvCardDetail;
    @BindView(R.id.ll_card_default_message) public LinearLayout defaultMsg ;
    @BindView(R.id.superedy_type_message_for_nocards) public LinearLayout superEdyMsg4No ;
    @BindView(R.id.superedy_type_message_for_onecard) public LinearLayout superEdyMsg4One ;
    @BindView(R.id.ll_card_confirm_charge_method) public LinearLayout chargeMethod ;
    @BindView(R.id.card_id_btn_setup) public Button setupButton;
    @BindView(R.id.tv_card_select) public TextView selectCardButton;
    @BindView(R.id.id_btn_card_register_new)	public Button addCardButton;
    @BindView(R.id.application_rakuten_card) public LinearLayout applicationRakutenCard;
    @BindView(R.id.csc_ib_card_question_wht) public ImageButton ibSecurityCode;
    @BindView(R.id.id_et_card_Security) public EditText secEditText;

    /**
     * Position in `model.param.cardInfoList`. It is also copied into `model.selectedIndex`, so a
     * restore can read it back from the saved model.
     */
    public int selectedIndex;
    /**
     * Built from the Intent on first start, or deserialized from the saved state. Its
     * `securityCode` carries the typed code from the click through the API callbacks.
     */
    public ChargeConfigModel model;
    /**
     * Assigned only in `setDtl4Card`, so it stays null when there are no cards or the index is out
     * of range. Later code treats null as "no card selected".
     */
    public ChargeGetCardTokenListResultBean.UucCardInfo selectedCard;
    /**
     * Created in `onCreate` only when the selected card needs a security code; otherwise it stays
     * null.
     */
    public ValidationGroup textValidator;


    /**
     * Method descriptor for `onCreate`, built once in the static block below and passed to
     * `TraceHelper.logEntry` on every `onCreate` call.
     */
    public static Invocation.InvocationTarget onCreateJoinPoint;
    static {
        SignatureFactory factory = new SignatureFactory(ChargeConfigInfoConfirmNew.class, "ChargeConfigInfoConfirmNew.java");
        onCreateJoinPoint = factory.createMethodExecution(
                factory.parseMethod(
                        "4",
                        "onCreate",
                       "jp.belvevio.edyapp.android.view.charge.conf.card.ChargeConfigInfoConfirmNew",
                        "android.os.Bundle",
                        "savedInstanceState",
                        "void"),
                112);
    }



    /**
     * Starts this screen with the two extras that `onCreate` reads on first start.
     * `FLAG_ACTIVITY_CLEAR_TOP` closes activities above an existing instance of this screen in the
     * task rather than stacking another copy on top.
     */
    public static void launch(
        final Activity activity,
        final ChargeConfigModel.ChargeConfigParam parameter,
        final int selectedIndex
    ) {
        final Intent intent = new Intent(activity, ChargeConfigInfoConfirmNew.class);
        // `onCreate` reads this back with `getSerializableExtra`, so the parameter travels
        // serialized. The key must match on both sides.
        intent.putExtra("TRANSITION_PARAMETER", parameter);
        // When this extra is missing, `onCreate` falls back to 0.
        intent.putExtra( "selected_index", selectedIndex );
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    /**
     * スーパーエディのメッセージの表示を切り替えます。
     * 楽天カードのみの場合は、カード0枚ならsuperEdyMsg4Noを、1枚以上ならsuperEdyMsg4OneをVISIBLEに、
     * それ以外の場合は同じものをGONEに設定します。
     *
     * @param showOrNot　カードが0枚ならtrue
     */
    public final void setSuperEdyMsgVisible ( boolean showOrNot ) {
        // Each call changes exactly one of the two message views, the one picked by `showOrNot`;
        // the other keeps its current visibility. Example: with any other availability and
        // `showOrNot` false, only `superEdyMsg4One` is hidden.
        if ( model.param.availability == CreditCardAvailability.ONLY_RAKUTEN_CARD) {
            if ( showOrNot )
                superEdyMsg4No.setVisibility(View.VISIBLE);
            else
                superEdyMsg4One.setVisibility(View.VISIBLE);
        }
        else {
            if ( showOrNot )
                superEdyMsg4No.setVisibility(View.GONE);
            else
                superEdyMsg4One.setVisibility(View.GONE);
        }
    }




    /**
     * 決済カードリストから選択されたカードの下4桁などの表示をセットします。
     */
    private void setDtl4Card() {

        // A card is about to be shown, so only the one-or-more-cards message is updated; the
        // no-card message keeps its layout visibility.
        setSuperEdyMsgVisible(false);

        defaultMsg.setVisibility(View.GONE);
        chargeMethod.setVisibility(View.VISIBLE);

        // `onCreate` calls this method only after checking that `selectedIndex` is below the list
        // size, so `get` stays in range here.
        selectedCard = model.param.cardInfoList.get(selectedIndex);

        this.tvCreditCardNo.setText(HtmlTextHelper.formatCardNumber(this, selectedCard.getLast4Digits()));

        if (selectedCard.isRakutenCard())
            this.tvCardDetail.setText(getString(R.string.cccn_rakuten_card));
        else
            this.tvCardDetail.setText("");

        // The brand icon becomes the left compound drawable; the zeros leave the top, right and
        // bottom sides without a drawable.
        this.tvCardDetail.setCompoundDrawablesWithIntrinsicBounds(
                CardUtils.getCardIconResId(selectedCard.getBrandCode(), false), 0, 0, 0);


        // セキュリティー入力エリア
        LinearLayout securityInfoLayout = (LinearLayout) findViewById(R.id.ll_card_security_lyt);

        TextView tvCvvInputExplain = (TextView) findViewById(R.id.tv_card_cvv_input_explain);

        // `selectedCard` was just assigned, so this branch turns on `isFirstAuthInfo()`. False
        // means a security code is required, which is the same condition `onCreate` uses to
        // install the validator.
        if ( selectedCard != null && !selectedCard.isFirstAuthInfo() ) {
            securityInfoLayout.setVisibility(View.VISIBLE);

            tvCvvInputExplain.setVisibility(View.VISIBLE);

            // Restores any code kept in the model. `onSaveInstanceState` clears `securityCode`
            // before saving, so after a restore the field starts empty.
            String secEditStrage = model.securityCode;
            final EditText secEditText = (EditText) findViewById(R.id.id_et_card_Security);
            secEditText.setText(secEditStrage);
            // The button stays disabled until the validation group reports the code valid through
            // `ButtonEnableListener`.
            setupButton.setEnabled(false);

        } else {
            securityInfoLayout.setVisibility(View.GONE);
            tvCvvInputExplain.setVisibility(View.GONE);
            // No security code is needed, so the button can be used immediately.
            setupButton.setEnabled(true);
        }
    }


    /** {@inheritDoc} */
    @Override
    public final void onCreate(final Bundle savedInstanceState) {

        // Logs the entry with this instance and the bundle before any setup runs.
        TraceHelper.logEntry(SignatureFactory.createInvocationWithArg(onCreateJoinPoint, this, this, savedInstanceState));

        super.onCreate(savedInstanceState);
        setContentView(R.layout.charge_setting_card_confirm_new);
        // Must run before any bound field below is touched; until then the `@BindView` fields are
        // null.
        ButterKnife.bind(this);

        if(savedInstanceState == null) {
            // 初回起動時
            ChargeConfigModel.ChargeConfigParam parameter = (ChargeConfigModel.ChargeConfigParam)getIntent().getSerializableExtra("TRANSITION_PARAMETER");
            // `getSerializableExtra` returns the object that `launch` put in under the same key.
            model = new ChargeConfigModel(parameter);

            // パラメータから、選択したカードIndexを取得
            selectedIndex = getIntent().getIntExtra("selected_index", 0);
            // Stores the index (0 if the extra was absent) in the model so a later restore can
            // read it from the saved model.
            model.selectedIndex = selectedIndex;
        } else {
            // 画面復帰時
            model = (ChargeConfigModel) savedInstanceState.getSerializable("SAVED_KEY_MODEL");
            // The restored model already holds the `cardInfoList` and index from the first start,
            // so the Intent is not read again.
            selectedIndex = model.selectedIndex;
        }


        final ArrayList<ChargeGetCardTokenListResultBean.UucCardInfo> cards = model.param.cardInfoList;
        // Example: with two cards and `selectedIndex` 2, this branch is taken because 2 >= 2.
        // `selectedCard` then stays null, so no validator is installed below and the setup button
        // is built with `isFirstAuth` false.
        if( cards == null || cards.size() == 0  || selectedIndex >= cards.size()) {

            // カードが0枚、または選択位置が範囲外の場合
            setTitle( getString(R.string.charge_config_confirm_cc_list_screen_title ));
            chargeMethod.setVisibility(View.GONE);
            // The user name from the parameter is formatted into the `unameTxt01` string.
            tvUserName.setText(getString(R.string.unameTxt01, model.param.userName));
            defaultMsg.setVisibility(View.VISIBLE);
            setSuperEdyMsgVisible(true);

        } else {
            setDtl4Card();
        }




        // Same condition as in `setDtl4Card`, so the validator exists exactly when the security
        // code area is visible.
        if ( selectedCard != null && !selectedCard.isFirstAuthInfo() ) {

            final Button enableButton = setupButton;

            textValidator = new ValidationGroup();
            // The group calls `onValid` or `onInvalid` on this listener, which toggles
            // `setupButton` as validation results change.
            textValidator.addListener(new ButtonEnableListener(enableButton));

            ValidationConfig inputValidationRule = new ValidationConfig();
            // Accepts a code of 3 or 4 half-width digits. For example, "12" and "12345" both fall
            // outside the length limits.
            int maxLen = 4;
            int minLen = 3;
            inputValidationRule.setMaxLength(maxLen);
            inputValidationRule.setMinLength(minLen);
            inputValidationRule.setNullable(false);
            inputValidationRule.setValidateType(ValidateType.HALF_NUMBER);
            // On each text change, the watcher validates `secEditText` against the rule. It
            // reports to the group, which toggles the button, and to
            // `SecurityCodeValidationListener`, which shows or hides the error message.
            EditTextValidator watcher = new EditTextValidator(secEditText, inputValidationRule, textValidator, new SecurityCodeValidationListener(this));
            textValidator.addValidator(watcher, false);
            secEditText.addTextChangedListener(watcher);
        }

        ibSecurityCode.setOnClickListener( new ChargeConfigInfoConfirmShowScreenClickListener( this ) );
        // `isFirstAuth` is true only when a card is selected and needs no code; it decides which
        // request path `handleClick` takes.
        setupButton.setOnClickListener( new RegistrationButtonOnClickListener(
                this, selectedCard != null && selectedCard.isFirstAuthInfo()) );
        selectCardButton.setOnClickListener(new SelectCardClickListener(this));
        addCardButton.setOnClickListener(new ChargeConfigInfoConfirmOpenDialogClickListener(this ));
        applicationRakutenCard.setOnClickListener(new ChargeConfigInfoConfirmCardApplicationClickListener(this));
    }




    /**{@inheritDoc}*/
    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Same key that onCreate reads on restore. The model, including selectedIndex, is saved;
        // securityCode is cleared first.
        model.securityCode = "";
        outState.putSerializable("SAVED_KEY_MODEL", model);
    }





    /**{@inheritDoc}*/
    @Override
    public final void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        // Only forwards to the superclass; no request code is handled here.
        super.onActivityResult(requestCode, resultCode, intent);
    }




    /**
     * Class: AuthUuCardListener
     *
     * カード認証後、RAEのアクセストークンでチャージ方法を設定するリスナー
     */
    public static final class AuthUuCardListener implements ApiAsyncTask.ApiAsyncTaskCallbacks {

        // 親インスタンス
        public final WeakReference<ChargeConfigInfoConfirmNew> activityRef;


        /**
         * Created by `CvvCheckListener.onSuccess` once the code token has been sent for
         * verification.
         */
        public AuthUuCardListener(ChargeConfigInfoConfirmNew activity) {
            // The weak reference lets the screen be collected while a request is still pending.
            activityRef = new WeakReference<>(activity);
        }

        /** {@inheritDoc} */
        @Override
        public final void onStart(Context context, ApiRequest request, ApiAsyncTask apiCall) {
            ChargeAuthUuCardRequestBeanNew beanRequest = (ChargeAuthUuCardRequestBeanNew) request;
        }

        @Override
        public final void onSuccess(ApiResponse response, Context context, ApiRequest request) {
            ChargeAuthUuCardResultBean beanResponse = (ChargeAuthUuCardResultBean) response;
            ChargeAuthUuCardRequestBeanNew beanRequest = (ChargeAuthUuCardRequestBeanNew) request;
            final ChargeConfigInfoConfirmNew activity = activityRef.get();
            // Results that arrive after the screen is closed or closing are dropped.
            if(activity == null || activity.isFinishing()) return;

            final ChargeConfigModel.ChargeConfigParam param = activity.model.param;
            // Second step of the security code path. It authorizes the card at `selectedIndex`
            // with the access token taken from the request this callback answers, and passes
            // `withLock` true so success opens `ChargeConfigRakutenIdWithLockComplete`.
            CardServices.authorizeUuCard(
                    activity.getApplicationContext(),
                    new ChargeMethodListener(activity, true),
                    param.edyNo,
                    param.getCardNumber(),
                    beanRequest.getRaeAccessToken(),
                    param.cardInfoList.get( activity.selectedIndex ),
                    "");
        }

        @Override
        public final void onFailure(ApiResponse response, Context context, ApiRequest request) {
            ChargeAuthUuCardResultBean beanResponse = (ChargeAuthUuCardResultBean) response;
            ChargeAuthUuCardRequestBeanNew beanRequest = (ChargeAuthUuCardRequestBeanNew) request;
            ChargeConfigInfoConfirmNew activity = activityRef.get();
            if(activity == null || activity.isFinishing()) return;

            // Clears both the stored and the typed code so it must be entered again. `setText`
            // passes through the watcher added in `onCreate`, which re-runs validation.
            activity.model.securityCode = "";
            activity.secEditText.setText("");
            ErrorHandler.showErrorWithDialog(activity, beanResponse, null, null);
        }
    }



    /**
     * Class: ChargeMethodListener
     *
     * バックエンドから、クレジットカードの設定を行ったあとのリスナー
     */
    public static final class ChargeMethodListener implements ApiAsyncTask.ApiAsyncTaskCallbacks {

        // 親インスタンス
        public final WeakReference<ChargeConfigInfoConfirmNew> activityRef;
        /**
         * True on the security code path and false on the direct path; it picks which completion
         * screen `onSuccess` opens.
         */
        public final boolean withLock;

        public ChargeMethodListener(final ChargeConfigInfoConfirmNew activity, final boolean withLock) {
            activityRef = new WeakReference<ChargeConfigInfoConfirmNew>(activity);
            this.withLock = withLock;
        }

        /** {@inheritDoc} */
        @Override
        public final void onStart(Context context, ApiRequest request, ApiAsyncTask apiCall) {
            ChargeSetChargeMethodRequestBeanNew beanRequest = (ChargeSetChargeMethodRequestBeanNew) request;
        }

        @Override
        public final void onSuccess(ApiResponse response, Context context, ApiRequest request) {
            ChargeSetChargeMethodResultBean beanResponse = (ChargeSetChargeMethodResultBean) response;
            ChargeSetChargeMethodRequestBeanNew reqBean = (ChargeSetChargeMethodRequestBeanNew) request;
            ChargeConfigInfoConfirmNew activity = activityRef.get();
            if(activity == null || activity.isFinishing()) return;
            // The session is cleared and the progress dialog hidden before moving on to a
            // completion screen.
            SessionHelper.clearSession(context);
            ProgressHelper.hideProgress(activity);

            if (withLock) {
                Intent intent = new Intent(activity, ChargeConfigRakutenIdWithLockComplete.class);
                activity.startActivity(intent);
            } else {
                // The registered-complete screen receives an `EdyCardRef` built from `edyNo`,
                // under the same extra key this screen uses.
                EdyCardRef parameter = new EdyCardRef(activity.model.param.edyNo);
                Intent intent = new Intent(activity, ChargeConfigRakutenIdRegisteredComplete.class);
                intent.putExtra("TRANSITION_PARAMETER", parameter);
                activity.startActivity(intent);
            }
        }

        @Override
        public final void onFailure(ApiResponse response, Context context, ApiRequest request) {
            ChargeSetChargeMethodResultBean beanResponse = (ChargeSetChargeMethodResultBean) response;
            ChargeSetChargeMethodRequestBeanNew reqBean = (ChargeSetChargeMethodRequestBeanNew) request;
            ChargeConfigInfoConfirmNew activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            // Same recovery as in `AuthUuCardListener.onFailure`: both copies of the code are
            // cleared and the error dialog is shown.
            activity.model.securityCode = "";
            activity.secEditText.setText("");
            ErrorHandler.showErrorWithDialog(activity, beanResponse, null, null);
        }
    }





    //セキュリティーコードのトークン取得リスナー
    public static final class CvvCheckListener implements ApiAsyncTask.ApiAsyncTaskCallbacks {

        // 親インスタンス
        public final WeakReference<ChargeConfigInfoConfirmNew> activityRef;

        /**
         * Created in `handleClick` for the token request on the security code path.
         */
        public CvvCheckListener( final ChargeConfigInfoConfirmNew activity ) {
            activityRef = new WeakReference<ChargeConfigInfoConfirmNew>(activity);
        }

        // onStart
        @Override
        public final void onStart(Context context, ApiRequest request, ApiAsyncTask apiCall) {
            TimestampedRequest tokenParam = (TimestampedRequest) request;
            final ChargeConfigInfoConfirmNew activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }

            // Shows a progress dialog that cannot be cancelled. It is hidden in this listener's
            // `onFailure` and in `ChargeMethodListener.onSuccess`.
            ConfirmDialogParams param = new ConfirmDialogParams();
            ErrorHandler.setDefaultProgress(param, context);
            param.cancelable = false;
            ProgressHelper.showProgress(activity, param);
        }



        // onSuccess
        @Override
        public final void onSuccess(ApiResponse response, Context context, ApiRequest request) {
            TimestampedResult responseBean = (TimestampedResult) response;
            TimestampedRequest tokenParam = (TimestampedRequest) request;
            final ChargeConfigInfoConfirmNew activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }

            // Only this token is passed to `verifyCvv`; the typed code itself stays in the model.
            String secToken = responseBean.getCardTokenInfo().getCvvToken();

            //セキュリティコードを残す
            activity.model.securityCode = activity.secEditText.getText().toString();

            final ChargeConfigModel.ChargeConfigParam param = activity.model.param;
            // First verification step: sends the token with the session id and the selected card;
            // `AuthUuCardListener` continues the chain.
            CardServices.verifyCvv(
                    activity.getApplicationContext(),
                    new AuthUuCardListener(activity),
                    param.edyNo,
                    param.getCardNumber(),
                    param.sessionId,
                    secToken,
                    activity.selectedCard);

        }

        @Override
        public final void onFailure(ApiResponse response, Context context, ApiRequest request) {
            TimestampedResult cardTokenRes = (TimestampedResult) response;
            TimestampedRequest cardTokenReq = (TimestampedRequest) request;
            final ChargeConfigInfoConfirmNew activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }

            // Hides the progress shown in `onStart`, then hands the token error to
            // `PvErrorHandler`.
            ProgressHelper.hideProgress(activity);
            PvErrorHandler.handlePvError(
                    activity,
                    cardTokenRes
            );
        }
    }




    //セキュリティコード入力中のリスナー
    public static final class SecurityCodeValidationListener
            implements ValidationCallback {

        // 親インスタンス
        public final WeakReference<ChargeConfigInfoConfirmNew> activityRef;

        /**
         * Passed to the `EditTextValidator` that `onCreate` attaches to `secEditText`.
         */
        public SecurityCodeValidationListener( final ChargeConfigInfoConfirmNew activity) {
            activityRef = new WeakReference<ChargeConfigInfoConfirmNew>(activity);
        }

        @Override
        public final void onValidated(
                boolean result,
                ValidationError validationError,
                ValidationConfig inputValidationRule,
                String s) {

            final ChargeConfigInfoConfirmNew activity = activityRef.get();

            if(activity == null || activity.isFinishing()) return;

            // Views are looked up again on each call instead of being kept in fields.
            EditText etTarget = (EditText) activity.findViewById(R.id.id_et_card_Security);

            View cvvErrorLayout = activity.findViewById(R.id.id_card_errmsg_cvv);

            // On a valid result, the error layout is hidden and `errorTextView` is left untouched.
            if (result) {
                cvvErrorLayout.setVisibility(View.GONE);
            }
            else {
                TextView errorTextView = (TextView) cvvErrorLayout.findViewById(R.id.errmsg);
                String targetErrMsg = "";
                // Any `ValidationError` value not listed here leaves `targetErrMsg` empty, while
                // the error layout still becomes visible.
                switch (validationError) {
                    case VALIDATE_TYPE_ERROR:
                        targetErrMsg = activity.getString(R.string.CrErrMsg_SecCode_TypeErr);
                        break;
                    case LENGTH_UNMATCH:
                        targetErrMsg = activity.getString(R.string.CrErrMsg_SecCode_LengthUnmatch);
                        break;
                    case REQUIRED:
                        targetErrMsg = activity.getString(R.string.CrErrMsg_SecCode_Empty);
                        break;
                }
                errorTextView.setText(targetErrMsg);
                cvvErrorLayout.setVisibility(View.VISIBLE);
            }
            // Runs for both outcomes, so the field's error marking always follows the latest
            // result.
            ErrorIndicator.setErrorState(etTarget, result);
        }
    }




    // 入力チェック結果に応じてボタンの有効・無効を切り替える
    public static final class ButtonEnableListener implements ValidationStateListener {

        /**
         * Weak, so a listener that outlives the screen does not keep the button alive.
         */
        public final WeakReference<Button> buttonRef;

        public ButtonEnableListener(Button targetButton) {
            buttonRef = new WeakReference<Button>(targetButton);
        }

        @Override
        public final void onInvalid() {
            Button targetButton = buttonRef.get();
            // If the button has been collected, there is nothing to update.
            if (targetButton == null) return;
            targetButton.setEnabled(false);
        }

        @Override
        public final void onValid() {
            Button targetButton = buttonRef.get();
            if (targetButton == null) return;
            targetButton.setEnabled(true);
        }
    }

    /**
     * Click handler for `setupButton`. The `isFirstAuth` flag, fixed at construction, chooses
     * between the two request paths in `handleClick`.
     */
    public static final class RegistrationButtonOnClickListener implements View.OnClickListener {

        // 親インスタンス
        public final WeakReference<ChargeConfigInfoConfirmNew> activityRef;
        public final boolean isFirstAuth;


        /**
         * Descriptor for `onClick`, built once in the static block and passed to
         * `ClickAdvice.beforeClick` on each click.
         */
        public static Invocation.InvocationTarget clickJoinPoint;
        static {
            SignatureFactory factory = new SignatureFactory(
                    RegistrationButtonOnClickListener.class, "ChargeConfigInfoConfirmNew.java");
            clickJoinPoint = factory.createMethodExecution(
                    factory.parseMethod(
                            "1",
                            "onClick",
                            "jp.belvevio.edyapp.android.view.charge.conf.card." +
                                    "ChargeConfigInfoConfirmNew$RegistrationButtonOnClickListener",
                            "android.view.View",
                            "v",
                            "void"),
                    294);
        }


        public RegistrationButtonOnClickListener(
                ChargeConfigInfoConfirmNew activity, boolean isFirstAuth
        ) {
            activityRef = new WeakReference<>(activity);
            this.isFirstAuth = isFirstAuth;
        }


        /**
         * Static so `onClick` can delegate everything after the double-press guard to it. It reads
         * the screen through the weak reference and stops if the screen is gone or finishing.
         */
        public static final void handleClick(RegistrationButtonOnClickListener object) {
            ChargeConfigInfoConfirmNew activity = object.activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }

            if (!object.isFirstAuth) {
                // security code input sub-steps

                activity.model.securityCode = activity.secEditText.getText().toString();
                // Security code path: the code just stored in the model is sent as `CvvInput` to
                // obtain a token, and `CvvCheckListener` continues from there.
                CvvInput cvvRequest = new CvvInput();
                cvvRequest.setCvv(activity.model.securityCode);
                TimestampedRequests.send(
                        activity.getApplicationContext(),
                        new CvvCheckListener(activity),
                        cvvRequest
                );
            } else {
                final ChargeConfigModel.ChargeConfigParam param = activity.model.param;
                // Direct path: authorizes the card at `selectedIndex` with `param.sessionId`
                // instead of an access token, and `withLock` false, so success opens the
                // registered-complete screen.
                CardServices.authorizeUuCard(
                        activity.getApplicationContext(),
                        new ChargeMethodListener(activity, false),
                        param.edyNo,
                        param.getCardNumber(),
                        param.sessionId,
                        param.cardInfoList.get( activity.selectedIndex ),
                        "");
            }
        }

        /**{@inheritDoc}*/
        @Override
        public final void onClick(View v) {
            // Runs before the guard, so even suppressed double presses are reported to
            // `ClickAdvice`.
            ClickAdvice.beforeClick(SignatureFactory.createInvocationWithArg(clickJoinPoint, this, this, v));

            //noinspection ErrorNotRethrown,OverlyBroadCatchBlock
            try {
                // 2重押し防止
                if (ClickGuard.isClickAllowed(ClickTimer.lastClickTime)) {
                    // `ClickTimer.lastClickTime` is a static field, so this guard state is shared
                    // with any other code that uses `ClickTimer`.
                    ClickTimer.lastClickTime = System.currentTimeMillis();
                } else {
                    long currentTime = System.currentTimeMillis();
                    if (currentTime < ClickTimer.lastClickTime) {
                        // Pulls a stored time that is ahead of the clock back behind it. Example:
                        // stored 10,000 and now 9,000 gives 8,500.
                        ClickTimer.lastClickTime = currentTime - 500L;
                    }
                    return;
                }

                // Reached only when the guard allowed the click and the new click time has been
                // recorded.
                handleClick(this);
            } catch (Throwable t) {
                // Every `Throwable`, including `Error`s, is reported and not rethrown, so nothing
                // escapes the click handler.
                ErrorReporter.getInstance().report(t);
            }
        }
    }
}
