/*
 * Shows a popup that slides up from the bottom, where the user enters a point amount to charge to
 * the card given by cardInfo.edyNo (or to a cardless account when that number is blank), checks
 * the amount against limits and submits the charge. onCreate builds the view binding and the
 * ChargeModel, taken from the intent on a fresh start or from the saved Bundle otherwise. onStart
 * plays the entry animation, and onResume calls refreshView, which rebuilds the ValidationGroup,
 * the limit texts and the click listeners from the model each time. The charge button leads to
 * startChargeAnimation, which builds ChargeRequest.Params and either logs in first or charges
 * directly; ChargeCallback then reports back through a weak reference. The chosen auth type lives
 * in model.authType, and saveAuthType copies it to the CHARGE_AUTH_TYPE preference, which onCreate
 * and isPasswordRequired read back.
 */
package jp.belvevio.edyapp.android.view.charge;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProvider;

import analytics.AnalyticsTracker;
import tracking.TraceHelper;

import edy.net.request.ApiAsyncTask;
import edy.net.request.ApiRequest;
import edy.net.request.ApiResponse;

import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;

import auth.ChargeAuth;

import binder.InputValidationState;
import binder.ValidationBinder;

import cardaction.CardChargeAction;
import app.database.AppDatabaseHelper;
import app.edy.request.DeviceCardInfoRequester;
import edy.transaction.store.EdyInfoDao;

import chargeaction.ChargeAction;

import chargebase.ChargeBaseActivity;
import chargebase.ChargeViewModel;
import chargebase.ConfirmClickListener;
import chargebase.DisplayFlagObserver;
import chargebase.ExplanationClickListener;
import chargebase.FinishAnimationListener;
import chargebase.SpaceClickListener;

import chargerequest.ChargeRequest;

import com.valvilio.tech.mobile.inappmessaging.runtime.data.models.appevents.CustomEvent;

import databinding.ChargeInfoBinding;

import params.DialogParams;
import dialogevent.DialogListener;
import dialog.DialogHelper;
import util.LoadingHelper;
import dialog.ProgressHelper;

import entity.CardInfo;
import app.model2.StringPair;

import jp.belvevio.edyapp.android.aspect.tracking.EventTracker;

import flags.DisplayFlag;

import app.format.NumberFormatter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.error.CommonError;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.CardGetDeviceCardInfoRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.CoopRakutenLoginRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.CardGetDeviceCardInfoResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.CoopRakutenLoginResultBean;
import jp.belvevio.edyapp.android.common.view.ValidationErrorView;
import jp.belvevio.edyapp.android.view.top.TopPage;

import layoutbinding.ChargeBinding;

import limit.LimitationType;

import app.auth.model.AuthSessionRef;

import model.ChargeModel;

import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiTransformer;

import point.PointInfo;

import pointaction.PointChargeAction;

import toppage.TopPageParams;

import session.SessionHelper;

import review.ReviewPrompt;

import tracking.ScreenTracker;

import util.ActivityStateChecker;
import app.charge.AppPrefs;
import app.charge.ViewHelpers;
import util.HtmlTextHelper;

import app.input.validation.EditTextValidator;
import app.input.validation.ValidateType;
import app.input.validation.ValidationConfig;
import app.input.validation.ValidationError;
import app.input.validation.ValidationGroup;
import app.input.validation.ValidationRule;
import app.input.validation.ValidationStateListener;
import validation.InputValidatorListener;

/**
 * ポイントチャージ画面・ＩＦ
 */
public class PointCharge extends ChargeBaseActivity {

    /**
     * Built once in the static initializer; onCreate passes this to TraceHelper and onBackPressed
     * passes its sibling to ScreenTracker, each paired with the current instance.
     */
    public static Invocation.InvocationTarget onCreateJoinPoint;
    public static Invocation.InvocationTarget onBackPressedJoinPoint;

    /**
     * ChargeActivity の Model
     */
    public ChargeModel model;

    /**
     * 入力値のバリデーターのインスタンス
     */
    public ValidationGroup formValidator;

    /**
     * チャージ金額入力欄に登録中のウォッチャー
     */
    private EditTextValidator chargePointWatcher;

    /**
     * 入力値の保持
     */
    public InputValidationState pendingValidation;
    /**
     * Registered last in the ValidationGroup; onRestoreInstanceState validates this entry after a
     * restore, while pendingValidation is validated at the end of every refreshView.
     */
    public InputValidationState restoredValidation;

    /**
     * チャージボタンの有効判定
     */
    public ChargeEnableChecker enableChecker;

    /**
     * Obtained from ViewModelProvider in onCreate, so the same ChargeViewModel instance survives
     * configuration changes of this activity.
     */
    public ChargeViewModel viewModel;

    /**
     * 画面全体のデータバインディング
     */
    public ChargeBinding binding;

    static {
        // Both signatures are created once per class load so that each onCreate and onBackPressed
        // call only wraps an existing static part.
        SignatureFactory factory = new SignatureFactory(PointCharge.class, "PointCharge.java");
        onCreateJoinPoint = factory.makeStaticPart(factory.makeMethodSignature("4", "onCreate",
                "jp.belvevio.edyapp.android.view.charge.PointCharge", "android.os.Bundle",
                "savedInstanceState", "void"), 138);
        onBackPressedJoinPoint = factory.makeStaticPart(factory.makeMethodSignature("1", "onBackPressed",
                "jp.belvevio.edyapp.android.view.charge.PointCharge", "", "", "void"), 575);
    }

    /**
     * チャージ用のパスワードの入力値を取得します
     */
    public static String getPasswordInput(final PointCharge charge) {
        // Returns the password field's text whenever the point info requires login auth, even if
        // refreshView has hidden that field; otherwise returns null, which is what
        // ChargeRequest.Params.password then carries.
        String password;
        if (charge.model.params.pointInfo.rakutenAuthRequired) {
            password =
                    ((EditText) charge.findViewById(R.id.pcif_password_edit)).getText().toString();
        } else {
            password = null;
        }
        return password;
    }

    /**
     * Shows a long toast telling the user that the permission to read accounts is missing; nothing
     * else changes.
     */
    @Override
    public final void onAccountsPermissionMissing() {
        Toast.makeText(this, getString(R.string.err_no_get_accounts_permission),
            Toast.LENGTH_LONG).show();
    }

    /**
     * Setting forcePassword makes isPasswordRequired return true for the rest of this model's
     * life, so the refresh below shows the password field even when device auth is saved.
     */
    @Override
    public final void onDeviceAuthConfirmed() {
        // フラグを立てて再表示
        model.params.pointInfo.forcePassword = true;
        refreshView();
    }

    /**
     * Replaces the default finish with a 300 ms slide-down of the base layout by one screen
     * height; the real close is left to FinishAnimationListener, while finishWithoutAnimation
     * reaches super.finish directly.
     */
    @Override
    public final void finish() {
        // 背景のフェードアウト
        findViewById(R.id.outer).setBackgroundColor(Color.TRANSPARENT);

        // パーツのフェードアウト
        final View baseLayout = findViewById(R.id.pcif_base_layout);
        // The screen height is read at call time so the fall distance matches the current
        // orientation; for an 1920 px tall display the layout moves from 0 to 1920.
        final Display display = getWindowManager().getDefaultDisplay();
        final Point size = new Point();
        display.getSize(size);

        // ポップアップアニメーションのリスナ
        final ObjectAnimator fall =
                ObjectAnimator.ofFloat(baseLayout, "translationY", 0F, size.y);

        fall.setDuration(300L);
        // Without this listener the panel would slide away but the activity would stay open, since
        // this override never calls super.finish itself.
        fall.addListener(new FinishAnimationListener(this));
        fall.start();
    }

