/*
 * Runs the feedback form: three spinners and a free-text message, hidden until the agreement
 * checkbox is checked, followed by a confirmation dialog and an asynchronous send. onCreate builds
 * a ParameterStore whose counts map the first spinner's position to the array loaded into the
 * third spinner, joins four validators into one ValidationGroup that drives the send button, and
 * posts the spinner listener setup. Callbacks reach the activity through WeakReferences and mostly
 * stop once it is gone or finishing. SubmitCallback closes the progress dialog and shows an error
 * dialog or opens UserFeedbackComplete.
 */
package jp.belvevio.edyapp.android.view.feedback;

import app.charge.AppUtils;
import app.charge.AppVersions;
import app.charge.ErrorDialogs;
import app.charge.ErrorHandler;
import app.charge.UrlLauncher;
import app.charge.ViewHelpers;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.dialog.ProgressDialogFragment;
import app.dialog.StandardAlertDialogFragment;

import app.dialog2.SerializableDialogButtonClickListener;

import app.edy.api.EdyRequestHandler;
import app.edy.api.StatusResponse;

import app.edy.feedback.FeedbackRequest;

import app.input.validation.EditTextValidator;
import app.input.validation.ValidationCallback;
import app.input.validation.ValidationConfig;
import app.input.validation.ValidationError;
import app.input.validation.ValidationGroup;
import app.input.validation.ValidationStateListener;

import app.settings.store.ParameterStore;

import app.ui.SpinnerListenerBinder;
import app.ui.SpinnerSelectionBinder;

import backpress.BackPressAspect;

import base.BaseActivity;

import util.ClickGuard;

import aspect.ClickAspect;

import app.crash.ErrorReporter;

import params.ConfirmDialogParams;
import params.DialogParams;

import edy.net.request.ApiAsyncTask;

import indicator.ErrorIndicator;

import java.lang.ref.WeakReference;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.util.EnvironmentUtil;
import jp.belvevio.edyapp.android.crashlytics.exception.UnexpectedCaseException;

import lifecycle.CreateAspect;

import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;

import spinnerinput.SpinnerValidator;

public class UserFeedbackInput extends BaseActivity {
    public static final Invocation.InvocationTarget ON_CREATE_SITE;
    public static final Invocation.InvocationTarget ON_BACK_PRESSED_SITE;

    /**
     * 画面のパラメータモデル。
     */
    public ParameterStore feedbackModel;

    static {
        // The two descriptors are created once and passed to the create and back-press hooks on
        // each call.
        SignatureFactory factory = new SignatureFactory(UserFeedbackInput.class, "UserFeedbackInput.java");
        ON_CREATE_SITE = factory.createSite(factory.createMethodSignature("4", "onCreate",
                "jp.belvevio.edyapp.android.view.feedback.UserFeedbackInput", "android.os.Bundle",
                "savedInstanceState", "void"));
        ON_BACK_PRESSED_SITE = factory.createSite(factory.createMethodSignature("1", "onBackPressed",
                "jp.belvevio.edyapp.android.view.feedback.UserFeedbackInput", "", "", "void"));
    }

    /**
     * スピナーに設定する配列を用意し、スピナーに登録する。
     *
     * @param spinner
     *            設定するスピナー
     * @param resId
     *            スピナーに表示内容を設定するためのリソースID
     */
    public final void populateSpinner(Spinner spinner, int resId) {

        // 配列からアダプターを作る
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                this, resId, android.R.layout.simple_spinner_item);

