/*
 * Builds an input form from the fields a point issuer requests, validates each field as the user
 * types, and toggles the next button with the group's validity. On first creation one PointEntry
 * is made per FormField of the intent's next-view bean. On recreation the whole PointViewHolder
 * comes back from the bundle. inputViews ties each entry to its EditText. onSaveInstanceState
 * copies typed text into the entries' descriptions before saving, and onRestoreInstanceState
 * writes those descriptions back into the rebuilt fields. The next button gets a
 * PointInputClickListener holding the activity, model, issuer info, bean and entries.
 */
package jp.belvevio.edyapp.android.view.point;

import app.analytics.params.Analytics;

import base.BaseActivity;

import aspect.ActivityAspect;

import app.form.model.FormField;

import indicator.ErrorIndicator;

import app.pointselect.auth.PointInputClickListener;

import point.model.PointEntry;
import point.model.PointViewHolder;

import payment.model.PointInfo;

import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;

import app.charge.AppUtils;

import app.input.validation.EditTextValidator;
import app.input.validation.InputMethod;
import app.input.validation.ValidateType;
import app.input.validation.ValidationCallback;
import app.input.validation.ValidationConfig;
import app.input.validation.ValidationError;
import app.input.validation.ValidationGroup;
import app.input.validation.ValidationStateListener;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.PointGetNextViewResultBean;
import jp.belvevio.edyapp.android.common.view.ValidationErrorView;

public class PointInput extends BaseActivity {
    public static final Invocation.InvocationTarget onCreateJoinPoint;
    private static final String SAVED_KEY_MODEL = "SAVED_KEY_MODEL";

    static {
        SignatureFactory factory = new SignatureFactory(PointInput.class,
                "PointInput.java");
        onCreateJoinPoint = factory
                .createMethodExecution(
                        factory.parseMethod("4",
                                "onCreate",
                                "jp.belvevio.edyapp.android.view.point.PointInput",
                                "android.os.Bundle",
                                "savedInstanceState",
                                "void")
                );
    }

    // ポイント情報取得APIレスポンス
    public PointViewHolder model;

    /** 入力内容保持用 */
    public final ConcurrentHashMap<PointEntry, EditText> inputViews = new ConcurrentHashMap<>();

    /**
     * バリデーションエラー時に、ボタンを無効化するリスナ
     */
    public static final class ButtonEnabler implements ValidationStateListener {
        /**
         * A weak reference, so a listener kept by the validation group does not keep the button
         * alive after the screen is gone.
         */
        public final WeakReference<Button> buttonRef;

        public ButtonEnabler(final Button button) {
            buttonRef = new WeakReference<>(button);
        }

        @Override
        public final void onInvalid() {
            final Button button = buttonRef.get();
            if (null != button) {
                // Disables the button when validation fails; onValid turns it back on.
                button.setEnabled(NEXT_BUTTON_DISABLED);
            }
        }

        @Override
        public final void onValid() {
            final Button button = buttonRef.get();
            if (null != button) {
                button.setEnabled(NEXT_BUTTON_ENABLED);
            }
        }
    }

    /**
     * バリデーション時に、リソースを指定メッセージに置き換えるリスナ
     */
    public static final class ValidationErrorHandler implements ValidationCallback {
        /** EditTextの親にあたるView */
        public final WeakReference<View> viewRef;

        public ValidationErrorHandler(final View view) {
            this.viewRef = new WeakReference<>(view);
        }

        @Override
        public final void onValidated(
            boolean result,
            ValidationError error,
            ValidationConfig validateConfig,
            String input) {
            final View view = viewRef.get();
            if (null == view) {
                // The row has been collected, so there is nothing left to update.
                return;
            }

            final EditText number = (EditText) view.findViewById(R.id.edit_text_point_input);
            // The field's error state follows the result before the message is chosen, so a valid
            // input also clears the error state.
            ErrorIndicator.setErrorState(number, result);
            final ValidationErrorView errorView = (ValidationErrorView) view
                .findViewById(R.id.error_view_point_input);

            String errorText;

            if (result) {
                // errorTextの表示をクリア
                errorText = null;
            } else {
                final Context context = view.getContext();

                // エラーの種類に合わせたメッセージを作成し、errorTextへ代入
                switch (error) {
                /** 必須入力チェックエラー */
                case REQUIRED:
                    errorText = context.getString(R.string.input_error_message_required);
                    break;
                /** 文字列長チェックエラー */
                case LENGTH_UNMATCH:
                    // Equal bounds give the fixed-length message with one argument (min 8 and max
                    // 8 show 8). Otherwise both bounds are passed (4 and 16 give a range message).
                    final int minLen = validateConfig.getMinLength();
                    final int maxLen = validateConfig.getMaxLength();
                    if (minLen == maxLen) {
                        errorText = context.getString(R.string.input_error_message_length_fixed, minLen);
                    } else {
                        errorText = context.getString(R.string.input_error_message_length, minLen, maxLen);
                    }
                    break;
                /** 入力形式チェックエラー */
                case VALIDATE_TYPE_ERROR:
                    // %s を validatetypeに差し替えてエラーテキストをメッセージに代入
                    final ValidateType validateType = validateConfig.getValidateType();
                    // The validate type's own string is resolved first and then inserted into the
                    // generic type-error message.
                    String validatetype = context.getString(validateType.getValidateTypeStringId());
                    errorText = context.getString(R.string.input_error_message_validate_type, validatetype);
                    break;
                default:
                    // Any other error kind gets an empty message, unlike the null used when the
                    // input is valid.
                    errorText = "";
                    break;
                }
            }
            errorView.setErrorMessage(errorText);
        }
    }

