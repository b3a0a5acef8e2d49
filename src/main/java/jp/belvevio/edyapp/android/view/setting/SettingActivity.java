/*
 * Settings home screen that routes each of its seven buttons to another screen. onCreate builds or
 * restores a SettingModel, then gives each button a ButtonClickListener tagged with a ButtonAction
 * constant. The listener applies the same shared ClickTimer throttle as CancelClickListener and
 * then calls the constant's handleOnClick. Most constants convert activity.model.transition into
 * the target screen's own transition type and start that screen with it under
 * "TRANSITION_PARAMETER". LOGOUT and REMOVE do not read the model, and LOGOUT first checks that
 * the device is online.
 */
package jp.belvevio.edyapp.android.view.setting;

import charge.state.ChargeConfirm;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import c.NetworkAlert;
import tracking.TraceHelper;

import base.BaseActivity;

import app.delete.EdyDeleteParams;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.charge.conf.osaifu.ChargeConfiguration;
import jp.belvevio.edyapp.android.view.delete.EdyDelete;
import jp.belvevio.edyapp.android.view.rpp.RppEdyLinkCancelConfirm;
import jp.belvevio.edyapp.android.view.sso.LogoutConfirm;

import advice.ClickAdvice;
import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;

import app.model.store.CardRecord;

import app.model.SessionHolder;
import app.model.Envelope;
import app.model.Reply;
import qe.SettingModel;

import model.LogoutModel;

import app.crash.ErrorReporter;

import app.model2.BaseRecord;

import click.ClickTimer;

import app.charge.AppUtils;

import util.ClickGuard;

/**
 * 設定画面
 */
@Deprecated
public class SettingActivity extends BaseActivity {
  /** AOP呼び出しのログ出力箇所 */
  public static Invocation.InvocationTarget joinPoint;
  /** Model */
  public SettingModel model;