        // アダプターに選択肢が表示されるレイアウトを指定
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // アダプターをスピナーに接続
        spinner.setAdapter(adapter);
    }

    /**
     * 初期化処理を行う
     *
     * @param savedInstanceState
     *            再生成する時に使用
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The create hook runs before super.onCreate and before any view or model setup below.
        CreateAspect.beforeCreate(
                SignatureFactory.invocationWithArg(ON_CREATE_SITE, this, this, savedInstanceState));

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_feedback_input);

        // A null Bundle means a first start: the model gets its current entry from the intent
        // extra TRANSITION_PARAMETER. Otherwise the whole model is read back under
        // SAVED_KEY_MODEL, the key onSaveInstanceState writes, so counts and current survive
        // recreation.
        if (savedInstanceState == null) {
            // 最初にこの画面に遷移してきた時
            feedbackModel = new ParameterStore();
            ParameterStore.NamedEntry transitionParameter = (ParameterStore.NamedEntry) getIntent()
                    .getSerializableExtra("TRANSITION_PARAMETER");
            // The label of this entry is later sent as the first field of the FeedbackRequest.
            feedbackModel.current = transitionParameter;

        } else {
            // 再生成された時
            feedbackModel = (ParameterStore) savedInstanceState
                    .getSerializable("SAVED_KEY_MODEL");
        }

        // プライバシーポリシーのテキストリンク設定
        TextView link = (TextView) findViewById(R.id.privacy_site_textview);
        link.setMovementMethod(new ViewHelpers.ActivityLinkTarget(this, null));
        // The privacy string is parsed as HTML in legacy mode, so link markup in the resource
        // becomes tappable text handled by the movement method set above.
        link.setText(Html.fromHtml(getString(R.string.common_privacy_link),
                Html.FROM_HTML_MODE_LEGACY));

        // スピナー生成と配列設定
        Spinner spinner1 = (Spinner) findViewById(R.id.spinner01);

        // counts is keyed by the first spinner's item position and holds the array resource for
        // the third spinner. Key 0 is set for every device type; NFC_ONLY and OSAIFU_ONLY add key
        // 1, and OSAIFU_NFC adds keys 1 and 2.
        feedbackModel.counts.put(0, R.array.feedback_spinner1_list);
        // The FeliCa support type picks both the item list of the first spinner and which
        // third-spinner lists the positions map to; for example, OSAIFU_ONLY maps position 1 to
        // feedback_spinner3_2_list.
        switch (EnvironmentUtil.getFelicaSupportType(this)) {
        case NFC_ONLY:
            populateSpinner(spinner1, R.array.feedback_spinner2_felica_list);
            feedbackModel.counts.put(1, R.array.feedback_spinner3_1_list);
            break;
        case OSAIFU_ONLY:
            populateSpinner(spinner1, R.array.feedback_spinner2_osaifu_list);
            feedbackModel.counts.put(1, R.array.feedback_spinner3_2_list);
            break;
        case OSAIFU_NFC:
            populateSpinner(spinner1, R.array.feedback_spinner2_common_list);
            feedbackModel.counts.put(1, R.array.feedback_spinner3_2_list);
            feedbackModel.counts.put(2, R.array.feedback_spinner3_1_list);
        default:
            new UnexpectedCaseException("Unknown device type");
            break;

        }

        // チェックボックス
        CheckBox checkBox = (CheckBox) findViewById(R.id.checkBox);
        // The listener shows or hides the form whenever the agreement checkbox changes; the form
        // starts hidden at the end of onCreate.
        checkBox.setOnCheckedChangeListener(new CheckedChangeListener());

        // スピナー・テキストボックス・ボタンを取得
        Spinner spinner01 = (Spinner) findViewById(R.id.spinner01);
        Spinner spinner02 = (Spinner) findViewById(R.id.spinner02);
        Spinner spinner03 = (Spinner) findViewById(R.id.spinner03);
        EditText feedback = (EditText) findViewById(R.id.feedback_text);
        Button sendBtn = (Button) findViewById(R.id.next_btn);
        // The same required-selection text is given to all three SpinnerValidator instances.
        String errTexts = getString(R.string.feedback_required_select);

        // 送信ボタンの有効・無効制御
        ValidationGroup group = new ValidationGroup();
        // ButtonStateCallback receives the group's valid and invalid notifications and keeps the
        // message box so it can recheck for blank text.
        group.addListener(new ButtonStateCallback(sendBtn, feedback));

        // プルダウン1用バリデータ
        ValidationConfig config1 = new ValidationConfig();
        config1.setNullable(true);
        // Each spinner validator has its own config and one callback that draws that spinner's
        // error group and background.
        ValidationCallback[] callbacks1 = { new FirstSpinnerValidator(this) };
        SpinnerValidator listener1 = new SpinnerValidator(
                spinner01, config1, group, errTexts, callbacks1);

        // プルダウン2用バリデータ
        ValidationConfig config2 = new ValidationConfig();
        config2.setNullable(true);
        ValidationCallback[] callbacks2 = { new SecondSpinnerValidator(this) };
        SpinnerValidator listener2 = new SpinnerValidator(
                spinner02, config2, group, errTexts, callbacks2);

        // プルダウン3用バリデータ
        ValidationConfig config3 = new ValidationConfig();
        config3.setNullable(true);
        ValidationCallback[] callbacks3 = { new ThirdSpinnerValidator(this) };
        SpinnerValidator listener3 = new SpinnerValidator(
                spinner03, config3, group, errTexts, callbacks3);

        // 意見・要望用バリデータ
        ValidationConfig config4 = new ValidationConfig();
        // The message must be non-null with at least one character; Integer.MAX_VALUE as the
        // maximum leaves the length bounded only by the int range.
        config4.setNullable(false);
        config4.setMinLength(1);
        config4.setMaxLength(Integer.MAX_VALUE);
        ValidationCallback[] callbacks4 = { new MessageTextValidator(this) };
        EditTextValidator validator = new EditTextValidator(feedback, config4,
                group, callbacks4);

        // All four validators join the group whose listener is ButtonStateCallback, so the send
        // button follows their combined results.
        group.addValidator(listener1, false);
        group.addValidator(listener2, false);
        group.addValidator(listener3, false);
        group.addValidator(validator, false);

        // Listeners are attached through posted Runnables, so attachment happens later on the UI
        // thread, not while onCreate runs. The first spinner receives a SpinnerSelectionListener
        // wrapping all three validators rather than listener1 itself.
        spinner01.post(new InitSpinnerListenerTask(this, spinner01, listener1,
                listener2, listener3));
        // The second and third spinners receive listener2 and listener3 through the posted binder
        // objects.
        spinner02.post(new SpinnerListenerBinder(spinner02, listener2));
        spinner03.post(new SpinnerSelectionBinder(spinner03, listener3));

        // 送信ボタンの非活性・活性制御用リスナー追加
        feedback.addTextChangedListener(validator);

        // 送信ボタンへのリスナー追加
        sendBtn.setOnClickListener(new OnClickNextListener(this));

        // 初期表示時は入力欄を非表示
        LinearLayout layout = (LinearLayout) findViewById(R.id.feedback_main);
        // The form stays hidden until CheckedChangeListener sees the checkbox checked.
        layout.setVisibility(View.GONE);

    }

    /**
     * アクティビティ終了状態を保存する。
     *
     * @param outState
     *            保存用の Bundle オブジェクト
     */
    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Storing the model lets onCreate take the restore branch after recreation; the stored
        // object must be Serializable for putSerializable to accept it.
        outState.putSerializable("SAVED_KEY_MODEL", feedbackModel);
    }

    /**
     * バックボタンを押す時の制御。
     */
    @Override
    public final void onBackPressed() {
        Invocation invocation = SignatureFactory.invocation(ON_BACK_PRESSED_SITE, this, this);
        BackPressAspect.getInstance();
        BackPressAspect.beforeBackPressed(invocation);

        // super.onBackPressed is not called, so this activity is not finished here; after the
        // hook, ErrorHandler shows the system error dialog.
        ErrorHandler.showSystemErrorDialog(this);

    }

    /**
     * Item-selected listener for the first spinner. On each selection it refills the third spinner
     * from counts, forwards the event to the first validator, and then re-attaches the second and
     * third validators through posted tasks. The activity is held by a WeakReference and the
     * validators are shared with the posted tasks.
     */
    public static final class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
        public final WeakReference<UserFeedbackInput> inputRef;
        public final SpinnerValidator firstSpinnerSelection;
        public final SpinnerValidator secondSpinnerSelection;
        public final SpinnerValidator thirdSpinnerSelection;

        public SpinnerSelectionListener(UserFeedbackInput input,
                SpinnerValidator listener1,
                SpinnerValidator listener2,
                SpinnerValidator listener3) {
            inputRef = new WeakReference<UserFeedbackInput>(input);
            firstSpinnerSelection = listener1;
            secondSpinnerSelection = listener2;
            thirdSpinnerSelection = listener3;
        }

        @Override
        public final void onItemSelected(AdapterView<?> spinner, View view,
                int position, long id) {

            Spinner spinner2 = (Spinner) inputRef.get().findViewById(
                    R.id.spinner02);
            Spinner spinner3 = (Spinner) inputRef.get().findViewById(
                    R.id.spinner03);

            // The second and third spinners lose their listeners before the third spinner gets a
            // new adapter, so neither validator is attached while its list changes; both return
            // only when the posted tasks run.
            spinner2.setOnItemSelectedListener(null);
            spinner3.setOnItemSelectedListener(null);

            UserFeedbackInput owner = inputRef.get();
            Spinner spinner1 = (Spinner) owner.findViewById(R.id.spinner01);
            // The key is the first spinner's selected position; for example, with NFC_ONLY,
            // position 1 loads feedback_spinner3_1_list into the third spinner and position 0
            // loads feedback_spinner1_list.
            owner.populateSpinner(
                    (Spinner) owner.findViewById(R.id.spinner03),
                    owner.feedbackModel.counts.get(spinner1
                            .getSelectedItemPosition()));

            // SpinnerValidator is itself an OnItemSelectedListener; because this listener replaces
            // it on the first spinner, the event is forwarded so the first validator still sees
            // every selection.
            firstSpinnerSelection.onItemSelected(spinner, view, position, id);

            Spinner spinner2Post = (Spinner) inputRef.get().findViewById(
                    R.id.spinner02);
            Spinner spinner3Post = (Spinner) inputRef.get().findViewById(
                    R.id.spinner03);

            // Posting makes re-attachment happen after this handler returns, not during it.
            spinner2Post.post(new SecondSpinnerListenerTask(this, spinner2Post));
            spinner3Post.post(new ThirdSpinnerListenerTask(this, spinner3Post));
        }

        @Override
        public final void onNothingSelected(AdapterView<?> parent) {
            // Only the first validator is told; the other spinners' validators are not involved
            // here.
            firstSpinnerSelection.onNothingSelected(parent);
        }
    }

    /**
     * Inner, non-static class so it can call the activity's findViewById and getResources; it
     * reads the state from the checkbox view instead of the isChecked argument.
     */
    public final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            CheckBox chkbox = (CheckBox) findViewById(R.id.checkBox);
            TextView note = (TextView) findViewById(R.id.feedback_const_text);
            LinearLayout layout = (LinearLayout) findViewById(R.id.feedback_main);

            // Checked shows the form and hides the note; unchecked reverses both and colours the
            // checkbox text with the error colour.
            if (chkbox.isChecked()) {
                // 同意するを選択した場合
                chkbox.setTextColor(getResources().getColor(
                        R.color.tf_text_default));
                note.setVisibility(View.GONE);
                layout.setVisibility(View.VISIBLE);

            } else {
                // 同意するのチェックが外された場合
                chkbox.setTextColor(getResources().getColor(
                        R.color.tf_text_error));
                note.setVisibility(View.VISIBLE);
                layout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Draws the first spinner's error state: invalid shows errors_spinner01 with
     * feedback_input_error_required1, valid hides it, and the background switches between the
     * spinner and edittext_error drawables. The second and third validators follow the same steps
     * with their own ids and messages.
     */
    public static final class FirstSpinnerValidator implements
            ValidationCallback {
        public final WeakReference<UserFeedbackInput> inputRef;

        public FirstSpinnerValidator(UserFeedbackInput input) {
            this.inputRef = new WeakReference<UserFeedbackInput>(input);
        }

        @Override
        public final void onValidated(boolean isValid, ValidationError error,
                ValidationConfig config, String text) {

            UserFeedbackInput owner = inputRef.get();
            // Returning early when the activity is collected or finishing keeps the callback from
            // touching views of a closing screen.
            if (owner == null || owner.isFinishing()) {
                return;
            }

            View errGroup = owner.findViewById(R.id.errors_spinner01);
            TextView errText = (TextView) errGroup
                    .findViewById(R.id.error_textview);
            Spinner spinner = (Spinner) owner.findViewById(R.id.spinner01);

            if (isValid == true) {
                errGroup.setVisibility(View.GONE);

            } else {
                errText.setText(owner.getString(R.string.feedback_input_error_required1));
                errGroup.setVisibility(View.VISIBLE);

            }

            spinner.setBackgroundResource((isValid) ? R.drawable.spinner
                    : R.drawable.edittext_error);

        }

    }

    /**
     * Same steps as the first validator, applied to spinner02, errors_spinner02 and
     * feedback_input_error_required2.
     */
    public static final class SecondSpinnerValidator implements
            ValidationCallback {
        public final WeakReference<UserFeedbackInput> inputRef;

        public SecondSpinnerValidator(UserFeedbackInput input) {
            this.inputRef = new WeakReference<UserFeedbackInput>(input);
        }

        @Override
        public final void onValidated(boolean isValid, ValidationError error,
                ValidationConfig config, String text) {

            UserFeedbackInput owner = inputRef.get();
            if (owner == null || owner.isFinishing()) {
                return;
            }

            View errGroup = owner.findViewById(R.id.errors_spinner02);
            TextView errText = (TextView) errGroup
                    .findViewById(R.id.error_textview);
            Spinner spinner = (Spinner) owner.findViewById(R.id.spinner02);

            if (isValid == true) {
                errGroup.setVisibility(View.GONE);

            } else {
                errText.setText(owner.getString(R.string.feedback_input_error_required2));
                errGroup.setVisibility(View.VISIBLE);

            }

            spinner.setBackgroundResource((isValid) ? R.drawable.spinner
                    : R.drawable.edittext_error);
        }

    }

    /**
     * Draws the third spinner's error state like the other two, and also opens a contact dialog
     * when the validated text changes to one of two specific items.
     */
    public static final class ThirdSpinnerValidator implements
            ValidationCallback {
        public final WeakReference<UserFeedbackInput> inputRef;
        /**
         * Text from the previous validation; it starts empty, so the first validation of a
         * matching item still opens the dialog.
         */
        public String oldText;

        public ThirdSpinnerValidator(UserFeedbackInput input) {
            this.inputRef = new WeakReference<UserFeedbackInput>(input);
            oldText = "";
        }

        @Override
        public final void onValidated(boolean isValid, ValidationError error,
                ValidationConfig config, String text) {

            UserFeedbackInput owner = inputRef.get();
            if (owner == null || owner.isFinishing()) {
                return;
            }

            View errGroup = owner.findViewById(R.id.errors_spinner03);
            TextView errText = (TextView) errGroup
                    .findViewById(R.id.error_textview);
            Spinner spinner = (Spinner) owner.findViewById(R.id.spinner03);

            if (isValid == true) {
                errGroup.setVisibility(View.GONE);

            } else {
                errText.setText(owner.getString(R.string.feedback_input_error_required3));
                errGroup.setVisibility(View.VISIBLE);

            }

            spinner.setBackgroundResource((isValid) ? R.drawable.spinner
                    : R.drawable.edittext_error);

            String mailAddress = null;

            // The dialog appears only when the text differs from the previous call; each of the
            // two matching items maps to its own mail address resource. Example: previous "X" and
            // current "X" skips both checks.
            if (!oldText.equals(text)) {
                if (AppUtils.equalsNullSafe(text,
                        owner.getString(R.string.feedback_spinner2_item1_2_2))) {
                    mailAddress = owner
                            .getString(R.string.feedback_contact_mail_address_for_osaifu);

                    showMailDialog(owner, text, mailAddress);

                } else if (AppUtils.equalsNullSafe(text,
                        owner.getString(R.string.feedback_spinner2_item1_1_2))) {
                    mailAddress = owner
                            .getString(R.string.feedback_contact_mail_address_for_felica);

                    showMailDialog(owner, text, mailAddress);
                }
            }
            // Updated even when no dialog is shown, so choosing a matching item, another item,
            // then the matching item again opens the dialog twice.
            oldText = text;
        }

        /**
         * The message is the selected item text followed by feedback_spinner3_error_message; OK
         * opens the address through ConfirmDialogListener, and no listener is set for the close
         * button.
         */
        public static void showMailDialog(UserFeedbackInput owner, String text,
                final String email) {
            // 問い合わせ先を案内するダイアログを表示
            DialogParams standardParams = new DialogParams();

            standardParams.message = text
                    + owner.getString(R.string.feedback_spinner3_error_message);
            standardParams.positiveLabel = owner.getString(R.string.common_ok);

            standardParams.positiveListener = new ConfirmDialogListener(
                    email);
            standardParams.negativeLabel = owner
                    .getString(R.string.common_close);

            StandardAlertDialogFragment.showDialog(owner, standardParams);
        }

        /**
         * Holds only the address string and no activity reference; it is the positive-button
         * listener set by showMailDialog.
         */
        public static final class ConfirmDialogListener implements
                SerializableDialogButtonClickListener

        {

            public final String address;

            public ConfirmDialogListener(String address) {

                this.address = address;
            }

            @Override
            public final void onButtonClick(FragmentActivity dialog,
                    DialogInterface dialogInterface, int which) {
                // The activity passed to the button callback is used to open the address, with
                // null as the third argument.
                UrlLauncher.openUrlWithDialog(dialog, address, null);

            }
        }
    }

    /**
     * Draws the message box error state: the error group text and visibility, and the EditText
     * background through ErrorIndicator.updateBackground.
     */
    public static final class MessageTextValidator implements ValidationCallback {
        public final WeakReference<UserFeedbackInput> inputRef;

        public MessageTextValidator(UserFeedbackInput input) {
            this.inputRef = new WeakReference<UserFeedbackInput>(input);
        }

        @Override
        public final void onValidated(boolean isValid, ValidationError error,
                ValidationConfig config, String text) {

            UserFeedbackInput owner = inputRef.get();
            if (owner == null || owner.isFinishing()) {
                return;
            }

            EditText edittext = (EditText) owner.findViewById(R.id.feedback_text);
            View errGroup = owner.findViewById(R.id.error_feedback);
            String errMsg = "";

            if (isValid) {
                // 入力チェックOKの場合
                errGroup.setVisibility(View.GONE);

            } else {
                // 入力チェックNGの場合
                TextView errTextView = (TextView) errGroup
                        .findViewById(R.id.error_textview);

                // Only REQUIRED sets a message; any other error code leaves errMsg empty, so the
                // group is shown with empty text.
                switch (error) {
                case REQUIRED:
                    errMsg = owner
                            .getString(R.string.feedback_input_error_required);
                    break;
                }

                errTextView.setText(errMsg);
                errGroup.setVisibility(View.VISIBLE);
            }

            // エディットボックスの背景を変更
            ErrorIndicator.updateBackground(edittext, isValid);
        }

    }

    /**
     * Turns the group's result into the send button's enabled state; both views are held weakly
     * and the button's absence ends either call.
     */
    public static final class ButtonStateCallback implements ValidationStateListener {
        public final WeakReference<Button> buttonRef;
        public final WeakReference<EditText> textRef;

        public ButtonStateCallback(Button button, EditText edit) {
            buttonRef = new WeakReference<Button>(button);
            textRef = new WeakReference<EditText>(edit);
        }

        @Override
        public final void onInvalid() {
            Button nextBtn = buttonRef.get();
            if (nextBtn == null) {
                return;
            }
            // Any invalid result disables the button, whatever the message text holds.
            nextBtn.setEnabled(false);
        }

        @Override
        public final void onValid() {
            Button nextBtn = buttonRef.get();
            EditText message = textRef.get();
            if (nextBtn == null) {
                return;
            }
            String text = message.getText().toString();
            // The button is enabled only from onValid, and only when the message holds non-blank
            // text. For example, "  " trims to length 0 and keeps the button disabled.
            if (text.trim().length() > 0) {
                nextBtn.setEnabled(true);
            } else {
                nextBtn.setEnabled(false);
            }
        }

    }

    /**
     * Click handler for the send button: under the shared click guard it opens the confirmation
     * dialog, and errors go to ErrorReporter.
     */
    public static final class OnClickNextListener implements View.OnClickListener {
        public static final Invocation.InvocationTarget ON_CLICK_SITE;
        public final WeakReference<UserFeedbackInput> inputRef;

        static {
            SignatureFactory factory = new SignatureFactory(OnClickNextListener.class, "UserFeedbackInput.java");
            ON_CLICK_SITE = factory.createSite(factory.createMethodSignature("1", "onClick",
                    "jp.belvevio.edyapp.android.view.feedback.UserFeedbackInput$OnClickNextListener",
                    "android.view.View", "v", "void"));
        }

        public OnClickNextListener(UserFeedbackInput input) {
            inputRef = new WeakReference<UserFeedbackInput>(input);
        }

        /**
         * 確認ダイアログを表示する。
         */
        public static final void showConfirmDialog(OnClickNextListener listner) {
            // The helper is static and reaches the activity only through the listener's weak
            // reference.
            UserFeedbackInput owner = listner.inputRef.get();

            if (owner == null || owner.isFinishing()) {
                return;
            }

            DialogParams confirmParams = new DialogParams();

            confirmParams.cancelable = false;
            confirmParams.message = owner
                    .getString(R.string.feedback_send_dialog_title);
            // The negative button carries the OK label and SubmitConfirmListener, which sends the
            // feedback; the positive button carries the Cancel label and CancelDialogListener,
            // which only dismisses.
            confirmParams.negativeLabel = owner
                    .getString(R.string.common_ok);
            confirmParams.positiveLabel = owner
                    .getString(R.string.common_cancel);
            confirmParams.positiveListener = new CancelDialogListener();
            confirmParams.negativeListener = new SubmitConfirmListener();

            confirmParams.cancelableOnTouchOutside = true;

            StandardAlertDialogFragment.showDialog(owner, confirmParams);

        }

        @Override
        public final void onClick(View v) {
            ClickAspect.beforeClick(SignatureFactory.invocationWithArg(ON_CLICK_SITE, this, this, v));
            try {
                // ClickGuard.lastClickTime is the same static field the completion screen's button
                // uses, so taps on both screens pass one guard.
                if (ViewHelpers.isClickAllowed(ClickGuard.lastClickTime)) {
                    ClickGuard.lastClickTime = System.currentTimeMillis();
                    // 確認ダイアログを表示する
                    showConfirmDialog(this);
                } else {
                    long currentTimeMillis = System.currentTimeMillis();
                    // 時刻が巻き戻った場合は基準時刻を補正
                    if (currentTimeMillis < ClickGuard.lastClickTime) {
                        // Example: stored 10,000 and now 9,000 gives 8,500, moving the reference
                        // time back to match the clock.
                        ClickGuard.lastClickTime = currentTimeMillis - 500L;
                    }
                }
            } catch (Throwable e) {
                // Any Throwable from showing the dialog is reported and not rethrown.
                ErrorReporter.getInstance().report(e);
            }
        }

    }

    public static final class CancelDialogListener implements
            SerializableDialogButtonClickListener {

        @Override
        public final void onButtonClick(FragmentActivity dialog,
                DialogInterface dialogInterface, int which) {
            // Closes the confirmation dialog and does nothing else.
            dialogInterface.dismiss();

        }

    }

    /**
     * Runs when the user confirms: shows a blocking progress dialog, builds the request from the
     * current screen state and starts the API task.
     */
    public static final class SubmitConfirmListener implements
            SerializableDialogButtonClickListener {

        @Override
        public final void onButtonClick(FragmentActivity dialog,
                DialogInterface dialogInterface, int which) {
            // The cast requires the dialog to be shown from UserFeedbackInput, as
            // showConfirmDialog does.
            UserFeedbackInput owner = (UserFeedbackInput) dialog;
            ConfirmDialogParams confirmParams = new ConfirmDialogParams();
            // The progress parameters are marked blocking; the confirmation dialog is dismissed
            // before the progress dialog is shown.
            ErrorHandler.setBlockingProgress(confirmParams, dialog);

            dialogInterface.dismiss();

            ProgressDialogFragment.show(dialog, confirmParams);

            Context context = dialog.getApplicationContext();
            String versionName = AppVersions.getAppVersionName(context);
            Spinner spinner1 = (Spinner) dialog.findViewById(R.id.spinner01);
            Spinner spinner2 = (Spinner) dialog.findViewById(R.id.spinner02);
            Spinner spinner3 = (Spinner) dialog.findViewById(R.id.spinner03);
            EditText editText = (EditText) dialog
                    .findViewById(R.id.feedback_text);

            // Field order: the model's current label, app version name, the three spinners'
            // selected items as text in spinner order, then the message text.
            FeedbackRequest request = new FeedbackRequest(context,
                    owner.feedbackModel.current.label, versionName,
                    spinner1.getSelectedItem().toString(), spinner2
                            .getSelectedItem().toString(), spinner3
                            .getSelectedItem().toString(), editText.getText()
                            .toString());

            // The task gets the application context and reports its result to SubmitCallback,
            // which holds the activity weakly.
            ApiAsyncTask<FeedbackRequest, StatusResponse> task = new ApiAsyncTask<FeedbackRequest, StatusResponse>(
                    context, request, new EdyRequestHandler(),
                    new StatusResponse(), new SubmitCallback(owner));
            task.execute();

        }
    }

    /**
     * Receives the send result; each outcome first checks that the activity still exists and is
     * not finishing.
     */
    public static final class SubmitCallback implements
            ApiAsyncTask.ApiAsyncTaskCallbacks<FeedbackRequest, StatusResponse> {
        public final WeakReference<UserFeedbackInput> inputRef;

        public SubmitCallback(UserFeedbackInput input) {
            inputRef = new WeakReference<UserFeedbackInput>(input);
        }

        /**
         * The progress dialog is already shown by SubmitConfirmListener, so the start event needs
         * no action.
         */
        @Override
        public final void onStart(Context context, FeedbackRequest request,
                ApiAsyncTask<FeedbackRequest, StatusResponse> task) {
            // なにもしない
        }

        @Override
        public final void onFailure(StatusResponse response, Context context,
                FeedbackRequest request) {

            UserFeedbackInput owner = inputRef.get();
            if (owner == null || owner.isFinishing()) {
                return;
            }

            // The progress dialog is dismissed first; the error dialog then gets the response's
            // status code and HTTP response code.
            ProgressDialogFragment.dismissIfShowing(owner);

            ErrorDialogs.showErrorDialog(owner,
                    response.getStatusCode(),
                    response.getHttpResponseCode());
        }

        @Override
        public final void onSuccess(StatusResponse response, Context context,
                FeedbackRequest request) {

            UserFeedbackInput owner = inputRef.get();
            if (owner == null || owner.isFinishing()) {
                return;
            }

            ProgressDialogFragment.dismissIfShowing(owner);

            // The form activity is not finished here, so it stays below the completion screen,
            // which finishes itself on leaving for the top page.
            Intent intent = new Intent(owner, UserFeedbackComplete.class);
            owner.startActivity(intent);
        }
    }

}
