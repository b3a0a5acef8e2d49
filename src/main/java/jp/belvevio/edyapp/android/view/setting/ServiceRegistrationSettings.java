/*
 * Runs the user information settings screen: it keeps the Reply.Receipt passed in the intent and
 * offers two buttons that hand fields of it to the next screen. The select button copies four
 * receipt fields into PasswordInputData and starts UserInformationPasswordInput for a result. The
 * cancel button copies four fields into DeleteConfirmData and calls
 * UserInformationDeleteConfirm.start. Both clicks pass through the static double-tap throttle in
 * DoubleTapAspect.lastClickTime. The receipt survives re-creation inside model, which is saved to
 * and restored from the bundle.
 */
package jp.belvevio.edyapp.android.view.setting;

import app.charge.ViewHelpers;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import app.analytics.params.Analytics;

import app.model.Reply;


import app.aspect.DoubleTapAspect;

import advice.ClickAdvice;

import base.BaseActivity;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.servreg.UserInformationDeleteConfirm;
import jp.belvevio.edyapp.android.view.servreg.UserInformationPasswordInput;

import model.DeleteConfirmModel;
import model.PasswordInputModel;

import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;

import app.crash.ErrorReporter;

/**
 * 登録されている情報の確認、変更
 */
public class ServiceRegistrationSettings extends BaseActivity {

	/**
	 * Bundle key for model; used by onSaveInstanceState and by the re-creation branch of onCreate.
	 */
	private static final String SAVED_KEY_MODEL = "SAVED_KEY_MODEL";

    // 遷移パラメータを保持するモデル
    public Reply model;
    /**
     * The same object as model.receipt. onCreate sets both, and the listeners read only this
     * field.
     */
    public Reply.Receipt transitionParam;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		Invocation jp = SignatureFactory.createInvocationWithArg(
				traceSignature, this, this, savedInstanceState);
		Analytics.recordJoinPoint(jp);
        // Unlike PointSetting, this tracks the state on every creation, including re-creation from
        // a saved bundle.
        super.onCreate(savedInstanceState);
        // アナリティクス送信
        Analytics.trackState(null, "[Android_app]userinfo:setting", null);

        //UIの初期化
        setContentView(R.layout.servreg_setting_normal);

