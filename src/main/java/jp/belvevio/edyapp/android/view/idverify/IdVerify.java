/*
 * Shows an identity-verification prompt that either opens the in-app browser for verification or,
 * when the params allow it, lets the user skip to the top page. Callers launch it through start,
 * which puts a serializable params object into the intent. onCreate builds a model from those
 * params on a fresh launch or restores the saved model, and onSaveInstanceState writes the model
 * back under the same key. Both button listeners share the static ClickTimer.lastClickTime
 * throttle and report any thrown error instead of letting it leave the click handler.
 */
package jp.belvevio.edyapp.android.view.idverify;

import app.charge.ViewHelpers;

import idverifymodel.IdVerifyModel;

import databinding.IdVerifyBinding;

import app.model2.StateHolder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

// import com.google.protobuf.n0_2; (the required-view lookup of the view binding: view.findViewById below)

import base.BaseActivity;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.activity.InternalBrowser;
import jp.belvevio.edyapp.android.view.top.TopPage;

import toppage.TopPageParams;

import app.edy.errors.ApplicationShareInfo;

import app.aspect.DoubleTapAspect;

import app.autocharge3.SdkInitializer;

import app.model2.BaseRecord;

import app.crash.ErrorReporter;

import entry.AppEntry;

import click.ClickTimer;
import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;

/**
 * 本人確認申請
 *
 */
public class IdVerify extends BaseActivity {

	/** モデルを保存する為のキー */
	private static final String SAVED_KEY_MODEL = "SAVED_KEY_MODEL";
	/**
	 * Built once in the static block below and passed to SdkInitializer at the start of every
	 * onCreate.
	 */
	public static final Invocation.InvocationTarget onCreateJoinPoint;
	/** Model */
	public IdVerifyModel model;
	/** Binding */
	public IdVerifyBinding binding;

	static {
		SignatureFactory signatureFactory = new SignatureFactory(IdVerify.class, "IdVerify.java");
		onCreateJoinPoint = signatureFactory.createMethodExecution(signatureFactory.parseMethod("4", "onCreate",
				"jp.belvevio.edyapp.android.view.idverify.IdVerify", "android.os.Bundle", "savedInstanceState", "void"));
	}

	/**
	 * 画面遷移します。
	 *
	 * @param activity IdVerifyを呼び出すActivity
	 * @param params IdVerifyParams
	 */
	public static void start(Activity activity, IdVerifyModel.IdVerifyParams params) {
		Intent intent = new Intent(activity, IdVerify.class);
		// The key must match the one onCreate reads, and params must be Serializable because
		// onCreate reads it back with getSerializableExtra.
		intent.putExtra("TRANSITION_PARAMETER", params);
		activity.startActivity(intent);
	}

