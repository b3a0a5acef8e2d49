/*
 * Screen that confirms cancelling password-less charging. onCreate builds or restores a
 * Serializable model and wires the cancel button to CancelClickListener, which starts the API
 * request with a TaskCallback for this activity. The callback shows a dialog when the request
 * starts, replaces it with a completion message on success, and on failure hands the response to
 * ErrorHandler. It holds the activity only weakly, and onStart and showSuccessMessage skip their
 * dialogs when the activity is gone or finishing. The model is saved and restored under
 * "SAVED_KEY_MODEL" because the cancel request reads its card id.
 */
package jp.belvevio.edyapp.android.view.setting;

import android.content.Context;
import android.os.Bundle;
import android.widget.Button;

import androidx.fragment.app.FragmentActivity;

import tracking.TraceHelper;

import cb.PasswordLessCancelRequest;

import base.BaseActivity;

import db.CancelResponse;

import java.lang.ref.WeakReference;

import jp.belvevio.edyapp.R;

import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;

import qe.PasswordLessCancelModel;

import ra.DialogShower;

import edy.net.request.ApiAsyncTask;
import edy.net.request.ApiRequest;
import edy.net.request.ApiResponse;

import params.ConfirmDialogParams;
import params.DialogParams;

import dialog.DialogHelper;

import app.charge.ErrorHandler;

/**
 * パスワードレス解除確認画面
 */
public class PasswordLessCancelSetting extends BaseActivity {
  /* AOP呼び出しのログ出力箇所 */
  public static Invocation.InvocationTarget joinPoint;
  /** Model */
  public PasswordLessCancelModel model;

  static {
    // Static join point that onCreate passes to TraceHelper.
    SignatureFactory factory = new SignatureFactory(PasswordLessCancelSetting.class, "PasswordLessCancelSetting.java");
    /* AOP呼び出しのログ出力箇所 */
    joinPoint = factory.makeStaticPart(factory.makeMethodSignature(
        "4",
        "onCreate",
        "jp.belvevio.edyapp.android.view.setting.PasswordLessCancelSetting",
        "android.os.Bundle", "savedInstanceState", // param
        "void"),// returnType
        48);
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    // Traced before super.onCreate, so the trace covers the whole creation.
    TraceHelper.traceCreate(SignatureFactory.makeJoinPoint(joinPoint, this, this, savedInstanceState));
    super.onCreate(savedInstanceState);
    // The layout must be set before findViewById looks up the cancel button.
    this.setContentView(R.layout.various_setting_charge_passless_cancel);
    // モデルの生成
    // インテントからTRANSITION_PARAMETERというキー名でTransitionを取得
    if (savedInstanceState == null) {
      // A new model is only built on first creation; on recreation the saved one is reused and the
      // intent is not read again.
      this.model = new PasswordLessCancelModel();

      PasswordLessCancelModel.Transition transition =
          (PasswordLessCancelModel.Transition) this.getIntent().getSerializableExtra("TRANSITION_PARAMETER");
      // getSerializableExtra gives null when the extra is absent; the null then surfaces only when
      // the cancel button reads the card id.
      this.model.transition = transition;
    } else {
      // Modelの復活
      this.model = (PasswordLessCancelModel) savedInstanceState.getSerializable("SAVED_KEY_MODEL");
    }

    // 解除ボタンのクリックリスナを設定
    Button cancelBtn = this.findViewById(R.id.vscpc_btn_cancel);
    // Each creation gets a fresh listener bound to this activity instance.
    cancelBtn.setOnClickListener(new CancelClickListener(this));
  }

  @Override
  public final void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Must use the same key that onCreate reads back.
    outState.putSerializable("SAVED_KEY_MODEL", this.model);
  }

  /***
   * API通信のコールバック
   */
  public static final class TaskCallback implements ApiAsyncTask.ApiAsyncTaskCallbacks {

    /**
     * コンストラクタ
     * @param act アクティビティ
     */
    public TaskCallback(PasswordLessCancelSetting act) {
      // A weak reference lets a finished activity be collected while the request is still running.
      this.activityRef = new WeakReference<FragmentActivity>(act);
    }

    /**
     * アクティビティ参照
     */
    public final WeakReference<FragmentActivity> activityRef;

    @Override
    public final void onStart(Context context, ApiRequest req, ApiAsyncTask apiCall) {
      PasswordLessCancelRequest request = (PasswordLessCancelRequest) req;
      // get() returns null once the activity has been collected.
      FragmentActivity activity = this.activityRef.get();

      // nullチェック
      if (activity == null || activity.isFinishing()) {
        return;
      }

      // The dialog shown here stays up while the request runs and is dismissed by
      // showSuccessMessage.
      ConfirmDialogParams errorDialog = new ConfirmDialogParams();
      DialogHelper.setup(errorDialog, activity);
      DialogShower.show(activity, errorDialog);
    }

    @Override
    public final void onSuccess(ApiResponse resp, Context context, ApiRequest req) {
      // Casts to the concrete types this screen's task is built with; another type would throw
      // ClassCastException.
      CancelResponse response = (CancelResponse) resp;
      PasswordLessCancelRequest request = (PasswordLessCancelRequest) req;
      // Only a cancel that went through ends in the completion message.
      this.showSuccessMessage();
    }

    @Override
    public final void onFailure(ApiResponse resp, Context context, ApiRequest req) {
      // The response is passed on as received; the activity may be null here, since this path does
      // not check it.
      CancelResponse response = (CancelResponse) resp;
      PasswordLessCancelRequest request = (PasswordLessCancelRequest) req;
      // A failed cancel shows its error (the server's or the connection's), not the completion
      // notice.
      ErrorHandler.showError(this.activityRef.get(), response, null, null);
    }

    /**
     * 完了メッセージ
     */
    public final void showSuccessMessage() {
      // Success can arrive after the screen has closed, hence the same null and finishing check as
      // onStart.
      FragmentActivity activity = this.activityRef.get();
      // nullチェック
      if (activity == null || activity.isFinishing()) {
        return;
      }

      // Dismisses the dialog from onStart first, so the completion message is not stacked on top
      // of it.
      DialogShower.dismiss(activity);
      DialogParams message = new DialogParams();
      // One OK button only, no negative choice.
      message.hasNegativeButton = false;
      message.message = activity.getString(R.string.vscpcTxtSuccess);
      message.positiveLabel = activity.getString(R.string.ok_button);
      DialogShower.show(activity, message);
    }
  }
}
