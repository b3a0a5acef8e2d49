/*
 * Shows a generic error dialog whose title and code line come from a StringPair passed under
 * TRANSITION_PARAMETER, with first as the HTML title and second as the code. start packs the pair
 * and opens the screen, and onCreate reads it back. onCreate falls back to the error_title
 * resource and hides the message when there is no code. Back goes to the top page.
 */
package jp.belvevio.edyapp.android.common.error;

import app.charge.AppUtils;
import app.charge.ViewHelpers;
import app.error.CommonErrorClickListener;
import app.model2.StringPair;
import toppage.TopPageParams;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import base.BaseActivity;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.top.TopPage;

/**
 * 공통 에러 페이지 액티비티
 */
public class CommonError extends BaseActivity {
	
	/**
	 * 开始画面。
	 * @param from Activity 前画面
	 * @param stringPair オプション情報
	 */
	public static void start(Activity from, StringPair stringPair) {
		Intent intent = new Intent(from, CommonError.class);

		@SuppressWarnings("unused")
		ComponentName cn = from.getComponentName();
		@SuppressWarnings("unused")
		String className = cn.getClassName();

		// The key must match the one onCreate reads. stringPair may be null, which onCreate treats
		// as no title and no code.
		intent.putExtra("TRANSITION_PARAMETER", stringPair);
		from.startActivity(intent);
	}
	
	/**
	 * onCreate
	 */
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_complete);

		final StringPair stringPair = (StringPair) getIntent().getSerializableExtra("TRANSITION_PARAMETER");
		String str_title = getString(R.string.error_title);

		if (stringPair != null) {
			String str_title1 = stringPair.first;
			if (!AppUtils.isEmpty(str_title1)) {
				str_title = str_title1;
			}
		}

		String str_message = stringPair != null ? stringPair.second : null;
		TextView tv_title = (TextView) findViewById(R.id.textview_dialog_complete_title);
		tv_title.setText(Html.fromHtml(str_title, Html.FROM_HTML_MODE_LEGACY));
		// Touches on the title go through ViewHelpers.ActivityLinkTarget, which is set as its
		// movement method after the HTML text.
		tv_title.setMovementMethod(new ViewHelpers.ActivityLinkTarget(this, null));

		TextView tv_message = (TextView) findViewById(R.id.textview_dialog_complete_message);
		// An empty or null second hides the whole line rather than showing the common_error_code
		// format with nothing in it.
		if (AppUtils.isEmpty(str_message)) {
			tv_message.setVisibility(View.GONE);
		} else {
			tv_message.setText(getString(R.string.common_error_code, str_message));
		}

		Button btn_back_top_page = (Button) findViewById(R.id.button_back_top_page);
		btn_back_top_page.setOnClickListener(new CommonErrorClickListener(CommonError.this));
	}
	
	/**
	 * onBackPressed
	 */
	@Override
	public final void onBackPressed() {
		TopPage.startTopPage(
				this, new TopPageParams.TopPageTransition(), false);
		finish();
	}
	
}
