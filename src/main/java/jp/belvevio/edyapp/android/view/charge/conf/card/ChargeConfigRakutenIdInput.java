/*
 * Runs the screen where a password is entered and the charge terms are accepted. onCreate builds a
 * RakutenIdInputState from the launch extra or the saved bundle, and feeds the password fragment
 * and the agreement checkbox into one InputValidatorGroup that toggles the Next button.
 * UuCardInfoCallback routes a card-list result to goToInfoConfirm or goToSelectCard, which both
 * close this screen. It routes a card-info result either to ChargeConfigRakutenIdCreditInput or to
 * CardServices.authorizeUuCard. ChargeMethodCallback then opens the completion screen, or clears
 * the password and shows an error. All steps share the state object, which onSaveInstanceState
 * writes to the bundle.
 */
package jp.belvevio.edyapp.android.view.charge.conf.card;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import common.TraceAspect;
import dialog.ProgressDialogHelper;
import edy.net.request.ApiAsyncTask;
import edy.net.request.ApiRequest;
import edy.net.request.ApiResponse;
import app.model2.EdyCardRef;
import charge.state.TokenListState;
import app.charge.AppUtils;
import app.charge.ViewHelpers;
import app.charge.ErrorHandler;
import jp.belvevio.edyapp.android.common.validation.AgreementCheckListener;
import jp.belvevio.edyapp.android.common.validation.InputValidatorGroup;
import jp.belvevio.edyapp.android.common.validation.ButtonStateCallback;
import edy.app.lib.core.charge.card.UuCardApi;
import payment.model.ChargeSetting;
import chargeconfig.ChargeConfigModel;
import jp.belvevio.edyapp.android.model.charge.config.card.RakutenIdInputState;
import terms.CardTermsClickListener;
import jp.belvevio.edyapp.android.view.charge.config.listener.NextButtonClickListener;
import app.charge.CardUtils;
import app.charge2.BankChargeHelper;
import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;
import service.CardServices;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.fragment.RakutenIdPasswordInputFragment;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.ChargeSetChargeMethodRequestBeanNew;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeGetCardTokenListResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeGetUuCardInfoResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeSetChargeMethodResultBean;
import jp.belvevio.edyapp.android.view.charge.conf.osaifu.ChargeConfigSelectCard;

/**
 * チャージ設定 楽天ID入力画面
 */
public class ChargeConfigRakutenIdInput extends AppCompatActivity {

    /**
     * onCreate実行時のトレース用情報
     */
    public static Invocation.InvocationTarget staticJoinPoint;

    /**
     * 楽天IDパスワード入力
     */
    public RakutenIdPasswordInputFragment passwordFragment;

    /**
     * 入力バリデーター
     */
    public InputValidatorGroup formValidator;

    /** チャージ利用規約 チェックボックス */
    @BindView(R.id.agreement_cb)
    public CheckBox agreementCheckBox;

    /** 次へ ボタン */
    @BindView(R.id.next_btn)
    public Button nextButton;

    /** チャージ利用規約リンク */
    @BindView(R.id.charge_terms_link)
    public TextView chargeTermsLink;

    /**
     * プライバシーポリシーリンク
     */
    @BindView(R.id.charge_tv_privacy)
    public TextView privacyLink;
    
    /**
     * 状態
     */
    public RakutenIdInputState chargeConfigState;

    static {
        // Built once at class load, this target describes onCreate with its Bundle parameter; each
        // onCreate call pairs it with the instance and the Bundle.
        final SignatureFactory factory =
                new SignatureFactory(ChargeConfigRakutenIdInput.class, "ChargeConfigRakutenIdInput.java");
        staticJoinPoint = factory.createMethodExecution(
                factory.parseMethod("4", "onCreate", "jp.belvevio.edyapp.android.view.charge.conf.card.ChargeConfigRakutenIdInput",
                        "android.os.Bundle", "savedInstanceState", "void"),
                90);
    }