  static {
    // Static join point for onCreate, passed to TraceHelper.
    SignatureFactory factory = new SignatureFactory(SettingActivity.class, "SettingActivity.java");
    /** AOP呼び出しのログ出力箇所 */
    joinPoint = factory.makeStaticPart(
        factory.makeMethodSignature("4", "onCreate", "jp.belvevio.edyapp.android.view.setting.SettingActivity",
            "android.os.Bundle", "savedInstanceState", "void"),
        44);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final void onCreate(Bundle savedInstanceState) {
    // Traced before super.onCreate, as on the other screens.
    TraceHelper.traceCreate(SignatureFactory.makeJoinPoint(joinPoint, this, this, savedInstanceState));

    super.onCreate(savedInstanceState);
    // The layout must exist before the button lookups below.
    setContentView(R.layout.various_setting_home);

    // モデルの生成
    if (savedInstanceState == null) {
      // 初期生成
      this.model = new SettingModel();

      // インテントからTRANSITION_PARAMETERというキー名でTransitionを取得
      SettingModel.Transition transition =
          (SettingModel.Transition) this.getIntent().getSerializableExtra("TRANSITION_PARAMETER");
      // May be null if the intent lacks the extra; POINT and CANCEL_RPP_LINK dereference it
      // directly, and their exceptions are caught and reported by the listener.
      this.model.transition = transition;
    } else {
      // 復元
      this.model = (SettingModel) savedInstanceState.getSerializable("SAVED_KEY_MODEL");
    }

    // s_bt_charge タップで画面遷移「charge_setting」
    Button btCharge = this.findViewById(R.id.s_bt_charge);
    // Every listener shares this activity but carries its own action, so a new button needs a new
    // ButtonAction constant, not a new listener class.
    btCharge.setOnClickListener(new ButtonClickListener(this, ButtonAction.CHARGE_SETTING));

    // s_bt_point タップで画面遷移「point」
    Button btPoint = this.findViewById(R.id.s_bt_point);
    btPoint.setOnClickListener(new ButtonClickListener(this, ButtonAction.POINT));

    // s_bt_servreg タップで画面遷移「service_registration」
    Button btServreg = this.findViewById(R.id.s_bt_servreg);
    btServreg.setOnClickListener(new ButtonClickListener(this, ButtonAction.SERVICE_REGIST));

    // s_bt_notification タップで画面遷移「notification」
    Button btNotification = this.findViewById(R.id.s_bt_notification);
    btNotification.setOnClickListener(new ButtonClickListener(this, ButtonAction.NOTIFICATION));

    // s_bt_cancelrpplink タップで画面遷移「cancel_rpp_link」
    Button btCancelrpplink = this.findViewById(R.id.s_bt_cancelrpplink);
    btCancelrpplink.setOnClickListener(new ButtonClickListener(this, ButtonAction.CANCEL_RPP_LINK));

    // s_bt_ssologout タップで画面遷移「SSOログアウト」
    Button btLogout = this.findViewById(R.id.s_bt_ssologout);
    btLogout.setOnClickListener(new ButtonClickListener(this, ButtonAction.LOGOUT));

    // s_bt_remove タップで画面遷移「remove」
    Button btRemove = this.findViewById(R.id.s_bt_remove);
    btRemove.setOnClickListener(new ButtonClickListener(this, ButtonAction.REMOVE));
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    // Modelの保存
    outState.putSerializable("SAVED_KEY_MODEL", this.model);
  }

  /**
   * 各ボタン用クリックリスナ
   */
  public static final class ButtonClickListener implements View.OnClickListener {
    /** AOP呼び出しのログ出力箇所 */
    public static Invocation.InvocationTarget joinPoint;
    /**
     * 設定画面アクティビティ
     */
    public final SettingActivity activity;
    /**
     * ボタン識別
     */
    public final ButtonAction action;

    static {
      // Static join point for onClick, shared by all instances of this listener.
      SignatureFactory factory = new SignatureFactory(ButtonClickListener.class, "SettingActivity.java");
      /** AOP呼び出しのログ出力箇所 */
      joinPoint = factory.makeStaticPart(factory
          .makeMethodSignature("1", "onClick", "jp.belvevio.edyapp.android.view.setting.SettingActivity$ButtonClickListener",
              "android.view.View", "view", "void"),
          156);
    }

    /**
     * コンストラクタ
     * @param activity 設定画面アクティビティ
     * @param buttonAction ボタン識別
     */
    public ButtonClickListener(SettingActivity activity, ButtonAction buttonAction) {
      // The activity is held strongly and handed to the action on each tap.
      this.activity = activity;
      this.action = buttonAction;
    }

    @Override
    public final void onClick(View view) {
      // The advice runs for every tap, including ones the throttle then drops.
      ClickAdvice.beforeClick(SignatureFactory.makeJoinPoint(joinPoint, this, this, view));
      try {
        // Same throttle as CancelClickListener, on the same static time, so a tap here also counts
        // against the cancel button.
        if (!ClickGuard.isClickAllowed(ClickTimer.lastClickTime)) {
          long currentTime = System.currentTimeMillis();
          if (currentTime < ClickTimer.lastClickTime) {
            // Pulls a stored time that is ahead of the clock back to 500 ms before now, e.g.
            // stored 10,000 at now 4,000 becomes 3,500.
            ClickTimer.lastClickTime = currentTime - 500L;
          }
          return;
        }

        // ----------------------------------------------
        // クリック時刻を記録
        final long currentTime = System.currentTimeMillis();
        // Stored before the action runs, so it counts even if the action throws.
        ClickTimer.lastClickTime = currentTime;
        // ----------------------------------------------
        // アクション実行
        this.action.handleOnClick(this.activity);
      } catch (Throwable th) {
        // Exceptions from the guard or the action, such as a null transition in POINT, are
        // reported rather than crashing the tap.
        ErrorReporter.getInstance().report(th);
      }
    }
  }

  /**
   * 各ボタン用アクション列挙体
   */
  public enum ButtonAction {
    /** チャージ設定 */
    CHARGE_SETTING {
      @Override
      public void handleOnClick(SettingActivity activity) {
        SettingModel.Transition transition = activity.model.transition;

        // 遷移パラメータに設定値をコピーする
        ChargeConfirm.ChargeConfirmDetail chargeSettingParamsTransition = new ChargeConfirm.ChargeConfirmDetail();
        // Copies the settings transition into the charge detail with BaseRecord's own copy rule,
        // not field by field here.
        BaseRecord.copyFrom(transition, chargeSettingParamsTransition);


        Intent intent = new Intent(activity, ChargeConfiguration.class);
        intent.putExtra("TRANSITION_PARAMETER", chargeSettingParamsTransition);
        // The request code is whatever count the new detail holds after the copy.
        activity.startActivityForResult(intent, chargeSettingParamsTransition.count);
      }
    },
    /** ポイント */
    POINT {
      @Override
      public void handleOnClick(SettingActivity activity) {
        SettingModel.Transition fromId = activity.model.transition;
        Envelope.Content transition = new Envelope.Content();
        // Only the Edy number and IDm are carried over, mapped by hand into code and label.
        transition.code = fromId.getEdyNo();
        transition.label = fromId.getIdm();

        Intent intent = new Intent(activity, PointSetting.class);
        intent.putExtra("TRANSITION_PARAMETER", transition);
        activity.startActivity(intent);
      }
    },
    /** サービス登録サービス */
    SERVICE_REGIST {
      @Override
      public void handleOnClick(SettingActivity activity) {
        SettingModel.Transition fromId = activity.model.transition;

        // 設定値を次の画面(ServiceRegistrationSetting)にTransitionに格納して引き渡し
        Reply.Receipt transition = new Reply.Receipt();
        // The whole transition is copied into the receipt by BaseRecord.copyFrom.
        BaseRecord.copyFrom(fromId, transition);

        Invocation.InvocationTarget jp = ServiceRegistrationSettings.traceSignature;
        Intent intent = new Intent(activity, ServiceRegistrationSettings.class);
        intent.putExtra("TRANSITION_PARAMETER", transition);
        activity.startActivity(intent);
      }
    },
    /** 設定通知 */
    NOTIFICATION {
      @Override
      public void handleOnClick(SettingActivity activity) {
        SettingModel.Transition fromId = activity.model.transition;

        // 設定値を次の画面(NotificationSetting)にTransitionに格納して引き渡し
        SessionHolder.Payload transition = new SessionHolder.Payload();
        BaseRecord settings = new BaseRecord();
        // A null transition is checked for here; then the next screen gets an empty BaseRecord as
        // its token.
        if (fromId != null) BaseRecord.copyFrom(fromId, settings);
        // The copied settings travel nested in the payload's token, not as the payload itself.
        transition.token = settings;
        Invocation.InvocationTarget jp = NotificationSetting.joinPoint;
        Intent intent = new Intent(activity, NotificationSetting.class);
        intent.putExtra("TRANSITION_PARAMETER", transition);
        activity.startActivity(intent);
      }
    },
    /** RPPリンク解除 */
    CANCEL_RPP_LINK {
      @Override
      public void handleOnClick(SettingActivity activity) {
        SettingModel.Transition fromId = activity.model.transition;
        CardRecord.CardDetail transition = new CardRecord.CardDetail();
        // Only the label and name are carried over by hand.
        transition.label = fromId.getLabel();
        transition.name = fromId.name;

        Intent intent = new Intent(activity, RppEdyLinkCancelConfirm.class);
        intent.putExtra("TRANSITION_PARAMETER", transition);
        // The request code is the count of the freshly built detail, since nothing here sets it.
        activity.startActivityForResult(intent, transition.count);
      }
    },
    /** SSOログアウト */
    LOGOUT {
      @Override
      public void handleOnClick(SettingActivity activity) {
        // 通信可能な状態か
        if (!AppUtils.isOnline(activity)) {
          // 通信不可の案内を表示する
          NetworkAlert.showOffline(activity);
          // When offline, only the notice is shown and LogoutConfirm is not started.
          return;
        }
        Invocation.InvocationTarget jp = SettingActivity.joinPoint;
        // The logout screen gets a default parameter; nothing from this screen's model is passed.
        LogoutModel.TransitionParameter transition = new LogoutModel.TransitionParameter();
        // 遷移
        Intent intent = new Intent(activity, LogoutConfirm.class);
        intent.putExtra("TRANSITION_PARAMETER", transition);
        activity.startActivity(intent);
      }
    },
    /** 削除 */
    REMOVE {
      @Override
      public void handleOnClick(SettingActivity activity) {
        // Deletion does not use the settings model at all.
        EdyDeleteParams.TransitionParams transition = new EdyDeleteParams.TransitionParams();
        // 呼び出しフラグを false で渡す
        transition.returnToTop = false;
        // EdyDelete.launch starts the delete screen itself, so no intent is built here.
        EdyDelete.launch(activity, transition);
      }
    };
    /**
     * ボタンをクリックしたときの動作を定義
     * @param activity 各ボタンを保持しているアクティビティ
     */
    public abstract void handleOnClick(SettingActivity activity);
  }
}
