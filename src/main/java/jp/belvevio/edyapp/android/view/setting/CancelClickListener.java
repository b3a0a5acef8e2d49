/*
 * Handles taps on the password-less cancel button of PasswordLessCancelSetting. A tap first passes
 * a click throttle, then clears the stored password-less flag and starts an asynchronous cancel
 * API request whose start, success and failure go to PasswordLessCancelSetting.TaskCallback. The
 * throttle time lives in the static ClickTimer.lastClickTime, which SettingActivity's buttons also
 * read and write, so taps on those screens are throttled together.
 */
package jp.belvevio.edyapp.android.view.setting;

import android.view.View;

import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiTransformer;

import cb.PasswordLessCancelRequest;

import db.CancelResponse;

import advice.ClickAdvice;
import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;

import app.crash.ErrorReporter;

import edy.net.request.ApiAsyncTask;

import click.ClickTimer;

import app.charge.AppPrefs;
import util.ClickGuard;

/**
 * パスワードレス解除確認画面
 */
public final class CancelClickListener implements View.OnClickListener {

  /**
   * コンストラクタ
   * @param activity アクティビティ
   */
  public CancelClickListener(PasswordLessCancelSetting activity) {
    // Kept so runCancel can reach the screen's model for the card id and use the activity as the
    // context for preferences, request and task.
    this.setting = activity;
  }

  /* AOP呼び出しのログ出力箇所 */
  public static Invocation.InvocationTarget joinPoint;

  /** アクティビティ */
  public final PasswordLessCancelSetting setting;

  static {
    // Built once when the class loads; onClick passes it, with this listener and the view, to
    // ClickAdvice on every tap.
    SignatureFactory factory = new SignatureFactory(CancelClickListener.class, "PasswordLessCancelSetting.java");
    /* AOP呼び出しのログ出力箇所 */
    joinPoint = factory.makeStaticPart(factory.makeMethodSignature(
        "1",
        "onClick",
        "jp.belvevio.edyapp.android.view.setting.PasswordLessCancelSetting$1",
        "android.view.View", "v", // param
        "void"),// returnType
        62);
  }

  /**
   * vscpcBtnCancel実行
   * @param that CancelClickListener
   *
   * パスレス設定のフラグをクリアし、パスワードレス解除のAPIリクエストを実行する
   */
  public static final void runCancel(CancelClickListener that) {

    PasswordLessCancelSetting activity = that.setting;
    Invocation.InvocationTarget jp = PasswordLessCancelSetting.joinPoint;
    // ---------------------------------------------
    // フラグをクリアしておく。
    // ---------------------------------------------
    AppPrefs chargeConfigReader = AppPrefs.getInstance(activity);
    // The flag is cleared before the request is even created, so it is already false whether the
    // request later succeeds or fails.
    AppPrefs.PrefKey.PASSLESS.getManipulator().set(false, chargeConfigReader);

    // ---------------------------------------------
    // パスワードレス解除のAPIリクエストを実行
    // ---------------------------------------------
    PasswordLessCancelRequest request =
        new PasswordLessCancelRequest(
            activity,
            activity.model.transition.cardId);
    // The card id comes from activity.model.transition; if the screen was opened without a
    // transition this dereference throws, and onClick's catch reports it.
    ApiTransformer resultHolder = new ApiTransformer<>();
    // Apiリクエストのインスタンスへ格納。
    ApiAsyncTask apiCall =
        new ApiAsyncTask<>(activity, request,
            resultHolder, new CancelResponse(),
            // コールバック引数
            new PasswordLessCancelSetting.TaskCallback(activity));

    // タスク実行
    apiCall.execute(new Void[0]);
  }

  @Override
  public final void onClick(View v) {
    // Runs before the throttle check, so throttled taps still pass through the advice.
    ClickAdvice.beforeClick(SignatureFactory.makeJoinPoint(joinPoint, this, this, v));
    try {
      // ClickGuard judges the tap from the shared last-click time alone.
      if (!ClickGuard.isClickAllowed(ClickTimer.lastClickTime)) {
        long currentTime = System.currentTimeMillis();
        // A stored time ahead of the current clock is pulled back to 500 ms before now, e.g.
        // stored 10,000 and now 4,000 gives 3,500, so later checks compare against a past time.
        if (currentTime < ClickTimer.lastClickTime) {
          ClickTimer.lastClickTime = currentTime - 500L;
        }
        return;
      }

      // ----------------------------------------------
      // クリック時刻を記録
      final long currentTime = System.currentTimeMillis();
      // Recorded before the request starts, so a second tap is measured from this tap even if
      // runCancel then throws.
      ClickTimer.lastClickTime = currentTime;

      // 実行
      runCancel(this);
    } catch (Throwable th) {
      // Any Throwable from the guard or runCancel is reported instead of escaping the click
      // handler.
      ErrorReporter.getInstance().report(th);
    }
  }
}