    /**
     * 起動するユニットを指定して開始する
     * @param source ソース
     * @param parameter 渡すパラメータ
     */
    public static void launch(
            final Activity source,
            final EdyCardRef parameter) {
        // Starts this screen from any activity; the calling activity is not finished.
        final Intent intent = new Intent(
                source,
                ChargeConfigRakutenIdInput.class);
        // The key TRANSITION_PARAMETER must match the one onCreate reads; the extra is read back
        // with getSerializableExtra and cast to EdyCardRef.
        intent.putExtra("TRANSITION_PARAMETER", parameter);

        source.startActivity(intent);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // The trace aspect runs before super.onCreate on every call, including re-creation with a
        // saved bundle.
        final Invocation joinPoint = SignatureFactory.createInvocationWithArg(staticJoinPoint, this, this, savedInstanceState);
        TraceAspect.aspectOf().beforeMethodExecution(joinPoint);
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.charge_config_card_rakuten_id_input);
        // Binding must follow setContentView: ChargeConfigRakutenIdInput_ViewBinding looks up the
        // four @BindView fields by id in the inflated layout, and the listeners set below use
        // them.
        ButterKnife.bind(this);

        // A null bundle means a first start, so the state comes from the launch extra. Otherwise
        // it is restored from the key that onSaveInstanceState writes, which must stay identical
        // in both places.
        if (savedInstanceState == null) {
            // Activityの初回表示
            // 遷移パラメータを使ってステートを作成する
            final Intent intent = getIntent();
            final EdyCardRef parameter =
                    (EdyCardRef) intent.getSerializableExtra("TRANSITION_PARAMETER");
            this.chargeConfigState = new RakutenIdInputState(parameter);
        } else {
            // 画面回転などによる再表示
            // 保存したステートを元に戻す
            this.chargeConfigState = (RakutenIdInputState)
                    savedInstanceState.getSerializable("SAVE_INSTANCE_CHARGE_CONFIG_UNSET_ACTIVITY");
        }

        // 楽天IDパスワード入力
        this.passwordFragment =
                (RakutenIdPasswordInputFragment) getSupportFragmentManager().findFragmentById(R.id.rid_pw_input);
        // PasswordInputListener ignores its constructor argument, so the null changes nothing; the
        // listener passes login results on to formValidator.
        this.passwordFragment.eventListener = new PasswordInputListener(null);

        // 入力バリデーター
        this.formValidator = new InputValidatorGroup();
        // The validator drives nextButton through ButtonStateListener, which holds the button
        // weakly. The password fragment and the agreement listener are both registered as inputs
        // of this same group.
        this.formValidator.addStateListener(new ButtonStateListener(this.nextButton));
        this.formValidator.inputs.add(this.passwordFragment);

        //チャージ利用規約　チェックボックス
        final AgreementCheckListener valMan =
                new AgreementCheckListener(this.formValidator);
        this.formValidator.inputs.add(valMan);

        // Checking or unchecking the agreement feeds AgreementCheckListener, which reports to the same
        // form validator.
        this.agreementCheckBox.setOnCheckedChangeListener(valMan);

        //次へ ボタン
        this.nextButton.setOnClickListener(new NextButtonClickListener(this));

        //チャージ利用規約リンク
        this.chargeTermsLink.setOnClickListener(new CardTermsClickListener(this));

        //プライバシーポリシーリンク
        final ViewHelpers.ActivityLinkTarget textViewMovementMethod = new ViewHelpers.ActivityLinkTarget(this);
        // The movement method is set before the text. The text is HTML built from a string
        // resource, with the privacy policy URL inserted as its format argument.
        this.privacyLink.setMovementMethod(textViewMovementMethod);

        this.privacyLink.setText(
                Html.fromHtml(
                        this.getString(
                                R.string.rakutenPrivacyLink,
                                AppUtils.getPrivacyPolicyUrl(this))));
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // Stores the same state object under the key that onCreate reads back after re-creation,
        // including the password and card fields the callbacks write into it.
        super.onSaveInstanceState(outState);