    /**
     * Writes model.authType to the CHARGE_AUTH_TYPE preference as "device", "password" or an empty
     * string. With editableAuthType false and login auth required, it writes only if a "device" or
     * "password" value is already stored and the new type is not device. Example: a first-time
     * user who picks password from the select screen stores nothing here; onChargeComplete then
     * calls this with true and stores "password".
     */
    public final void saveAuthType(boolean editableAuthType) {
        // 認証設定状態を保持
        final ChargeModel model = this.model;
        final ChargeAuthTypeSelectActivity.AuthType type = model.authType;

        // 保存済みの認証方法がない、またはデバイス認証の場合は保存しない
        if (!editableAuthType && model.params.pointInfo.rakutenAuthRequired) {
            // The non-short-circuit | still gives a plain OR: isSaved is true for either stored
            // value and false for an empty or missing one.
            String loginMethod = (String) AppPrefs.PrefKey.CHARGE_AUTH_TYPE.getValue(this);
            boolean isDevice = HtmlTextHelper.isEqual(loginMethod, "device");
            boolean isSaved = HtmlTextHelper.isEqual(loginMethod, "password") | isDevice;
            if (!isSaved || type == ChargeAuthTypeSelectActivity.AuthType.AUTH_TYPE_DEVICE) {
                return;
            }
        }

        // With editableAuthType true, or when login auth is not required, every type falls through
        // to a write, so this switch always overwrites the stored value.
        switch (type) {
            case AUTH_TYPE_DEVICE: {
                AppPrefs configReader = AppPrefs.getInstance(this);
                AppPrefs.PrefKey.CHARGE_AUTH_TYPE.getManipulator().set("device", configReader);
                break;
            }
            case AUTH_TYPE_PASSWORD: {
                AppPrefs configReader = AppPrefs.getInstance(this);
                AppPrefs.PrefKey.CHARGE_AUTH_TYPE.getManipulator().set("password", configReader);
                break;
            }
            // AUTH_TYPE_NONE and any other type clear the preference, which makes onCreate treat
            // the next visit as first time.
            default: {
                AppPrefs configReader = AppPrefs.getInstance(this);
                AppPrefs.PrefKey.CHARGE_AUTH_TYPE.getManipulator().set("", configReader);
                break;
            }
        }
    }