    /**
     * 次へボタンを無効にする値
     */
    private static final boolean NEXT_BUTTON_DISABLED = false;

    /**
     * 次へボタンを有効にする値
     */
    private static final boolean NEXT_BUTTON_ENABLED = true;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        ActivityAspect.recordJoinPoint(
                SignatureFactory.makeJoinPointWithArg(onCreateJoinPoint, this, this, savedInstanceState));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_point_input);

        // The page tag is sent only on first creation, not again when the activity is recreated.
        if (null == savedInstanceState) {
            // 画面遷移タグを送信
            Analytics.sendPageTag(null, "[Android_app]pointset:input:info", null);
            // 初回生成の場合： 受け取ったIntentから復元
            model = new PointViewHolder();
            final PointViewHolder.PointViewInfo header = (PointViewHolder.PointViewInfo) getIntent()
                .getSerializableExtra("TRANSITION_PARAMETER");
            model.header = header;
            // Makes one entry per input field, in the same order; each starts with no description
            // until the user types.
            final PointGetNextViewResultBean nextView = header.nextView;
            final ArrayList<FormField> inputField = nextView.getInputField();
            final ArrayList<PointEntry> entries = new ArrayList<PointEntry>();
            for (final FormField formField : inputField) {
                final PointEntry entry = new PointEntry();
                entry.time = formField;
                entries.add(entry);
            }
            model.entries = entries;
        } else {
            // 復元の場合： 前回終了時に画面保持されたIntent値を復元
            model = (PointViewHolder) savedInstanceState.getSerializable(SAVED_KEY_MODEL);
        }

        // パラメータからレスポンスDTOを取得
        final PointViewHolder.PointViewInfo header = model.header;
        // From here on everything is read from the model, so the first-creation and restored paths
        // render the same way.
        final PointGetNextViewResultBean nextView = header.nextView;
        final PointInfo pointInfo = nextView.getPointIssuerInfo();
        final ArrayList<PointEntry> entries = model.entries;

        // タイトル・リードテキストを表示
        final TextView titleText = (TextView) findViewById(R.id.text_title_point_title);
        // %s をポイント発行元の名称に差し替え
        titleText.setText(getString(R.string.title_point_title_format, pointInfo.getName()));

        final PointGetNextViewResultBean.Message message = nextView.getMessage();
        // Each message part is set and made visible only when it is non-empty; otherwise its view
        // keeps its layout default.
        if (message != null) {
            final String inputMessage1 = message.getInputMessage1();
            if (!AppUtils.isEmpty(inputMessage1)) {
                final TextView message1 = (TextView) findViewById(R.id.text_title_point_auth_info);
                message1.setText(inputMessage1);
                message1.setVisibility(View.VISIBLE);
            }
            final String screenMessage = message.getScreenMessage();
            if (!AppUtils.isEmpty(screenMessage)) {
                final TextView message2 = (TextView) findViewById(R.id.text_title_point_description);
                if (!AppUtils.isEmpty(screenMessage)) {
                    message2.setText(Html.fromHtml(screenMessage));
                } else {
                    message2.setText("");
                }
                message2.setVisibility(View.VISIBLE);
            }
            final String inputMessage2 = message.getInputMessage2();
            if (!AppUtils.isEmpty(inputMessage2)) {
                final TextView message3 = (TextView) findViewById(R.id.text_title_point_auth_attention);
                message3.setText(inputMessage2);
                message3.setVisibility(View.VISIBLE);
            }
        }

        final Button nextButton = (Button) findViewById(R.id.btn_point_input_next);
        // Attached before the empty check below, so the button works even with no fields. It
        // receives the same entries list that the rows are bound to.
        nextButton.setOnClickListener(new PointInputClickListener(this, model, pointInfo, nextView, entries));

        // ポイント情報を更新
        if (entries.isEmpty()) {
            // With no entries, no rows or validation group are built, so validation never disables
            // the button.
            return;
        }
        final LayoutInflater inflater = getLayoutInflater();
        final LinearLayout infoLayout = (LinearLayout) findViewById(R.id.linear_layout_point_input);
        // 入力項目のValidationGroup
        final ValidationGroup validations = new ValidationGroup();
        // バリデータの状態を通知するリスナ
        validations.addListener(new ButtonEnabler(nextButton));
        // Only the first row shows the explanation title; the flag is cleared after that row.
        boolean first = true;
        for (final PointEntry entry : entries) {
            final FormField label = entry.time;
            final View viewToAdd = inflater.inflate(R.layout.view_point_input, infoLayout, false);

            // 項目名
            final TextView labelView = (TextView) viewToAdd.findViewById(R.id.text_point_input_label);
            labelView.setText(label.getTitle());

            // 入力値テキストボックス
            final EditText textView = (EditText) viewToAdd.findViewById(R.id.edit_text_point_input);
            // Caps typing at the field's maximum length, separately from the validator's length
            // check.
            textView.setFilters(new InputFilter[] { new InputFilter.LengthFilter(label.getMaxLength()), });
            inputViews.put(entry, textView);
            // 入力文字の種類
            final ValidateType validateType = label.getValidateType();

            InputMethod inputMethod;
            // Full katakana maps to FULL_KANA, half-width number to NUMBER, and every other type
            // to ALPHABET. The field's crypted flag is passed along with the choice.
            switch (validateType) {
            case FULL_KATAKANA:
                inputMethod = InputMethod.FULL_KANA;
                break;
            case HALF_NUMBER:
                inputMethod = InputMethod.NUMBER;
                break;
            default:
                inputMethod = InputMethod.ALPHABET;
            }
            inputMethod.setInputMethodTypeToEditText(textView, label.isCrypted());

            final ValidationCallback[] callbacks = { new ValidationErrorHandler(viewToAdd), };

            // As a text watcher, the validator re-checks the field on every edit and reports to
            // the group, and through the group to ButtonEnabler, and to the row's error handler.
            final EditTextValidator editTextValidator = new EditTextValidator(textView, label, validations, callbacks);

            // テキスト変更リスナ -> バリデータ状態の通知リスナの連結
            textView.addTextChangedListener(editTextValidator);
            // バリデータへのコラボレータの登録
            validations.addValidator(editTextValidator, false);

            // 説明文
            final String description = label.getMessage();
            if (!AppUtils.isEmpty(description)) {
                final TextView messageView = (TextView) viewToAdd.findViewById(R.id.text_view_point_input_message);
                messageView.setText(description);
                messageView.setVisibility(View.VISIBLE);
            }

            // プレースホルダ
            textView.setHint(label.getPlaceHolder());

            // 最初のTitleView表示
            if (first) {
                viewToAdd.findViewById(R.id.text_title_point_explanation).setVisibility(View.VISIBLE);
                first = false;
            }

            infoLayout.addView(viewToAdd);
        }
    }

    /** 入力内容をViewからモデルへ移す */
    public final void copyInputsToModel() {
        // Each write goes to its own entry, so the map's unspecified iteration order does not
        // matter.
        for (final Map.Entry<PointEntry, EditText> input : inputViews.entrySet()) {
            input.getKey().description = input.getValue().getText().toString();
        }
    }

    /** 入力内容をモデルからViewへ移す */
    @Override
    public final void onRestoreInstanceState(final Bundle savedInstanceState) {
        // Runs after onCreate has rebuilt the rows from the restored model. Setting each field
        // from its entry's description puts back the text that was saved into the model.
        super.onRestoreInstanceState(savedInstanceState);

        /* 復帰時の入力内容復元 */
        for (final Map.Entry<PointEntry, EditText> input : inputViews.entrySet()) {
            String s = input.getKey().description;
            input.getValue().setText(s);
        }
    }

    /** アクティビティ終了時に状態を保存(入力値など) */
    @Override
    public final void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        // Copied before saving, so the saved model holds what is currently typed rather than the
        // text from the last restore.
        copyInputsToModel();

        outState.putSerializable(SAVED_KEY_MODEL, model);
    }
}
