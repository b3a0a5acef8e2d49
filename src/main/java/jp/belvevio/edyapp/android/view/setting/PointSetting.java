/*
 * Runs the point setting screen, where two buttons share one static double-tap throttle. The
 * select button refreshes card information through CardInfoRefresher; both the success and the
 * failure callback then open PointSelect with the card's code and label, and only success adds the
 * point status text. The cancel button sends an active-point request on a thread-pool
 * ApiAsyncTask. Its callback shows a blocking progress dialog, then either shows an alert when no
 * issuer id comes back, or opens PointCancel and finishes this screen. The transition data sits in
 * the static model, which onCreate fills from the intent or the saved bundle, and which the
 * listeners and callbacks read later without an activity reference.
 */
package jp.belvevio.edyapp.android.view.setting;

import app.charge.AppUtils;
import app.charge.ErrorHandler;
import app.charge.ViewHelpers;

import app.edy.request.CardInfoRefresher;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import app.analytics.params.Analytics;

import app.model.Envelope;

import app.dialog.ProgressDialogFragment;
import app.dialog.StandardAlertDialogFragment;


import app.aspect.DoubleTapAspect;

import advice.ClickAdvice;

import params.ConfirmDialogParams;
import params.DialogParams;

import base.BaseActivity;

import java.lang.ref.WeakReference;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiTransformer;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.EdyCardInformationRefreshScreenRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.PointGetActivePointRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.EdyCardInformationRefreshScreenResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.PointGetActivePointResultBean;
import jp.belvevio.edyapp.android.view.point.PointCancel;
import jp.belvevio.edyapp.android.view.point.PointSelect;

import point.model.PointListHolder;
import point.model.PointStatusHolder;

import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;

import edy.net.request.ApiAsyncTask;
import edy.net.request.ApiRequest;
import edy.net.request.ApiResponse;
import edy.net.request.ChargeMethodHost;
import edy.net.request.DialogCancelListener;
import edy.net.request.TaskHandler;

import app.crash.ErrorReporter;

/**
 * ポイント設定画面
 */
public class PointSetting extends BaseActivity implements TaskHandler{
	/**
	 * Bundle key under which onSaveInstanceState stores model and onCreate reads it back after
	 * re-creation.
	 */
	private static final String SAVED_KEY_MODEL = "SAVED_KEY_MODEL";
    // 遷移パラメータを保持するモデル
    public static Envelope model;
    /** 非同期タスク */
    public ApiAsyncTask<?,?> asyncTask;

	/**
	 * Keeps the invoker only when it is an ApiAsyncTask; any other ChargeMethodHost is ignored and
	 * the previous asyncTask stays. PointActivePointCallback.onStart also writes asyncTask
	 * directly.
	 */
	@Override
	public final void setHandler(final ChargeMethodHost invoker) {
		if (invoker instanceof ApiAsyncTask<?, ?>) {
			this.asyncTask = (ApiAsyncTask<?, ?>) invoker;
		}
	}