    /**
     * Returns true when the keyguard reports a secure lock; otherwise it logs the state, shows a
     * two-button dialog and returns false, so callers must not continue with device auth on false.
     */
    public final boolean checkDeviceLockAndWarn() {
        KeyguardManager keyguardManager =
                (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        boolean isDeviceSecure = false;
        // A missing KeyguardManager is handled like an unsecured device, so the warning dialog is
        // shown.
        if (keyguardManager != null) {
            isDeviceSecure = keyguardManager.isDeviceSecure();
        }

        if (isDeviceSecure) {
            return true;
        }

        // アナリティクスへ送信
        AnalyticsTracker.trackState(null, "[Android_app]pointcharge:status:nonsetting", null);

        // ダイアログの表示
        final DialogParams option;
        // Positive leads to the system lock-setup screen through DeviceSettingDialogListener;
        // negative switches this screen to password auth through PasswordDialogListener.
        option = new DialogParams();
        option.title = getString(R.string.error_dialog_title);
        option.message = getString(R.string.error_dialog_device_lock_desc);
        option.positiveLabel = getString(R.string.error_dialog_device_lock_setting_btn);
        option.positiveListener = new DeviceSettingDialogListener();
        option.negativeLabel = getString(R.string.error_dialog_device_lock_cancel_btn);
        option.negativeListener = new PasswordDialogListener();
        DialogHelper.show(this, option);

        return false;
    }

    /**
     * ポイントチャージ画面をパスワードあり、なしで表示する
     */
    public final void refreshView() {
        // カード画像の設定
        final String edyNo = this.model.params.cardInfo.edyNo;
        // A blank edyNo means a cardless charge: the card image area is hidden and a spacer takes
        // its place so the layout height stays balanced.
        final boolean cardless = ActivityStateChecker.isBlank(edyNo);
        if (cardless) {
            findViewById(R.id.pcif_card_image_area).setVisibility(View.GONE);
            findViewById(R.id.cif_without_card_spacer).setVisibility(View.VISIBLE);
        } else {
            // イメージの表示
            final AppDatabaseHelper loader = AppDatabaseHelper.getInstance(getApplicationContext());
            // The card image location is read from the stored card record's extraInfo and turned
            // into a bitmap by ViewHelpers.loadIconBitmap.
            final String imageUrl = EdyInfoDao.findOne(loader, edyNo, null).extraInfo;
            final ImageView cardImage = (ImageView) findViewById(R.id.pcif_card_image);
            cardImage.setImageBitmap(ViewHelpers.loadIconBitmap(PointCharge.this, imageUrl, cardless));
        }

        // チャージ可能な上限額を算出
        final CardInfo card = model.params.cardInfo;
        final PointInfo point = model.params.pointInfo;
        final long cardBalance = card.balance;
        final long cardLimit = card.cardChargeLimit;
        final long balanceLimit = card.balanceLimit;
        final long limit = point.onceLimit;
        final long max = point.periodLimit;
        // The chargeable amount is the smallest of the remaining room under the balance limit, the
        // card charge limit, the per-charge limit and the period limit. Example: balanceLimit
        // 50000 and balance 12000 give 38000; with cardLimit 30000, onceLimit 10000 and
        // periodLimit 25000 the result is 10000. It can be zero or negative when the balance
        // already reaches the limit.
        final long maxChargePoint = Math.min(Math.min(balanceLimit - cardBalance, cardLimit), Math.min(limit, max));

        // 入力値バリデーション
        formValidator = new ValidationGroup();
        // The group is created anew on every refresh, so validators and listeners from an earlier
        // refresh are dropped with the old group.
        pendingValidation = new InputValidationState();
        formValidator.addValidator(pendingValidation, false);

        {
            final EditText chargePointInput = (EditText) findViewById(R.id.pcif_charge_point_input);
            final ValidationErrorView chargePointInputError =
                    (ValidationErrorView) findViewById(R.id.pcif_charge_point_error_view);
            ValidationConfig chargePointRule = new ValidationConfig();
            // The amount must be 1 to 5 half-width digits and may not be empty; these checks run
            // before AmountValidator, which relies on getting a parseable number.
            chargePointRule.setMaxLength(5);
            chargePointRule.setMinLength(1);
            chargePointRule.setNullable(false);
            chargePointRule.setValidateType(ValidateType.HALF_NUMBER);
            final long minChargePoint = this.model.params.pointInfo.minChargePoint;
            // Note the argument order: maximum first, then minimum.
            AmountValidator validator = new AmountValidator(
                    maxChargePoint,
                    minChargePoint
            );
            // Each entry links one ValidationError to the text shown under the input, so
            // MAX_CHARGE and MIN_CHARGE show the limits formatted with thousands separators, e.g.
            // 10000 as 10,000.
            List<AuthSessionRef> messages = new ArrayList<>();
            messages.add(new AuthSessionRef(ValidationError.REQUIRED,
                    getString(R.string.validation_error_common_required_withname,
                            getString(R.string.validation_itemname_charge_point))));
            messages.add(new AuthSessionRef(ValidationError.VALIDATE_TYPE_ERROR,
                    ValidateType.HALF_NUMBER.getValidateErrorMessage(this)));
            messages.add(new AuthSessionRef(ValidationError.LENGTH_UNMATCH,
                    getString(R.string.validation_error_common_rangelength_unmatch, 1, 5)));
            messages.add(new AuthSessionRef(ValidationError.MAX_CHARGE,
                    getString(R.string.validation_error_point_amount_more_max,
                            String.format(Locale.JAPAN, "%,d", maxChargePoint))));
            messages.add(new AuthSessionRef(ValidationError.MIN_CHARGE,
                    getString(R.string.validation_error_point_amount_lower_min,
                            String.format(Locale.JAPAN, "%,d", minChargePoint))));

            ValidationBinder.MessageHolder messageHolder = new ValidationBinder.MessageHolder(messages,
                    chargePointInput, chargePointInputError);
            // The watcher validates the field against the rule and then the custom validators, and
            // reports to formValidator.
            EditTextValidator watcher = new EditTextValidator(
                    chargePointInput,
                    chargePointRule, formValidator, messageHolder);
            watcher.customValidators.add(validator);
            formValidator.addValidator(watcher, false);
            // Removing the previous watcher keeps repeated refreshView calls from stacking text
            // watchers on the same field, each tied to an outdated group.
            if (chargePointWatcher != null) {
                chargePointInput.removeTextChangedListener(chargePointWatcher);
            }
            chargePointWatcher = watcher;
            chargePointInput.addTextChangedListener(watcher);
        }

        // 確認ボタンの有効化制御
        enableChecker = new ChargeEnableChecker(this);
        final Button confirmButton = (Button) findViewById(R.id.pcif_charge_button);
        final Button authSettingButton = (Button) findViewById(R.id.pcif_charge_auth_setting);
        // The listener gets ValidationGroup results and updates both buttons; it holds the buttons
        // and checker weakly.
        formValidator.addListener(new ButtonStateUpdater(confirmButton, authSettingButton, enableChecker));
        // Added after the listeners so that validating it later notifies ButtonStateUpdater with
        // the full group state.
        restoredValidation = new InputValidationState();
        formValidator.addValidator(restoredValidation, false);

        // 1回あたりのチャージ上限額を取得
        final PointInfo deviceInfo = model.params.pointInfo;
        final long onceLimit = deviceInfo.onceLimit;

        // チャージ可能額 ------------------------------------------
        final View pointLayout = findViewById(R.id.pcif_point_layout);
        final TextView pointText = (TextView) findViewById(R.id.pcif_chargeable_point);
        // When nothing can be charged the chargeable-amount row is hidden instead of showing 0 or
        // a negative number.
        if (maxChargePoint <= 0L) {
            pointLayout.setVisibility(View.GONE);
        } else {
            pointText.setText(String.format(Locale.JAPAN, "%,d", maxChargePoint));
        }

        // When the per-charge limit is the binding one (as in the 10000 example) the per-charge
        // explanation is shown; otherwise the beginner caution appears only for
        // BEGINNER_LIMITATION, and neither shows if both fail.
        if (maxChargePoint == onceLimit) {
            final TextView explanationMaxText = (TextView) findViewById(R.id.pcif_explanation_max);
            explanationMaxText.setVisibility(View.VISIBLE);
            explanationMaxText.setText(getString(R.string.pcrg_limit_of_once_txt,
                    String.format(Locale.JAPAN, "%,d", onceLimit)));
        } else if (deviceInfo.limitationType == LimitationType.BEGINNER_LIMITATION) {
            final TextView beginnerText = (TextView) findViewById(R.id.pcif_beginner_caution);
            beginnerText.setVisibility(View.VISIBLE);
            beginnerText.setText(getString(R.string.pcrg_beginner_txt));
        }

        // 最低金額未満 ---------------------------------------
        final PointInfo pointInfo = this.model.params.pointInfo;
        final long minChargePoint = pointInfo.minChargePoint;
        // If even the minimum charge exceeds what can be charged, e.g. minimum 100 against 50
        // available, the button is disabled, the input and amount rows are hidden, and the error
        // layout states the minimum.
        if (minChargePoint > maxChargePoint) {
            ((Button) findViewById(R.id.pcif_charge_button)).setEnabled(false);
            findViewById(R.id.pcif_point_layout).setVisibility(View.GONE);

            // 入力欄を非表示
            findViewById(R.id.pcif_input_view).setVisibility(View.GONE);

            // エラーの表示
            View errorLayout = (LinearLayout) findViewById(R.id.pcif_error_layout);
            final TextView minValue = (TextView) (findViewById(R.id.pcif_lower_error_message));
            minValue.setText(getString(R.string.pcrg_err_txt_05,
                    String.format(Locale.JAPAN, "%,d", minChargePoint)));
            errorLayout.setVisibility(View.VISIBLE);
        }

        // チャージ可能 ---------------------------
        else {
            // 楽天IDの表示
            final String rakutenId = pointInfo.rakutenId;
            ((TextView) findViewById(R.id.pcif_rakuten_id_text)).setText(HtmlTextHelper.toDisplayText(
                    rakutenId));

            // パスワードの表示
            final EditText passwordEdit = (EditText) findViewById(R.id.pcif_password_edit);
            final ValidationErrorView passwordError = (ValidationErrorView) findViewById(R.id.pcif_vev_password);
            // Only the password path binds a validator for the password field into formValidator;
            // in the device path the field and its error view are simply hidden.
            if (isPasswordRequired()) {
                passwordEdit.setVisibility(View.VISIBLE);
                ValidationBinder.bindPassword(
                        passwordEdit, passwordError, formValidator);
            } else { // パスワード未使用
                passwordEdit.setVisibility(View.GONE);
                passwordError.setVisibility(View.GONE);
            }

            // 認証方法の表示
            final ConstraintLayout authView = (ConstraintLayout) findViewById(R.id.pcif_id_auth);
            final ImageView authCheckIcon = (ImageView) findViewById(R.id.pcif_auth_check_icon);
            final TextView authTypeText = (TextView) findViewById(R.id.pcif_auth_type_text);
            // The icon marks that an auth type is chosen; with none chosen the text asks for setup
            // and the icon is hidden.
            switch (model.authType) {
                case AUTH_TYPE_DEVICE:
                    authCheckIcon.setVisibility(View.VISIBLE);
                    authTypeText.setText(R.string.auth_type_device);
                    break;
                case AUTH_TYPE_PASSWORD:
                    authCheckIcon.setVisibility(View.VISIBLE);
                    authTypeText.setText(R.string.auth_type_password);
                    break;
                default:
                    authCheckIcon.setVisibility(View.GONE);
                    authTypeText.setText(R.string.auth_type_unset);
                    break;
            }
            authView.setVisibility(View.VISIBLE);

            // Requests the soft keyboard to be shown when this window gets focus, only in the
            // chargeable case where the amount field is visible.
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }

        // A new LiveData holding the current display flag is observed with this activity's
        // lifecycle, so DisplayFlagObserver gets that single value once the activity is at least
        // started.
        new MutableLiveData<>(DisplayFlag.DISPLAY_FLAG_FOR_LEADING_TO_RAKUTENCASH.getValue())
                .observe(this, new DisplayFlagObserver(this));

        // 楽天キャッシュ案内エリア
        ((ChargeInfoBinding) this.binding.content).rakutencashAnnouncementArea
                .setOnClickListener(new ConfirmClickListener(this));

        // ボタンの取得
        final View explanationButton = (ImageButton) findViewById(R.id.pcif_explanation_button);
        final View positiveButton = (Button) findViewById(R.id.pcif_charge_button);

        // リスナ登録
        explanationButton.setOnClickListener(new ExplanationClickListener(this));
        // Listeners are replaced on every refresh; setOnClickListener keeps one listener per view,
        // so repeated refreshes do not add duplicates.
        positiveButton.setOnClickListener(new ChargeButtonClickListener(this));
        ((Button) findViewById(R.id.pcif_charge_auth_setting))
                .setOnClickListener(new AuthSettingClickListener(this));
        // Both empty areas share one listener, so tapping above the panel or on the balancer
        // spacer has the same effect.
        SpaceClickListener spaceClickListener = new SpaceClickListener(this);
        findViewById(R.id.pcif_space_top).setOnClickListener(spaceClickListener);
        findViewById(R.id.pcif_space_balancer).setOnClickListener(spaceClickListener);
        // 入力情報の復帰
        formValidator.validate(pendingValidation);
    }

    /**
     * チャージ用のパスワードが必要かを判定します
     */
    public final boolean isPasswordRequired() {
        // Decides whether the password field is shown. No login auth means never; an explicit
        // password choice or forcePassword means always; otherwise a password is needed unless
        // "device" is the stored preference. Example: authType DEVICE chosen this session but not
        // yet saved still returns true until the preference says "device".
        final ChargeModel model = this.model;
        final PointInfo pointInfo = model.params.pointInfo;
        if (!pointInfo.rakutenAuthRequired) {
            return false; // 楽天チェック不要の場合は、パスワードは不要
        }
        if (model.authType == ChargeAuthTypeSelectActivity.AuthType.AUTH_TYPE_PASSWORD) {
            return true;
        } else if (pointInfo.forcePassword) {
            return true;
        } else {
            return !HtmlTextHelper.isEqual((String) AppPrefs.PrefKey.CHARGE_AUTH_TYPE.getValue(this), "device");
        }
    }

    /**
     * アニメーションなしで画面を閉じる
     */
    public final void finishWithoutAnimation() {
        // Zero transitions suppress the window animation, and super.finish skips this class's
        // slide-down override.
        overridePendingTransition(0, 0);
        super.finish();
    }

    /**
     * TOP画面に遷移します
     */
    public final void navigateToTopPage() {
        // The top page is started first, then the animated finish closes this popup on top of it.
        TopPage.start(this, new TopPageParams.TopPageTransition(), false);
        finish();
    }

    /**
     * ポイントチャージ画面のOKボタン実行後の処理
     */
    public final void startChargeAnimation(final String password) {
        // The click animation runs first; the charge itself starts only in onAnimationEnd, so a
        // failing animation load would also stop the charge.
        final View button = (Button) findViewById(R.id.pcif_charge_button);
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.charge_btn_click);
        button.startAnimation(anim);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public final void onAnimationEnd(Animation animation) {
                final PointCharge charge = PointCharge.this;
                // キーボードを消す
                View view = charge.getCurrentFocus();
                // Hides the keyboard only when some view has focus, since the window token comes
                // from that view.
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) charge.getSystemService(Context
                            .INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
                final String edyNo = charge.model.params.cardInfo.edyNo;
                // Tells TopPage which card is being charged; a blank value is passed through
                // unchanged for cardless charges.
                TopPage.setChargeTarget(edyNo);

                // チャージ中にボタンを踏めなくする
                ((Button) charge.findViewById(R.id.pcif_charge_button)).setEnabled(false);

                // The button is disabled before any request starts so a second tap cannot send a
                // duplicate charge while this one is running.
                final ChargeAction action;
                // A blank edyNo selects CardChargeAction, a set one selects PointChargeAction; the
                // chosen action is started now and kept by ChargeCallback for retries.
                if (ActivityStateChecker.isBlank(edyNo)) {
                    action = new CardChargeAction(5);
                } else {
                    action = new PointChargeAction(8);
                }
                action.start(charge);
                final ChargeCallback callback = new ChargeCallback(charge, action);

                // チャージ情報の取得
                final int chargePoint =
                        Integer.parseInt(((EditText) charge.findViewById(R.id.pcif_charge_point_input)).getText()
                                .toString());

                // The amount is parsed from the field that the 1–5 digit rule already checked, so
                // it fits in an int (at most 99999).
                final ChargeRequest.Params params = new ChargeRequest.Params();
                final CardInfo cardInfo = charge.model.params.cardInfo;
                final PointInfo pointInfo = charge.model.params.pointInfo;
                params.areaCode = cardInfo.areaCode;
                params.edyNo = cardInfo.edyNo;
                // cardless is derived again from edyNo here so the request uses the same rule as
                // the action choice above.
                params.cardless = ActivityStateChecker.isBlank(params.edyNo);
                params.balance = cardInfo.balance;
                params.cardChargeLimit = cardInfo.cardChargeLimit;
                params.balanceLimit = cardInfo.balanceLimit;
                params.chargeCount = cardInfo.chargeCount;
                params.rakutenId = pointInfo.rakutenId;
                params.accountId = pointInfo.accountId;
                params.accountStatus = pointInfo.accountStatus;
                params.accountData = pointInfo.accountData;
                params.limitationType = pointInfo.limitationType;
                params.chargePoint = chargePoint;
                params.password = password;
                params.callback = callback;
                // When login auth is required, a login request runs first and LoginCallback
                // receives the full params, including the ChargeCallback, to continue the charge;
                // otherwise the charge request starts at once.
                if (pointInfo.rakutenAuthRequired) {
                    // 楽天ログインを経由してチャージ
                    final ChargeRequest.LoginCallback loginCallback = new ChargeRequest.LoginCallback(charge, params);
                    CoopRakutenLoginRequestBean bean = new CoopRakutenLoginRequestBean(charge, params.areaCode,
                            params.edyNo, params.rakutenId, params.password);
                    bean.setNoCreditCheck("true");
                    // The login runs on the shared thread pool rather than the serial AsyncTask
                    // executor, so it is not queued behind other serial tasks.
                    new ApiAsyncTask<>(charge, bean, new ApiTransformer<>(), new CoopRakutenLoginResultBean(),
                            loginCallback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                } else {
                    ChargeRequest.execute(params, charge);
                }
            }

            @Override
            public final void onAnimationRepeat(Animation animation) {
            }

            @Override
            public final void onAnimationStart(Animation animation) {
            }
        });
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results the base class handles stop here, so the auth-type branch below never sees them.
        if (handleCommonActivityResult(requestCode, resultCode)) {
            return;
        }