	/**
	 * 初回起動時処理
	 * @param savedInstanceState 引き継ぎパラメータ
	 */
	@Override
	public final void onCreate(Bundle savedInstanceState) {

		// Called before super.onCreate, with this activity as the invocation's target and the
		// incoming bundle as its argument.
		SdkInitializer.initialize(SignatureFactory.createInvocationWithArg(onCreateJoinPoint, (Object)this, this, (Object)savedInstanceState));
		super.onCreate(savedInstanceState);
		// A null bundle means a fresh launch, so the model is built from the intent; otherwise the
		// model saved by onSaveInstanceState is reused and the intent is not read again.
		if (savedInstanceState == null) {
			// getSerializableExtra yields null if the caller left out the extra; model.params is
			// then null and the skip-button setup below is bypassed.
			IdVerifyModel.IdVerifyParams params = (IdVerifyModel.IdVerifyParams) getIntent().getSerializableExtra(
					"TRANSITION_PARAMETER");
			model = new IdVerifyModel();
			model.params = params;
		} else {
			model = (IdVerifyModel) savedInstanceState.getSerializable(SAVED_KEY_MODEL);
		}

		// レイアウトに必須のビューが欠けていれば、そのリソース名を添えて中断する
		View view = getLayoutInflater().inflate(2131493041, null, false);
		int[] requiredIds = {
				2131296907, 2131296908, 2131296909, 2131296910, 2131296911, 2131296912, 2131296913,
				2131296914, 2131296915, 2131296916, 2131296917, 2131296918, 2131296919, 2131296920 };
		// Checks run in array order, so the exception names only the first missing ID.
		for (int id : requiredIds) {
			if (view.findViewById(id) == null) {
				String resourceName = view.getResources().getResourceName(id);
				throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
			}
		}
		// The cast assumes the inflated root is a LinearLayout; any other root type throws
		// ClassCastException here.
		LinearLayout root = (LinearLayout) view;
		binding = new IdVerifyBinding(root, (LinearLayout) view.findViewById(2131296913),
				(Button) view.findViewById(2131296914), (Button) view.findViewById(2131296920));
		// The content is set only after every required view was found, so a layout missing one of
		// them is never shown.
		setContentView(root);

		// 本人確認へボタン押下イベント
		binding.toIdVerifyBtn.setOnClickListener(new ToIdVerifyBtnOnClickListener());

		// あとでボタン押下イベント
		if (model.params != null && model.params.skippable) {
			// The listener and visibility are set only for skippable params; otherwise both views
			// keep the visibility the layout gives them.
			binding.notNowBtn.setOnClickListener(new NotNowBtnOnClickListener());
			binding.notNowBtn.setVisibility(View.VISIBLE);
			binding.notNowBtnCaption.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * 他アクティビティから戻った時の、状態を保持する処理。
	 *
	 * @param outState
	 *            状態を保存するためのオブジェクト
	 */
	@Override
	public final void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the whole model, params included, so the restore branch of onCreate does not need
		// the intent.
		outState.putSerializable(SAVED_KEY_MODEL, model);
	}

	/**
	 * 「あとでボタン」押下イベントリスナを定義したクラス
	 *
	 */
	public final class NotNowBtnOnClickListener implements View.OnClickListener {

		public static final Invocation.InvocationTarget onClickJoinPoint;

		static {
			SignatureFactory signatureFactory = new SignatureFactory(NotNowBtnOnClickListener.class, "IdVerify.java");
			onClickJoinPoint = signatureFactory.createMethodExecution(signatureFactory.parseMethod("1", "onClick",
					"jp.belvevio.edyapp.android.view.idverify.IdVerify$NotNowBtnOnClickListener", "android.view.View", "v",
					"void"));
		}

		/**
		 * あとでボタン押下時の処理
		 *
		 * @param v
		 *            ボタンのビュー情報
		 */
		@Override
		public final void onClick(View v) {

			Activity activity = IdVerify.this;
			// Invoked before the throttle check, so the aspect sees every tap, including ones the
			// throttle then ignores.
			DoubleTapAspect.beforeClick(SignatureFactory.createInvocationWithArg(onClickJoinPoint, this, this, v));
			try {
				// 前回のクリックから間もない連打は無視する
				if (ViewHelpers.isClickAllowed(ClickTimer.lastClickTime)) {
					// ClickTimer.lastClickTime is static, so a click here also throttles the other
					// buttons that read it.
					ClickTimer.lastClickTime = System.currentTimeMillis();
					@SuppressWarnings("deprecation")
					TopPageParams.TopPageTransition params = new TopPageParams.TopPageTransition();
					TopPage.startTopPage(activity, params, false);
					// Finishing removes this screen from the back stack, so going back from the
					// top page does not return to this prompt.
					activity.finish();
				} else {
					long currentTimeMillis = System.currentTimeMillis();
					// 時刻が巻き戻った場合は基準時刻を補正する
					if (currentTimeMillis < ClickTimer.lastClickTime) {
						// Example: a stored time of 10000 with the clock now at 4000 becomes 3500,
						// so the stored time is no longer ahead of the clock.
						ClickTimer.lastClickTime = currentTimeMillis - 500L;
					}
				}
			} catch (Throwable e) {
				// The exception is reported here and does not propagate out of onClick.
				ErrorReporter.getInstance().report(e);
			}
		}
	}

	/**
	 * 「本人確認へボタン」押下イベントリスナを定義したクラス
	 *
	 */
	public final class ToIdVerifyBtnOnClickListener implements View.OnClickListener {

		public static final Invocation.InvocationTarget onClickJoinPoint;

		static {
			SignatureFactory signatureFactory = new SignatureFactory(ToIdVerifyBtnOnClickListener.class, "IdVerify.java");
			onClickJoinPoint = signatureFactory.createMethodExecution(signatureFactory.parseMethod("1", "onClick",
					"jp.belvevio.edyapp.android.view.idverify.IdVerify$ToIdVerifyBtnOnClickListener", "android.view.View",
					"v", "void"));
		}

		/**
		 * 「本人確認へボタン」押下時の処理
		 *
		 * @param v
		 *            ボタンのビュー情報
		 */
		@Override
		public final void onClick(View v) {

			DoubleTapAspect.beforeClick(SignatureFactory.createInvocationWithArg(onClickJoinPoint, this, this, v));
			try {
				// 前回のクリックから間もない連打は無視する
				if (ViewHelpers.isClickAllowed(ClickTimer.lastClickTime)) {
					// Stamped before the browser opens, so a second tap arriving meanwhile is
					// checked against this click.
					ClickTimer.lastClickTime = System.currentTimeMillis();
					openInternalBrowser(this);
				} else {
					long currentTimeMillis = System.currentTimeMillis();
					// 時刻が巻き戻った場合は基準時刻を補正する
					if (currentTimeMillis < ClickTimer.lastClickTime) {
						// Same clock-rewind correction as in the skip listener.
						ClickTimer.lastClickTime = currentTimeMillis - 500L;
					}
				}
			} catch (Throwable e) {
				ErrorReporter.getInstance().report(e);
			}
		}

		/**
		 * Static, so it reaches the activity through the listener passed in rather than through an
		 * implicit outer reference.
		 */
		public static final void openInternalBrowser(ToIdVerifyBtnOnClickListener listener) {

			IdVerify activity = listener.activity();
			BaseRecord baseRecord = new BaseRecord();
			// Uses the first entry of listActive(), so at least one active AppEntry must exist; a
			// failure here ends up in the catch block of onClick.
			baseRecord.label = ((AppEntry) ApplicationShareInfo.getInstance().listActive().get(0)).details.edyNo;
			StateHolder.ConnectionState connection = new StateHolder.ConnectionState();
			connection.baseRecord = baseRecord;
			connection.edyNumber = activity.getString(R.string.app_use);
			connection.registered = true;
			connection.hasHeader = true;
			// Launched only after every field of the connection state has been filled.
			InternalBrowser.launch(activity, connection);
		}

		/**
		 * Gives the static helper access to the enclosing IdVerify instance.
		 */
		private IdVerify activity() {
			return IdVerify.this;
		}
	}
}