        // 入力途中の状態を保存する
        outState.putSerializable(
                "SAVE_INSTANCE_CHARGE_CONFIG_UNSET_ACTIVITY",
                this.chargeConfigState);
    }

    /**
     * カード情報取得Callback
     */
    public static class UuCardInfoCallback
            implements UuCardApi.Callback {

        /**
         * コンストラクタ
         * @param listener リスナー
         */
        public UuCardInfoCallback(final NextButtonClickListener listener){
            // The listener argument is ignored; the callback keeps no fields and gets the screen
            // from each method's context.
            super();
        }

        @Override
        public void onCardTokenListReceived(
                final FragmentActivity context,
                final ChargeGetCardTokenListResultBean response,
                final String userName,
                final String displayName,
                final long number,
                final String rid,
                final String ridPassword,
                final boolean loginWithRakutenIdPassword,
                final String kanaName
        ) {
            // Every method here casts its context to this activity, so the callback must be
            // invoked with this screen.
            final ChargeConfigRakutenIdInput self =
                    (ChargeConfigRakutenIdInput) context;

            // ダイアログを消す
            ProgressDialogHelper.dismiss(self);

            // カードの登録状態をチェック
            final ArrayList<ChargeGetCardTokenListResultBean.UucCardInfo> cardTokenList =
                    response.getUucCardList();
            // Routing order: exactly one card counted by countUsableRakutenCards goes to info
            // confirm at indexOfRakutenCard, and more than one goes to card selection. If there
            // are none, the same split runs on countUsableCards with indexOfUsableCard. If that
            // count is zero too, a non-empty list goes to selection and a null or empty list goes
            // to info confirm with index -1. For example, no card counted by the first count, one
            // usable card and three entries in all lead to info confirm at that usable card's
            // index.
            final int cardTokenCount = CardUtils.countUsableRakutenCards(cardTokenList);
            // Computed before the branches but used only on the single-card path.
            final int cardTokenIndex = CardUtils.indexOfRakutenCard(cardTokenList);

            // 認証済みのトークンが1枚   :   登録情報確認へ
            if (cardTokenCount == 1) {
                goToInfoConfirm(
                        self,
                        cardTokenList,
                        cardTokenIndex,
                        userName,
                        kanaName);

                // Each route returns right after navigating, because goToInfoConfirm and
                // goToSelectCard have already finished this activity.
                return;
            }

            // 認証済みのトークンが複数枚   :   カード選択画面へ
            if (cardTokenCount > 1) {
                goToSelectCard(
                        self,
                        cardTokenList,
                        userName,
                        kanaName);

                return;
            }

            // 未認証のトークンが1枚   :   登録情報確認へ
            final int unauthEnabledTokenCount = CardUtils.countUsableCards(cardTokenList);
            // Reached only when countUsableRakutenCards found none; the wider count then gets the
            // same one-or-many split.
            if (unauthEnabledTokenCount == 1) {
                goToInfoConfirm(
                        self,
                        cardTokenList,
                        CardUtils.indexOfUsableCard(cardTokenList),
                        userName,
                        kanaName);

                return;
            }

            // 未認証のトークンが複数枚   :   カード選択画面へ
            if (unauthEnabledTokenCount > 1) {
                goToSelectCard(
                        self,
                        cardTokenList,
                        userName,
                        kanaName);

                return;
            }

            // それ以外のカードがある場合はカード選択画面へ、カードが無い場合は登録情報確認へ
            if (cardTokenList != null && cardTokenList.size() > 0) {
                // Entries exist but neither count matched, so the whole list goes to selection.
                goToSelectCard(
                        self,
                        cardTokenList,
                        userName,
                        kanaName);
            } else {

                // The list here may be null; info confirm receives -1 as its selected index.
                goToInfoConfirm(
                        self,
                        cardTokenList,
                        -1, // トークンが無いのでインデックスなし
                        userName,
                        kanaName);
            }
        }

        @Override
        public void onCancelled(final FragmentActivity context) {
        }

        @Override
        public void onFailure(final FragmentActivity context) {
            // The dialog is dismissed and the password cleared only while the screen is not
            // finishing.
            final ChargeConfigRakutenIdInput self =
                    (ChargeConfigRakutenIdInput) context;

            // ダイアログクローズ
            if (!self.isFinishing()) {
                ProgressDialogHelper.dismiss(self);

                // 入力値のクリア
                clearPasswordInput(self);
            }
        }

        @Override
        public void onCardInfoReceived(
                final FragmentActivity context,
                final ChargeGetUuCardInfoResultBean response,
                final String userName,
                final String kanaName,
                final int code,
                final String rid,
                final String ridPassword,
                final boolean loginWithRakutenIdPassword
        )   {
            final ChargeConfigRakutenIdInput self =
                    (ChargeConfigRakutenIdInput) context;
            // The state must already be set, as onCreate does. Both branches below read userName
            // and kanaName back from it rather than from the arguments.
            final RakutenIdInputState chargeConfigUnsetState = self.chargeConfigState;

            // The card number, user name, kana name and code are written to the shared state
            // before branching.
            chargeConfigUnsetState.creditCardNo = response.getCreditCardNo();

            final String periodOfValidity = response.getPeriodDate();
            final boolean isFirstInfo =response.isFirstAuthInformation();

            // 入力されたユーザ情報を保存
            chargeConfigUnsetState.userName = userName;
            chargeConfigUnsetState.kanaName = kanaName;
            chargeConfigUnsetState.code = code;
            response.isFirstAuthInformation();

            // 所有者認証の要否判断
            if(response.isFirstAuthInformation()==false){
                // ダイアログを消す
                ProgressDialogHelper.dismiss(self);

                // 所有者認証画面へ遷移
                final EdyCardRef commonParam = chargeConfigUnsetState.commonParam;
                // On this branch the dialog is dismissed before the credit input screen starts,
                // and this screen stays open. The card is the member's registered card (kanaName
                // holds its token), checked for the member the key (userName) signs in.
                final ChargeConfigModel.ChargeConfigParam parameter =
                        new ChargeConfigModel.ChargeConfigParam(
                                commonParam.edyNo,
                                null,
                                UuCardApi.registeredCard(chargeConfigUnsetState.kanaName),
                                ChargeSetting.RAKUTEN_CREDIT_CARD_CHARGE,
                                null,
                                chargeConfigUnsetState.userName);
                // The credit input screen gets its parameter under the same TRANSITION_PARAMETER
                // key that launch uses.
                final Intent intent = new Intent(self, ChargeConfigRakutenIdCreditInput.class);
                intent.putExtra("TRANSITION_PARAMETER", parameter);
                self.startActivity(intent);
            } else {
                // 所有者認証が不要な場合はチャージ方法を登録する
                final Context applicationContext =
                        context.getApplicationContext();

                // チャージ方法通信 完了後処理
                final ChargeMethodCallback chargeMethodCallback =
                        new ChargeMethodCallback(self, null);

                // 楽天クレジットカードチャージ方法　登録
                final EdyCardRef commonParam = chargeConfigUnsetState.commonParam;
                // The progress dialog stays up on this branch; ChargeMethodCallback dismisses it
                // on success. The card passed is the first element UuCardApi.registeredCard
                // returns for the stored kana name, and the last argument is an empty string.
                CardServices.authorizeUuCard(
                        applicationContext,
                        chargeMethodCallback,
                        commonParam.edyNo,
                        commonParam.getCardNumber(),
                        chargeConfigUnsetState.userName,
                        UuCardApi.registeredCard(chargeConfigUnsetState.kanaName).get(0),
                        "");
            }

        }

        @Override
        public void onRequestStarted(final FragmentActivity context, final ApiAsyncTask<?, ?> task) {}
    }

    /**
     * 楽天IDパスワード入力Callback
     */
    public static class PasswordInputListener implements
            RakutenIdPasswordInputFragment.LoginEventListener {

        /**
         * コンストラクタ
         * @param listener リスナー
         */
        public PasswordInputListener(final NextButtonClickListener listener){
            super();
        }

        @Override
        public void onLoginResult(final FragmentActivity context,
                                  final boolean result,
                                  final boolean isReEnterOperation) {
            final ChargeConfigRakutenIdInput self =
                    (ChargeConfigRakutenIdInput) context;

            // Only a first entry reaches the validator; a re-entry result is dropped and the
            // validator is left untouched.
            if(isReEnterOperation == false){

                // パスワード入力の検証結果を反映
                final RakutenIdPasswordInputFragment passwordInput =
                        (RakutenIdPasswordInputFragment) self.getSupportFragmentManager().findFragmentById(R.id.rid_pw_input);
                // The fragment is looked up again by id instead of using the passwordFragment
                // field; applyResult ties the result to that input.
                self.formValidator.applyResult(passwordInput, result);
            }
        }
    }

    /**
     * 登録情報確認画面へ遷移します。
     * @param activity 対象のActivity
     * @param cardTokenList カードトークンリスト
     * @param selectedIndex 選択インデックス
     * @param userName ユーザ名
     * @param kanaName カナ氏名
     */
    public static void goToInfoConfirm(
            final ChargeConfigRakutenIdInput activity,
            final ArrayList cardTokenList,
            final int selectedIndex,
            final String userName,
            final String kanaName) {
        // 登録情報確認に渡すデータを作成
        final RakutenIdInputState chargeConfigUnsetState =
                activity.chargeConfigState;
        // selectedIndex travels separately to launch and is -1 when there is no token. Finishing
        // afterward keeps this screen off the back stack. The member's token comes as userName,
        // the name shown as kanaName.
        final ChargeConfigModel.ChargeConfigParam parameter =
                new ChargeConfigModel.ChargeConfigParam(
                        chargeConfigUnsetState.commonParam.edyNo,
                        kanaName,
                        cardTokenList,
                        ChargeSetting.RAKUTEN_CREDIT_CARD_CHARGE,
                        null,
                        userName);

        // 次画面表示
        ChargeConfigInfoConfirmNew.launch(
                activity,
                parameter,
                selectedIndex);

        // 自画面を閉じる
        activity.finish();
    }

    /**
     * クレジットカード選択画面へ遷移します。
     * @param activity 呼び出し元
     * @param cardTokenList カードトークンリスト
     * @param userName ユーザ名
     * @param kanaName カナ氏名
     */
    public static void goToSelectCard(
            final ChargeConfigRakutenIdInput activity,
            final ArrayList cardTokenList,
            final String userName,
            final String kanaName) {

        // クレジットカード選択画面に渡すデータを作成
        final TokenListState.TokenListDetail parameter =
                new TokenListState.TokenListDetail();
        // The detail carries edyNo as label, the card number as name, kanaName as token and the
        // list as cards, with count 0. ChargeConfigSelectCard.start receives it, and this screen
        // then finishes.
        final RakutenIdInputState chargeConfigUnsetState =
                activity.chargeConfigState;

        // The card (its Edy number and IDm), the member's name shown (kanaName) and the cards; the
        // card selection signs the member in itself.
        parameter.label = chargeConfigUnsetState.commonParam.edyNo;
        parameter.name = chargeConfigUnsetState.commonParam.getCardNumber();
        parameter.token = kanaName;
        // The list is passed as is, a raw ArrayList straight from the response.
        parameter.cards = cardTokenList;
        parameter.count = 0;

        // 次画面表示
        ChargeConfigSelectCard.start(
                activity,
                parameter);

        // 自画面を閉じる
        activity.finish();
    }

    /**
     * チャージ方法設定のコールバック処理 実装。
     */
    public static class ChargeMethodCallback
            implements ApiAsyncTask.ApiAsyncTaskCallbacks {

        /**
         * 自身のActivityへの弱参照
         */
        public final WeakReference<ChargeConfigRakutenIdInput> activityRef;

        /**
         * コンストラクタ
         * @param activity 自身のActivity
         * @param listener リスナー
         */
        public ChargeMethodCallback(
                final ChargeConfigRakutenIdInput activity,
                final NextButtonClickListener listener) {
            // The listener argument is ignored. The activity is held weakly, so a pending request
            // does not keep a closed screen reachable.
            super();
            this.activityRef =
                    new WeakReference<ChargeConfigRakutenIdInput>(activity);
        }

        /**
         * Both casts run before the activity check, so the response and request must be the
         * charge-method types even when the screen is already gone.
         */
        @Override
        public void onFailure(
                final ApiResponse response,
                final Context applicationContext,
                final ApiRequest request) {

            // レスポンスからイベントクラスにキャスト
            final ChargeSetChargeMethodResultBean resultBean =
                    (ChargeSetChargeMethodResultBean) response;

            // リクエストからイベントクラスにキャスト
            final ChargeSetChargeMethodRequestBeanNew taskRequest =
                    (ChargeSetChargeMethodRequestBeanNew) request;

            final ChargeConfigRakutenIdInput activity = this.activityRef.get();

            // A closed or closing screen ignores the failure entirely, so neither the password nor
            // any dialog changes.
            if (activity == null || activity.isFinishing()) {
                // 通信完了時にActivityがなくなった場合は何もしない
                return;
            }

            // 入力値のクリア
            ChargeConfigRakutenIdInput.clearPasswordInput(activity);

            // The password is cleared first, then ErrorHandler shows the error carried by the
            // result bean.
            ErrorHandler.showErrorWithDialog(
                    activity,
                    resultBean,
                    null,
                    null);
        }

        @Override
        public void onSuccess(
                final ApiResponse response,
                final Context applicationContext,
                final ApiRequest request) {

            // レスポンスからイベントクラスにキャスト
            ChargeSetChargeMethodResultBean resultBean = (ChargeSetChargeMethodResultBean)response;

            final ChargeSetChargeMethodRequestBeanNew taskRequest =
                    (ChargeSetChargeMethodRequestBeanNew) request;

            final ChargeConfigRakutenIdInput activity = this.activityRef.get();

            if (activity == null || activity.isFinishing()) {
                // 通信完了時にActivityがなくなった場合は何もしない
                return;
            }

            // With a null state nothing more happens and the progress dialog stays open. Otherwise
            // the dialog is dismissed, the fee notice is marked, and the completion screen is
            // launched with a new EdyCardRef for the same edyNo. This activity is not finished
            // here.
            final RakutenIdInputState chargeConfigUnsetState = activity.chargeConfigState;

            if (chargeConfigUnsetState != null) {

                // ダイアログを消す
                ProgressDialogHelper.dismiss(activity);

                // 手数料の案内済みを保存 (as after the other charge-method set-ups)
                BankChargeHelper.setCommissionFeeNotified(activity);

                // 完了画面へ遷移
                ChargeConfigRakutenIdRegisteredComplete.launch(
                        activity,
                        new EdyCardRef(chargeConfigUnsetState.commonParam.edyNo));
            }
        }

        @Override
        public void onStart(
                final Context applicationContext,
                final ApiRequest request,
                final ApiAsyncTask task) {
            // Casting is the only work done here, so a request of another type throws.
            final ChargeSetChargeMethodRequestBeanNew taskRequest =
                    (ChargeSetChargeMethodRequestBeanNew) request;
        }
    }

    /**
     * 楽天IDパスワードの入力値をクリアする
     * @param activity 対象Activity
     */
    public static void clearPasswordInput(final ChargeConfigRakutenIdInput activity) {
        // Requires the password fragment's view to contain cirip_et_pw, and a non-null state. The
        // stored password is cleared before the visible field, so both end empty.
        final View passwordInputParent = activity.findViewById(R.id.rid_pw_input);
        final EditText passwordEdit =
                (EditText) passwordInputParent.findViewById(R.id.cirip_et_pw);

        final RakutenIdInputState state = activity.chargeConfigState;

        state.password = "";
        passwordEdit.setText("");
    }
    /**
     * 次へ ボタンの状態を適切に保つためのListener 実装
     */
    public static class ButtonStateListener implements ButtonStateCallback {
        /**
         * 保持するボタン
         */
        public final WeakReference<Button> buttonRef;

        /**
         * コンストラクタ
         * @param button 保持するボタン
         */
        public ButtonStateListener(final Button button) {
            // The button is held weakly, so once it is collected, onEnable and onDisable do
            // nothing.
            super();
            this.buttonRef = new WeakReference<>(button);
        }

        @Override
        public void onEnable() {
            final Button button = this.buttonRef.get();
            if (button == null) {
                return;
            }
            button.setEnabled(true);
        }

        @Override
        public void onDisable() {
            final Button button = this.buttonRef.get();
            if (button == null) {
                return;
            }
            button.setEnabled(false);
        }
    }
}