        // 認証方法選択画面からの呼び出し
        if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            ChargeAuthTypeSelectActivity.AuthType authType =
                    (ChargeAuthTypeSelectActivity.AuthType) data.getSerializableExtra("selected-auth-type");
            // A missing extra is treated as no auth type chosen, which saveAuthType then stores as
            // an empty preference when allowed.
            if (authType == null) {
                authType = ChargeAuthTypeSelectActivity.AuthType.AUTH_TYPE_NONE;
            }
            model.authType = authType;
            // Passing false means a new choice is stored now only if the user already had a saved
            // "device" or "password" and did not pick device; otherwise it waits for
            // onChargeComplete.
            saveAuthType(false);

            switch (authType) {
                case AUTH_TYPE_DEVICE:
                    if (model.firstTime) {
                        AnalyticsTracker.trackState(null,
                                "[Android_app]pointcharge:input:first_time:select_device", null);
                    }
                    break;
                default:
                    break;
            }
            // The view is rebuilt so the password field, auth text and button state reflect the
            // new type.
            refreshView();
        }
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        // Tracing runs before super.onCreate, so it also covers a create that later throws for a
        // missing view.
        TraceHelper.trace(SignatureFactory.makeJoinPointWithArg(onCreateJoinPoint, this, this, savedInstanceState));

        super.onCreate(savedInstanceState);

        // データバインディング
        View view = getLayoutInflater().inflate(R.layout.charge_popup_point, null, false);
        // The content child is required; if absent, a NullPointerException names the missing
        // resource, as for each check below.
        View content = AnalyticsTracker.findChildViewById(view, R.id.content);
        if (content == null) {
            String resourceName = view.getResources().getResourceName(R.id.content);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }

        // 必須ビューの存在確認
        int missingId;
        // Each check sets missingId before looking up the view and breaks out on null, so the
        // throw after this block names the first missing id; the success path returns inside the
        // block and never reaches that throw.
        requiredViews:
        {
            missingId = R.id.cif_without_card_spacer;
            View cifWithoutCardSpacer = AnalyticsTracker.findChildViewById(content, missingId);
            if (cifWithoutCardSpacer == null) break requiredViews;
            missingId = R.id.pcif_auth_check_icon;
            if ((ImageView) AnalyticsTracker.findChildViewById(content, missingId) == null) break requiredViews;
            missingId = R.id.pcif_auth_type_text;
            if ((TextView) AnalyticsTracker.findChildViewById(content, missingId) == null) break requiredViews;
            LinearLayout contentLayout = (LinearLayout) content;
            missingId = R.id.pcif_beginner_caution;
            if ((TextView) AnalyticsTracker.findChildViewById(content, missingId) == null) break requiredViews;
            missingId = R.id.pcif_card_image;
            if ((ImageView) AnalyticsTracker.findChildViewById(content, missingId) == null) break requiredViews;
            missingId = R.id.pcif_card_image_area;
            RelativeLayout cardImageArea = (RelativeLayout) AnalyticsTracker.findChildViewById(content, missingId);
            if (cardImageArea == null) break requiredViews;
            missingId = R.id.pcif_card_shadow;
            if ((ImageView) AnalyticsTracker.findChildViewById(content, missingId) == null) break requiredViews;
            missingId = R.id.pcif_card_spacer;
            if (AnalyticsTracker.findChildViewById(content, missingId) == null) break requiredViews;
            missingId = R.id.pcif_charge_auth_setting;
            if ((Button) AnalyticsTracker.findChildViewById(content, missingId) == null) break requiredViews;
            missingId = R.id.pcif_charge_button;
            if ((Button) AnalyticsTracker.findChildViewById(content, missingId) == null) break requiredViews;
            missingId = R.id.pcif_charge_button_layout;
            if ((RelativeLayout) AnalyticsTracker.findChildViewById(content, missingId) == null) break requiredViews;
            missingId = R.id.pcif_charge_point_error_view;
            if ((ValidationErrorView) AnalyticsTracker.findChildViewById(content, missingId) == null) break requiredViews;
            missingId = R.id.pcif_charge_point_input;
            if ((EditText) AnalyticsTracker.findChildViewById(content, missingId) == null) break requiredViews;
            missingId = R.id.pcif_charge_point_title;
            if ((TextView) AnalyticsTracker.findChildViewById(content, missingId) == null) break requiredViews;
            missingId = R.id.pcif_charge_type_text;
            if ((TextView) AnalyticsTracker.findChildViewById(content, missingId) == null) break requiredViews;
            missingId = R.id.pcif_charge_type_title;
            if ((TextView) AnalyticsTracker.findChildViewById(content, missingId) == null) break requiredViews;
            missingId = R.id.pcif_chargeable_point;
            if ((TextView) AnalyticsTracker.findChildViewById(content, missingId) == null) break requiredViews;
            missingId = R.id.pcif_chargeable_point_init;
            if ((TextView) AnalyticsTracker.findChildViewById(content, missingId) == null) break requiredViews;
            missingId = R.id.pcif_chargeable_point_layout;
            if ((LinearLayout) AnalyticsTracker.findChildViewById(content, missingId) == null) break requiredViews;
            missingId = R.id.pcif_chargeable_point_title;
            if ((TextView) AnalyticsTracker.findChildViewById(content, missingId) == null) break requiredViews;
            missingId = R.id.pcif_error_layout;
            if ((LinearLayout) AnalyticsTracker.findChildViewById(content, missingId) == null) break requiredViews;
            missingId = R.id.pcif_error_title;
            if ((TextView) AnalyticsTracker.findChildViewById(content, missingId) == null) break requiredViews;
            missingId = R.id.pcif_explanation_button;
            if ((ImageButton) AnalyticsTracker.findChildViewById(content, missingId) == null) break requiredViews;
            missingId = R.id.pcif_explanation_max;
            if ((TextView) AnalyticsTracker.findChildViewById(content, missingId) == null) break requiredViews;
            missingId = R.id.pcif_id_auth;
            if ((ConstraintLayout) AnalyticsTracker.findChildViewById(content, missingId) == null) break requiredViews;
            missingId = R.id.pcif_id_auth_str_area;
            if ((LinearLayout) AnalyticsTracker.findChildViewById(content, missingId) == null) break requiredViews;
            missingId = R.id.pcif_info_view;
            if ((RelativeLayout) AnalyticsTracker.findChildViewById(content, missingId) == null) break requiredViews;
            missingId = R.id.pcif_input_view;
            if ((RelativeLayout) AnalyticsTracker.findChildViewById(content, missingId) == null) break requiredViews;
            missingId = R.id.pcif_lower_error_message;
            if ((TextView) AnalyticsTracker.findChildViewById(content, missingId) == null) break requiredViews;
            missingId = R.id.pcif_max_point_message;
            if ((TextView) AnalyticsTracker.findChildViewById(content, missingId) == null) break requiredViews;
            missingId = R.id.pcif_password_edit;
            if ((EditText) AnalyticsTracker.findChildViewById(content, missingId) == null) break requiredViews;
            missingId = R.id.pcif_password_input;
            if ((LinearLayout) AnalyticsTracker.findChildViewById(content, missingId) == null) break requiredViews;
            missingId = R.id.pcif_point_layout;
            if ((LinearLayout) AnalyticsTracker.findChildViewById(content, missingId) == null) break requiredViews;
            missingId = R.id.pcif_rakuten_id_text;
            if ((TextView) AnalyticsTracker.findChildViewById(content, missingId) == null) break requiredViews;
            missingId = R.id.pcif_rakuten_id_title;
            if ((TextView) AnalyticsTracker.findChildViewById(content, missingId) == null) break requiredViews;
            missingId = R.id.pcif_space_balancer;
            if (AnalyticsTracker.findChildViewById(content, missingId) == null) break requiredViews;
            missingId = R.id.pcif_space_top;
            if (AnalyticsTracker.findChildViewById(content, missingId) == null) break requiredViews;
            missingId = R.id.pcif_vev_password;
            if ((ValidationErrorView) AnalyticsTracker.findChildViewById(content, missingId) == null) break requiredViews;
            missingId = R.id.rakutencash_announcement_area;
            LinearLayout announcementArea = (LinearLayout) AnalyticsTracker.findChildViewById(content, missingId);
            if (announcementArea == null) break requiredViews;
            missingId = R.id.without_rakutencash_spacer;
            View withoutRakutencashSpacer = AnalyticsTracker.findChildViewById(content, missingId);
            if (withoutRakutencashSpacer == null) break requiredViews;

            // Only five of the checked views are kept in the content binding; the rest are checked
            // for presence and later found again with findViewById.
            ChargeInfoBinding contentBinding = new ChargeInfoBinding(cifWithoutCardSpacer, contentLayout,
                    cardImageArea, announcementArea, withoutRakutencashSpacer);
            LinearLayout rootLayout = (LinearLayout) view;
            ScrollView scrollView = (ScrollView) AnalyticsTracker.findChildViewById(view, R.id.scrollView);
            if (scrollView == null) {
                String resourceName = view.getResources().getResourceName(R.id.scrollView);
                throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
            }
            // The root layout fills both the root and view slots of ChargeBinding.
            binding = new ChargeBinding(rootLayout, contentBinding, rootLayout, scrollView);
            setContentView(rootLayout);

            viewModel = new ViewModelProvider(this).get(ChargeViewModel.class);

            // モデルの取得
            if (savedInstanceState == null) {
                // On a fresh start the transition parameters come from the intent extra and the
                // auth type from the stored preference; after recreation the whole model,
                // including any choice made on screen, comes back from the Bundle.
                model = new ChargeModel();
                ChargeModel.TransitionParameter params = (ChargeModel.TransitionParameter) getIntent()
                        .getSerializableExtra("TRANSITION_PARAMETER");
                this.model.params = params;

                // 保存済みの認証方法を確認
                if (HtmlTextHelper.isEqual((String) AppPrefs.PrefKey.CHARGE_AUTH_TYPE.getValue(this), "device")) {
                    // A stored "device" or "password" marks a returning user; any other value,
                    // including none, marks the first visit with no auth type.
                    AnalyticsTracker.trackState(null, "[Android_app]pointcharge:input:select_device", null);
                    model.firstTime = false;
                    model.authType = ChargeAuthTypeSelectActivity.AuthType.AUTH_TYPE_DEVICE;
                } else if (HtmlTextHelper.isEqual((String) AppPrefs.PrefKey.CHARGE_AUTH_TYPE.getValue(this), "password")) {
                    AnalyticsTracker.trackState(null, "[Android_app]pointcharge:input:select_pw", null);
                    model.firstTime = false;
                    model.authType = ChargeAuthTypeSelectActivity.AuthType.AUTH_TYPE_PASSWORD;
                } else {
                    AnalyticsTracker.trackState(null, "[Android_app]pointcharge:input:first_time", null);
                    model.firstTime = true;
                    model.authType = ChargeAuthTypeSelectActivity.AuthType.AUTH_TYPE_NONE;
                }
            } else {
                // 復帰
                model = (ChargeModel) savedInstanceState.getSerializable("SAVED_KEY_MODEL");
            }
            // Suppresses the window transition because onStart plays its own slide-up animation.
            overridePendingTransition(0, 0);
            return;
        }
        // Reached only through a break above, with missingId holding the id that was not found.
        String resourceName = content.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public final void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // 入力値の復帰
        (new Handler()).postDelayed(new Runnable() {
            // The runnable runs 100 ms later, after onResume's refreshView has replaced the group,
            // and it reads the fields when it runs, so it validates the new restoredValidation.
            @Override
            public final void run() {
                formValidator.validate(restoredValidation);
            }
        }, 100L);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Rebuilding on every resume also picks up changes made while away, such as the lock-setup
        // result or a stored auth type.
        refreshView();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The model is Serializable and restored under this same key in onCreate.
        outState.putSerializable("SAVED_KEY_MODEL", model);
    }

    @Override
    public final void onStart() {
        super.onStart();

        // パーツの描画 --------------------------------------------

        // 精算UIのオブジェクト取得
        final LinearLayout baseLayout = ((ChargeInfoBinding) this.binding.content).rootView;
        // チャージカードのUIのオブジェクト取得
        final View cardView = findViewById(R.id.pcif_card_image);
        // 影のUIのオブジェクト取得
        final View shadowView = findViewById(R.id.pcif_card_shadow);

        // 精算UIのアニメーション
        final Display display = getWindowManager().getDefaultDisplay();
        final Point size = new Point();
        display.getSize(size);
        // Starts the panel one screen height below its place and moves it to 0 in 300 ms, the
        // reverse of finish.
        final ObjectAnimator pop =
                ObjectAnimator.ofFloat(baseLayout, "translationY", size.y, 0F);
        pop.setDuration(300L);
        // 取引カード
        final AnimatorSet sparkleCard = (AnimatorSet) AnimatorInflater.loadAnimator(this,
                        R.animator.charge_card_bounce);
        // Card and shadow use the same bounce animator with the same 100 ms delay so they move in
        // step.
        sparkleCard.setTarget(cardView);
        sparkleCard.setStartDelay(100L);
        // 影
        final AnimatorSet sparkleshadow = (AnimatorSet) AnimatorInflater.loadAnimator(this,
                        R.animator.charge_card_bounce);
        sparkleshadow.setTarget(shadowView);
        sparkleshadow.setStartDelay(100L);

        // アニメーションのセット
        final AnimatorSet set = new AnimatorSet();
        // All three start together; only the delays make the card bounce begin 100 ms after the
        // slide.
        set.playTogether(pop, sparkleCard, sparkleshadow);
        set.start();
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        // Done on focus gain because the card's height is only known after layout; before that
        // getHeight returns 0.
        if (hasFocus) {
            // スペーサを調整する
            final double adjustingWidth = 0.6;

            // カードの縦幅の取得
            final View cardImage = findViewById(R.id.pcif_card_image);
            // Both spacers take 60% of the card height, e.g. a 400 px card gives 240 px; the cast
            // drops any fraction.
            final int cardHeight = (int) (cardImage.getHeight() * adjustingWidth);

            final View viewSpacer = findViewById(R.id.pcif_card_spacer);
            final ViewGroup.MarginLayoutParams cardSpacer =
                    (ViewGroup.MarginLayoutParams) viewSpacer.getLayoutParams();
            cardSpacer.height = cardHeight;
            viewSpacer.setLayoutParams(cardSpacer);

            final View viewAdjuster = findViewById(R.id.pcif_space_balancer);
            final ViewGroup.MarginLayoutParams balancer =
                    (ViewGroup.MarginLayoutParams) viewAdjuster.getLayoutParams();
            balancer.height = cardHeight;
            viewAdjuster.setLayoutParams(balancer);
        }
    }

    @Override
    public final void onAuthCancelled() {
    }

    @Override
    public final void onDeviceLockMissing() {
        // Only shows the warning when the device has no secure lock; the boolean result is
        // ignored.
        checkDeviceLockAndWarn();
    }

    @Override
    public final void onChargeConfirmed(String password) {
        startChargeAnimation(password);
    }

    @Override
    public final void onBackPressed() {
        // 画面遷移をアナリティクスへ送信
        final Invocation joinPoint = SignatureFactory.makeJoinPoint(onBackPressedJoinPoint, this, this);
        // The back press is traced as a screen event before leaving.
        ScreenTracker.aspectOf();
        ScreenTracker.trace(joinPoint);

        // super.onBackPressed is not called; back always opens the top page and then plays the
        // animated close.
        navigateToTopPage();
    }

    /**
     * ポイントチャージ処理のコールバック
     */
    public static final class ChargeCallback implements ChargeRequest.Callback {

        // api通信のコールバックなので遅れて呼び出される可能性があるため、Activityは弱参照で保持する
        public final WeakReference<PointCharge> chargeRef;
        /**
         * The action that was started for this charge; onAuthRetry restarts it.
         */
        public final ChargeAction chargeAction;

        public ChargeCallback(PointCharge charge, ChargeAction chargeAction) {
            // Every callback below first takes the activity from this weak reference and returns
            // early if it is gone or unusable, so late network replies touch no dead screen.
            this.chargeRef = new WeakReference<PointCharge>(charge);
            this.chargeAction = chargeAction;
        }

        @Override
        public final boolean onAuthRetry(ChargeAuth.AuthSource source) {
            final PointCharge charge = chargeRef.get();
            if (ActivityStateChecker.isUnavailable(charge)) {
                return false;
            }

            // An EXTERNAL auth source restarts its session before the retry; other sources retry
            // directly. Returns false only when the activity is unavailable.
            if (source == ChargeAuth.AuthSource.EXTERNAL) {
                SessionHelper.restart(charge);
            }
            chargeAction.retry(charge);
            return true;
        }

        @Override
        public final void onServerError(ChargeAuth.AuthSource source, String code, String message) {
            final PointCharge charge = chargeRef.get();
            if (ActivityStateChecker.isUnavailable(charge)) {
                return;
            }

            // An EXTERNAL session is released on error; the loading view is closed and the common
            // error screen shows the server message and code.
            if (source == ChargeAuth.AuthSource.EXTERNAL) {
                SessionHelper.release(charge);
            }

            LoadingHelper.dismiss(charge);
            CommonError.start(charge, new StringPair(message, code));
        }

        @Override
        public final void onCardGiftLimitError() {
            final PointCharge charge = chargeRef.get();
            if (ActivityStateChecker.isUnavailable(charge)) {
                return;
            }
            // This path closes both the progress and loading views and releases the session for
            // every source, then opens the gift-limit error screen.
            ProgressHelper.dismiss(charge);

            SessionHelper.release(charge);
            LoadingHelper.dismiss(charge);
            Intent intent = new Intent(charge, PointChargeCardGiftError.class);
            charge.startActivity(intent);
        }

        @Override
        public final void onChargeComplete(ChargeAuth.AuthSource source, int chargePoint) {
            final PointCharge charge = chargeRef.get();
            if (ActivityStateChecker.isUnavailable(charge)) {
                return;
            }

            if (source == ChargeAuth.AuthSource.EXTERNAL) {
                SessionHelper.release(charge);
            }

            // True lets the current auth type be stored without the first-time restrictions, so a
            // successful charge always records the method used.
            charge.saveAuthType(true);
            LoadingHelper.dismiss(charge);
            // The application context is kept because navigateToTopPage starts closing the
            // activity, and the toast below must outlive it.
            final Context applicationContext = charge.getApplicationContext();
            ReviewPrompt.recordCharge(charge);

            {
                // アナリティクスへの情報の送信
                HashMap<String, String> map = new HashMap<>();
                // The amount is sent as a decimal string, and every auth type other than device is
                // reported as input_pw, including none.
                map.put("amount", Integer.toString(chargePoint));
                HashMap<String, String> actionMap = new HashMap<>();
                actionMap.put("authentication_method",
                        charge.model.authType == ChargeAuthTypeSelectActivity.AuthType.AUTH_TYPE_DEVICE
                                ? "device_auth" : "input_pw");
                AnalyticsTracker.trackState(map, "[Android_app]pointcharge:comp", actionMap);
            }
            {
                // Navigation runs before the toast, so the toast appears over the top page.
                charge.navigateToTopPage();

                // ポイントチャージ完了のトーストを表示します。
                Toast.makeText(applicationContext,
                        applicationContext.getString(R.string.pcrg_finish_charge_toast,
                                NumberFormatter.formatNumber(chargePoint)),
                        Toast.LENGTH_LONG)
                        .show();
            }

            // 成功時、チャージ完了イベントを送信する。
            final String edyNo = charge.model.params.cardInfo.edyNo;
            // For cardless charges the completion event is logged at once; for a card, the card
            // type is fetched first and logged by CardInfoCallback.
            if (ActivityStateChecker.isBlank(edyNo)) {
                EventTracker.instance.logEvent(new CustomEvent("complete-pointcharge")
                        .addAttribute("screenname", "complete-pointcharge"));

            } else {
                final String areaCode = charge.model.params.cardInfo.areaCode;
                DeviceCardInfoRequester.execute(charge, new CardInfoCallback(edyNo), edyNo, areaCode, null);
            }
        }

        /**
         * カードの詳細情報を取得するAPIコールのリスナ
         * イベント送信用のデータを取得するためのもの
         */
        public final class CardInfoCallback implements ApiAsyncTask.ApiAsyncTaskCallbacks {
            /**
             * The card number to look for in the device card list returned by the request.
             */
            public final String edyNo;

            public CardInfoCallback(String edyNo) {
                this.edyNo = edyNo;
            }

            @Override
            public final void onSuccess(ApiResponse response,
                          Context context,
                          ApiRequest request) {

                // The casts assume the request and response came from DeviceCardInfoRequester as
                // started in onChargeComplete.
                CardGetDeviceCardInfoResultBean resultBean = (CardGetDeviceCardInfoResultBean) response;
                CardGetDeviceCardInfoRequestBean requestBean = (CardGetDeviceCardInfoRequestBean)
                        request;

                List<CardGetDeviceCardInfoResultBean.NfcCardInfo> infoList =
                        resultBean.getNfcCardInfoList();
                // A null list logs nothing; otherwise one event is logged for each entry whose
                // number matches, so no match means no event.
                if (infoList != null) {
                    Iterator<CardGetDeviceCardInfoResultBean.NfcCardInfo> it = infoList.iterator();
                    while (it.hasNext()) {
                        CardGetDeviceCardInfoResultBean.NfcCardInfo nfcCardInfo = it.next();
                        if (nfcCardInfo.getEdyNo().equals(edyNo)) {
                            // カード種別を送信
                            CardGetDeviceCardInfoResultBean.EdyNoType edyNoType = nfcCardInfo
                                    .getEdyNoType();
                            // The card type is sent as the enum's ordinal, e.g. "0" for the first
                            // constant, and the literal "dummyValue" when the type is absent.
                            String val = edyNoType != null ?
                                    String.valueOf(edyNoType.ordinal()) : "dummyValue";
                            EventTracker.instance.logEvent(new CustomEvent("complete-pointcharge")
                                    .addAttribute("cardtype", val));
                        }
                    }
                }
            }

            @Override
            public final void onFailure(ApiResponse response,
                          Context context,
                          ApiRequest request) {

                CardGetDeviceCardInfoResultBean resultBean = (CardGetDeviceCardInfoResultBean) response;
                CardGetDeviceCardInfoRequestBean requestBean = (CardGetDeviceCardInfoRequestBean)
                        request;

                // On failure the completion event is still logged, with "dummyValue" as the card
                // type.
                EventTracker.instance.logEvent(new CustomEvent("complete-pointcharge")
                        .addAttribute("cardtype", "dummyValue"));
            }

            @Override
            public final void onStart(Context context,
                          ApiRequest request,
                          ApiAsyncTask call) {
                // Nothing is done when the request starts.
                CardGetDeviceCardInfoRequestBean requestBean = (CardGetDeviceCardInfoRequestBean) request;
                // 以後なにもしない
            }
        }
    }

    /**
     * 入力値の検証結果に応じてボタンの状態を更新する
     */
    public static final class ButtonStateUpdater implements ValidationStateListener {

        /**
         * Weak references keep this listener, held by the ValidationGroup, from keeping the views
         * and the checker alive.
         */
        public final WeakReference<Button> confirmButtonRef;
        public final WeakReference<Button> authButtonRef;
        public final WeakReference<InputValidatorListener> checkRef;

        /**
         * The checker is stored through its InputValidatorListener interface.
         */
        public ButtonStateUpdater(Button confirmButton, Button authButton,
                           ChargeEnableChecker enableChecker) {
            this.confirmButtonRef = new WeakReference<>(confirmButton);
            this.authButtonRef = new WeakReference<>(authButton);
            this.checkRef = new WeakReference<>(enableChecker);
        }

        /**
         * The confirm button is enabled only when the input is valid and the checker's
         * check(false) passes. The auth-setting button stays enabled and only changes background:
         * white when the check passes, vermilion when the input is valid but the check fails,
         * unchanged otherwise. Example: a valid amount with the check failing gives a vermilion
         * auth button and a disabled confirm button.
         */
        public final void updateButtons(boolean enableConfirmButton) {
            // ボタン状態更新
            boolean enableAuthButton;

            final InputValidatorListener checker = checkRef.get();
            final View button = (Button) authButtonRef.get();
            // If either reference has been cleared, the check counts as failed, so the confirm
            // button ends up disabled.
            if (checker == null || button == null) {
                enableAuthButton = false;
            } else if (enableAuthButton = checker.check(false)) {
                button.setBackgroundResource(R.drawable.button_white_s);
            } else if (enableConfirmButton) {
                button.setBackgroundResource(R.drawable.button_vermilion_s);
            }

            // Both conditions are needed: valid input alone does not enable the charge.
            enableConfirmButton = enableConfirmButton && enableAuthButton;
            final View confirmButton = (Button) confirmButtonRef.get();
            if (confirmButton != null) {
                confirmButton.setEnabled(enableConfirmButton);
            }
        }

        @Override
        public final void onValid() {
            // Called by the group when every validator passes.
            updateButtons(true);
        }

        @Override
        public final void onInvalid() {
            updateButtons(false);
        }
    }

    /**
     * チャージ金額の範囲チェック
     */
    public static final class AmountValidator implements ValidationRule {

        /**
         * Holds the result of the latest validate call only; getError() reports it, so it
         * must be read after validating.
         */
        public ValidationError errorType = ValidationError.NO_ERROR;
        /**
         * Both bounds are inclusive and fixed when refreshView builds the validator; a later
         * refresh creates a new one.
         */
        public final long minAmount;
        public final long maxAmount;

        /**
         * Parameters come maximum first while the fields are assigned minimum first, so callers
         * must pass (max, min).
         */
        public AmountValidator(long maxAmount, long minAmount) {
            this.minAmount = minAmount;
            this.maxAmount = maxAmount;
        }

        @Override
        public final boolean validate(String input) {

            boolean isValid;

            // 金額チェック(入力文字列は半角数字を事前にﾊﾞﾘﾃﾞｰｼｮﾝをしているのでここでのﾊﾞﾘﾃｰｼｮﾝはしない)
            final long inputAmount = Long.parseLong(input) ;
            // Example with max 10000 and min 100: "20000" gives MAX_CHARGE, "50" gives MIN_CHARGE,
            // "100" and "10000" pass. The max check runs first, so if min exceeds max, a value
            // above max reports MAX_CHARGE.
            if (inputAmount > maxAmount) {
                // 最大入力値より大きい
                isValid = false;
                errorType = ValidationError.MAX_CHARGE;
            } else if (inputAmount < minAmount) {
                // 最小入力値より小さい
                isValid = false;
                errorType = ValidationError.MIN_CHARGE;
            } else {
                isValid = true;
                errorType = ValidationError.NO_ERROR;
            }
            return isValid;
        }

        @Override
        public final ValidationError getError() {
            return errorType;
        }
    }

    /**
     * デバイスロック未設定ダイアログのキャンセルボタンリスナ（パスワード認証に切り替える）
     */
    public static final class PasswordDialogListener implements DialogListener {

        @Override
        public final void onDialogButtonClicked(FragmentActivity fragment, DialogInterface dialog) {
            // The cancel choice is logged under the same state name as the warning, with its own
            // action label.
            AnalyticsTracker.trackAction("[Android_app]pointcharge:status:nonsetting", "pointcharge_er_notsetting");
            PointCharge charge = (PointCharge) fragment;
            // The activity cast holds because checkDeviceLockAndWarn shows this dialog from
            // PointCharge.
            charge.model.authType = ChargeAuthTypeSelectActivity.AuthType.AUTH_TYPE_PASSWORD;
            // With false, the password choice is stored now only if a "device" or "password"
            // preference already exists; otherwise it is stored after a successful charge.
            charge.saveAuthType(false);
            charge.refreshView();
        }
    }

    /**
     * デバイスロック未設定ダイアログの設定ボタンリスナ（端末の設定画面へ遷移する）
     */
    public static final class DeviceSettingDialogListener implements DialogListener {

        @Override
        public final void onDialogButtonClicked(FragmentActivity fragment, DialogInterface dialog) {
            // The choice to open settings is logged before leaving the app.
            AnalyticsTracker.trackAction("[Android_app]pointcharge:status:nonsetting", "pointcharge_er_setting");
            Intent settingIntent = new Intent();
            // This action string opens the system screen for setting a new screen lock; the result
            // is picked up by refreshView when onResume runs on return.
            settingIntent.setAction("android.app.action.SET_NEW_PASSWORD");
            fragment.startActivity(settingIntent);
        }
    }
}