	/**
	 * Returns the task last stored by setHandler or onStart, or null if none has been stored yet.
	 */
	@Override
	public final ChargeMethodHost getHandler() {
		return this.asyncTask;
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		// Builds an invocation from the static traceSignature for this call and records it with
		// Analytics before super.onCreate runs.
		Invocation jp = SignatureFactory.createInvocationWithArg(
				traceSignature, this, this, savedInstanceState);
		Analytics.recordJoinPoint(jp);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.point_setting);
        // 初回表示
        if (savedInstanceState == null) {
            // アナリティクス送信
            Analytics.trackState(null, "[Android_app]pointset:setting", null);
            // 入力データの設定
            model = new Envelope();
            // 遷移パラメータの設定
            model.content = (Envelope.Content) this.getIntent().getSerializableExtra("TRANSITION_PARAMETER");
        // Activity再生成時
        } else {
            // On re-creation the static model is replaced by the saved copy instead of being read
            // from the intent again. Analytics is tracked only on the first display.
            model = (Envelope) savedInstanceState.getSerializable(SAVED_KEY_MODEL);
        }
        ((Button) this.findViewById(R.id.point_select_pointselect_button)).setOnClickListener(new PointSelectClickListener(PointSetting.this));
        ((Button) this.findViewById(R.id.point_select_centercancel_button)).setOnClickListener(new PointCancelClickListener(PointSetting.this));
    }

    /**
     * ${@inheritDoc}
     */
    @Override
    public final void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the static model here is what lets the re-creation branch of onCreate restore the
        // same transition parameters.
        outState.putSerializable(SAVED_KEY_MODEL, model);
    }
    
	// onCreate
	public static final Invocation.InvocationTarget traceSignature;
	// アスペクト用のジョインポイント情報を保持する
	static {
		// Runs once when the class loads, so every onCreate call reuses one parsed signature
		// instead of parsing it again.
		SignatureFactory factory = new SignatureFactory(
				PointSetting.class, "PointSetting.java");
		Invocation.InvocationTarget target = factory.createMethodExecution(factory.parseMethod("4", "onCreate",
				"jp.belvevio.edyapp.android.view.setting.PointSetting", "android.os.Bundle", "savedInstanceState", "void"));
		traceSignature = target;
	}
	/**
	 * Holds a strong reference to the activity, which is passed on as the context for the refresh
	 * callback.
	 */
	public static final class PointSelectClickListener implements View.OnClickListener{
		// onClick
		public static final Invocation.InvocationTarget traceSignature;
		// アスペクト用のジョインポイント情報
		static {
			SignatureFactory factory = new SignatureFactory(
					PointSelectClickListener.class, "PointSetting.java");
			Invocation.InvocationTarget target = factory.createMethodExecution(factory.parseMethod("1", "onClick",
					"jp.belvevio.edyapp.android.view.setting.PointSetting$PointSelectClickListener", "android.view.View", "view", "void"));
			traceSignature = target;
		}
        public final PointSetting selfInner;
        public PointSelectClickListener(final PointSetting self) {
            this.selfInner = self;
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
					// Accepted click: the current time becomes the reference. The field is static,
					// so later clicks on any screen using DoubleTapAspect.lastClickTime are
					// measured from it.
					DoubleTapAspect.lastClickTime = System.currentTimeMillis();
				} else {
					long now = System.currentTimeMillis();
					// もし、基準よりも過去の場合は基準値を任意に調整する
					if (now < DoubleTapAspect.lastClickTime) {
						// Rejected click while the clock reads earlier than the reference: with
						// now at 1000 and the reference at 5000, the reference becomes 500, so
						// later checks no longer measure from a time in the future.
						DoubleTapAspect.lastClickTime = now - 500;
					}
					// A click that comes too soon is dropped here and nothing else runs.
					return;
				}
		        
		        // Card code and label come from the static model that onCreate set up.
		        Envelope.Content content = PointSetting.model.content;
		        EdyCardInfoRefreshCallback callback = new EdyCardInfoRefreshCallback(this.selfInner);
		        Context context = this.selfInner.getApplicationContext();
				// The result arrives in EdyCardInfoRefreshCallback, which moves on to PointSelect
				// whether the refresh succeeds or fails.
				CardInfoRefresher.refresh(context, callback, content.code, content.label);
			} catch (Throwable e) {
				// Any throwable raised while handling the click is reported to ErrorReporter and
				// swallowed, so the click simply has no further effect.
				ErrorReporter.getInstance().recordException(e);
			}

        }
        
    }
    public static final class PointCancelClickListener implements View.OnClickListener{
    	// onClick
    	public static final Invocation.InvocationTarget traceSignature;
    	// アスペクト用のジョインポイント情報
		static {
			SignatureFactory factory = new SignatureFactory(
					PointCancelClickListener.class, "PointSetting.java");
			Invocation.InvocationTarget target = factory.createMethodExecution(factory.parseMethod("1", "onClick",
					"jp.belvevio.edyapp.android.view.setting.PointSetting$PointCancelClickListener", "android.view.View", "view", "void"));
			traceSignature = target;
		}
    	
		/**
		 * Weak reference, so a pending click or request does not keep the activity reachable.
		 */
		public final WeakReference<PointSetting> settingRef;
        public PointCancelClickListener(final PointSetting self) {
            this.settingRef = new WeakReference<PointSetting>(self);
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
				// Runs only after the throttle has accepted the click.
				loadActivePoint(this);
			} catch (Throwable e) {
				ErrorReporter.getInstance().recordException(e);
			}

		}

		/**
         * 事業者別ポイント状態確認の要求
         */
		public static final void loadActivePoint(final PointCancelClickListener listener) {
            final PointSetting self = listener.settingRef.get();
			// 要求受信時に使用するコールバックの生成
			final PointActivePointCallback callback = new PointActivePointCallback(self);

			// リクエストを生成する
			Envelope.Content content = PointSetting.model.content;
			// The application context, not the activity, is what goes to the request bean and the
			// task.
			Context context = self.getApplicationContext();
			// The request takes label before code, the reverse of the argument order in
			// CardInfoRefresher.refresh.
			PointGetActivePointRequestBean bean = new PointGetActivePointRequestBean(context,
					content.label,
					content.code);
        	// An empty result bean handed to the task together with the callback that later reads
        	// the response.
        	PointGetActivePointResultBean result = new PointGetActivePointResultBean();

			// 要求を送信する
			new ApiAsyncTask<PointGetActivePointRequestBean, PointGetActivePointResultBean>(
    		context, bean, new ApiTransformer(), result, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
 
        }
    }
    /**
     * カード情報更新時処理
     */
    public static final class EdyCardInfoRefreshCallback implements ApiAsyncTask.ApiAsyncTaskCallbacks {
        /**
         * Weak reference, so an outstanding refresh does not keep the activity reachable.
         */
        public final WeakReference<PointSetting> settingRef;
        public EdyCardInfoRefreshCallback(final PointSetting self) {
            this.settingRef = new WeakReference<PointSetting>(self);
        }
        /**
         * 要求実行
         * @param context コンテキスト
         * @param inputBean 入力データ
         * @param invoker 呼び出し元
         */
        @Override
        public void onStart(Context context, ApiRequest inputBean,
				ApiAsyncTask invoker) {
			// Only casts the request; no progress dialog is shown for this refresh.
			EdyCardInformationRefreshScreenRequestBean input = (EdyCardInformationRefreshScreenRequestBean) inputBean;
		}

        @Override
        public void onFailure(ApiResponse outputBean,Context context, ApiRequest inputBean) {
            final EdyCardInformationRefreshScreenResultBean output = (EdyCardInformationRefreshScreenResultBean) outputBean;
            @SuppressWarnings("unused")
			final EdyCardInformationRefreshScreenRequestBean input = (EdyCardInformationRefreshScreenRequestBean) inputBean;

            // Same guard as onSuccess: nothing happens once the activity has been collected or is
            // finishing.
            final PointSetting self = this.settingRef.get();
            // 画面破棄時は何もしない
            if (self == null || self.isFinishing()) {
                return;
            }
        	// On failure the next screen still opens, with code and label but without the note
        	// that success adds.
        	Envelope.Content content = PointSetting.model.content;
        	PointListHolder.PointListInfo liferefreshScreenParam = new PointListHolder.PointListInfo();
			liferefreshScreenParam.code = content.code;
			liferefreshScreenParam.label = content.label;
			PointSelect.launch(self, liferefreshScreenParam);
        }

        @Override
        public void onSuccess(ApiResponse outputBean,
        		Context context, ApiRequest inputBean) {
            final EdyCardInformationRefreshScreenResultBean output = (EdyCardInformationRefreshScreenResultBean) outputBean;
            final EdyCardInformationRefreshScreenRequestBean input = (EdyCardInformationRefreshScreenRequestBean) inputBean;

            final PointSetting self = this.settingRef.get();
            // 画面破棄時は何もしない
            if (self == null || self.isFinishing()) {
                return;
            }
            Envelope.Content content = PointSetting.model.content;
        	PointListHolder.PointListInfo liferefreshScreenParam = new PointListHolder.PointListInfo();
			liferefreshScreenParam.code = content.code;
			liferefreshScreenParam.label = content.label;
			// The only difference from onFailure: the status text from the refresh response goes
			// into note.
			liferefreshScreenParam.note = output.getPointStatusExpression();
			PointSelect.launch(self, liferefreshScreenParam);
      }

    }
    /**
     * 取得時コールバック
     */
	public static final class PointActivePointCallback implements ApiAsyncTask.ApiAsyncTaskCallbacks {
        /**
         * Weak reference, checked for null or finishing before the handlers touch the screen.
         */
        public final WeakReference<PointSetting> settingRef;
        public PointActivePointCallback(final PointSetting self) {
            this.settingRef = new WeakReference<PointSetting>(self);
        }
        
        /**
         * 要求実行
         * @param context コンテキスト
         * @param inputBean 入力データ
         * @param invoker 呼び出し元
         */
        @Override
        public void onStart(Context context, ApiRequest inputBean,
				ApiAsyncTask invoker) {
			@SuppressWarnings("unused")
			PointGetActivePointRequestBean input = (PointGetActivePointRequestBean) inputBean;
			final PointSetting self = this.settingRef.get();
			// 画面破棄時は何もしない
	        if (self == null || self.isFinishing()) {
	            return;
	        }
	        // A blocking progress dialog whose cancellation is handled by a DialogCancelListener.
	        ConfirmDialogParams param = new ConfirmDialogParams();
			ErrorHandler.setBlockingProgress(param, context);
			
	        param.cancelListener = new DialogCancelListener();
	        
	        // プログレス表示
	        ProgressDialogFragment.show(self, param);
	        // Stores the running task so getHandler returns it while the progress dialog is
	        // showing.
	        self.asyncTask = invoker;
        }

        @Override
        public void onFailure(ApiResponse outputBean,Context context, ApiRequest inputBean) {
        	// Unlike onStart and onSuccess, this skips the finishing check and hands the activity
        	// from the weak reference and the result bean straight to ErrorHandler.
        	final PointGetActivePointRequestBean input = (PointGetActivePointRequestBean) inputBean;
            final PointGetActivePointResultBean output = (PointGetActivePointResultBean) outputBean;
            // エラーハンドリング
            ErrorHandler.showErrorWithDialog(this.settingRef.get(), output, null, null);
        }

        @Override
        public void onSuccess(ApiResponse outputBean,Context context, ApiRequest inputBean) {
            final PointGetActivePointResultBean output = (PointGetActivePointResultBean) outputBean;
            final PointGetActivePointRequestBean input = (PointGetActivePointRequestBean) inputBean;

            final PointSetting self = this.settingRef.get();
            // 画面破棄時は何もしない
            if (self == null || self.isFinishing()) {
                return;
            }
            // ダイアログを消す
            ProgressDialogFragment.dismissIfShowing(self);
            // When the returned issuer id is empty, a non-cancelable alert with only a close
            // button is shown and this screen stays open.
            if (AppUtils.isEmpty(output.getActivePointInfo().getPointIssuerId())) {
            	// アナリティクス送信
				Analytics.trackState(null, "[Android_app]pointset:status:changing", null);
				DialogParams param = new DialogParams();
				param.cancelable = false;
				param.message = self.getString(R.string.app_pointset_mse_02_000165_position);
				param.title = self.getString(R.string.app_pointset_lbl_title_position);
				param.positiveLabel = self.getString(R.string.btn_close);
            	StandardAlertDialogFragment.showDialog(self, param);
            } else {
	            Envelope.Content content = PointSetting.model.content;
	            PointStatusHolder.PointStatusInfo cancel = new PointStatusHolder.PointStatusInfo();
				cancel.code = content.code;
				cancel.label = content.label;
				// The whole response is attached so PointCancel receives the active-point result
				// along with code and label.
				cancel.pointResult = output;
				// ポイント取消画面に遷移
				Intent intent = new Intent(self, PointCancel.class);
				intent.putExtra("TRANSITION_PARAMETER", cancel);
				// Starts PointCancel with the request code carried in the parameter, then finishes
				// this screen right away.
				self.startActivityForResult(intent, cancel.requestCode);
				self.finish();
		
            }
        }

    }

}