        // 初回表示
        if (savedInstanceState == null) {
            // 入力データの設定
            this.model = new Reply();
            // 遷移パラメータの設定
            this.transitionParam = (Reply.Receipt) this.getIntent().getSerializableExtra("TRANSITION_PARAMETER");
            this.model.receipt = transitionParam;
        // Activity再生成時
        } else {
            // Rebuilds transitionParam from the restored model, so the two fields point to the
            // same receipt again.
            this.model = (Reply) savedInstanceState.getSerializable(SAVED_KEY_MODEL);
            this.transitionParam = this.model.receipt;
        }
    	// Both listeners hold a strong reference to this activity and read transitionParam from it
    	// when clicked.
    	Button serregselect = (Button) this.findViewById(R.id.setting_servregSelect_button);
        serregselect.setOnClickListener(new ServregSelectClickListener(ServiceRegistrationSettings.this));
        ((Button) this.findViewById(R.id.setting_servregCancel_button)).setOnClickListener(new ServregCancelClickListener(ServiceRegistrationSettings.this));

    }
    /**
     * ${@inheritDoc}
     */
    @Override
    public final void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving model is enough, because transitionParam is derived from model.receipt on
        // restore.
        outState.putSerializable(SAVED_KEY_MODEL, this.model);
    }
    // onCreate
	public static final Invocation.InvocationTarget traceSignature;
	// アスペクト用のジョインポイント情報を保持する
	static {
		// Runs once when the class loads; onCreate reuses this signature for every call.
		SignatureFactory factory = new SignatureFactory(
				ServiceRegistrationSettings.class, "ServiceRegistrationSettings.java");
		Invocation.InvocationTarget target = factory.createMethodExecution(factory.parseMethod("4", "onCreate"
 			,"jp.belvevio.edyapp.android.view.setting.ServiceRegistrationSettings", "android.os.Bundle", "savedInstanceState", "void"));
		traceSignature = target;
	}
    public static final class ServregSelectClickListener implements View.OnClickListener{
		// onClick
		public static final Invocation.InvocationTarget traceSignature;
		// アスペクト用のジョインポイント情報
		static {
			SignatureFactory factory = new SignatureFactory(
					ServregSelectClickListener.class, "ServiceRegistrationSettings.java");
			Invocation.InvocationTarget target = factory.createMethodExecution(factory.parseMethod("1", "onClick"
	 			,"jp.belvevio.edyapp.android.view.setting.ServiceRegistrationSettings$ServregSelectButtonClickListener", "android.view.View", "view", "void"));
			traceSignature = target;
		}
    	public final ServiceRegistrationSettings setting;
        public ServregSelectClickListener(final ServiceRegistrationSettings self) {
            this.setting = self;
        }
        /**
         * ${@inheritDoc}
         */
        @Override
        public final void onClick(final View v) {
        	Invocation jp = SignatureFactory.createInvocationWithArg(
				traceSignature, this, this, v);
			ClickAdvice.beforeClick(jp);
			try {
				// クリックにタイムラグを作成する
				if (ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
					// Accepted click: the current time becomes the shared reference for the next
					// throttle check.
					DoubleTapAspect.lastClickTime = System.currentTimeMillis();
				} else {
					long now = System.currentTimeMillis();
					// もし、基準よりも過去の場合は基準値を任意に調整する
					if (now < DoubleTapAspect.lastClickTime) {
						// If the clock reads earlier than the reference, the reference is moved to
						// 500 ms before now, and the click is still dropped.
						DoubleTapAspect.lastClickTime = now - 500;
					}
					return;
				}
		        // Reached only for a click the throttle accepts; any throwable is caught and
		        // reported below.
		        openPasswordInput(this);

			} catch (Throwable e) {
				ErrorReporter.getInstance().recordException(e);
			}
        }
        /**
         * パスワード入力画面の表示
         */
        public static final void openPasswordInput(final ServregSelectClickListener listener) {
    		// Reads the receipt from the activity at click time, so the restored value is used
    		// after re-creation.
    		final ServiceRegistrationSettings self = listener.setting;
    		// Copies the card's IDm, number, issue date and expiry month. The delete confirmation path passes the same four
    		// fields.
    		Reply.Receipt transitionParam = self.transitionParam;
            // The receipt's name, label, sequence and flags become accountId, memberNo, timestamp
            // and flag.
            PasswordInputModel.PasswordInputData param = new PasswordInputModel.PasswordInputData();
            param.accountId = transitionParam.name;
            param.memberNo = transitionParam.label;
            param.timestamp = transitionParam.sequence;
            param.flag = transitionParam.flags;
            // パスワード入力画面に遷移
            Intent intent = new Intent(self, UserInformationPasswordInput.class);
            intent.putExtra("TRANSITION_PARAMETER", param);
            // The request code comes from the parameter object, so a result from the password
            // screen comes back under that code.
            self.startActivityForResult(intent, param.requestCode);
        }
        
    }
    public static final class ServregCancelClickListener implements View.OnClickListener{
    	// onClick
    	public static final Invocation.InvocationTarget traceSignature;
    	// アスペクト用のジョインポイント情報
		static {
			SignatureFactory factory = new SignatureFactory(
					ServregCancelClickListener.class, "ServiceRegistrationSettings.java");
			Invocation.InvocationTarget target = factory.createMethodExecution(factory.parseMethod("1", "onClick"
	 			,"jp.belvevio.edyapp.android.view.setting.ServiceRegistrationSettings$ServregCancelButtonClickListener", "android.view.View", "view", "void"));
			traceSignature = target;
		}    	
    	/**
    	 * A strong reference to the activity, used for its receipt and as the context for the next
    	 * screen.
    	 */
    	public final ServiceRegistrationSettings setting;
        public ServregCancelClickListener(final ServiceRegistrationSettings self) {
            this.setting = self;
        }
        /**
         * ${@inheritDoc}
         */
        @Override
		public final void onClick(final View v) {
			Invocation jp = SignatureFactory.createInvocationWithArg(
				traceSignature, this, this, v);
			ClickAdvice.beforeClick(jp);
			try {
				// クリックにタイムラグを作成する
				if (ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
					DoubleTapAspect.lastClickTime = System.currentTimeMillis();
				} else {
					long now = System.currentTimeMillis();
					// もし、基準よりも過去の場合は基準値を任意に調整する
					if (now < DoubleTapAspect.lastClickTime) {
						DoubleTapAspect.lastClickTime = now - 500;
					}
					return;
				}
		        // 削除確認画面に遷移
		        DeleteConfirmModel.DeleteConfirmData param = new DeleteConfirmModel.DeleteConfirmData();
		        // Builds the delete parameters from the same four receipt fields that
		        // openPasswordInput uses.
		        Reply.Receipt transitionParam = this.setting.transitionParam;
		        param.name = transitionParam.label;
		        param.label = transitionParam.name;
		        param.sequence = transitionParam.sequence;
		        param.flags = transitionParam.flags;
				// The transition is left to UserInformationDeleteConfirm.start, which receives
				// this activity and the filled parameters.
				UserInformationDeleteConfirm.start(this.setting, param);

			} catch (Throwable e) {
				// A throwable here is reported and swallowed, so a failed click leaves the screen
				// unchanged.
				ErrorReporter.getInstance().recordException(e);
			}
		}
    }
}
