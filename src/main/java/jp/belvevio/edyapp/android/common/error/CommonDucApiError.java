/*
 * Shows an API error in the dialog_complete layout. The title comes from the label of the intent's
 * UsageDetailRequest and the message from its code, formatted by common_error_code; string
 * resources are the fallback for either when it is absent or empty. The button's listener receives
 * this activity, and Back goes to the top page and closes this screen.
 */
package jp.belvevio.edyapp.android.common.error;

import app.charge.AppUtils;
import app.error.BackOnClickListener;
import app.model3.UsageDetailRequest;
import toppage.TopPageParams;

import android.os.Bundle;
import android.text.Html;
import android.widget.Button;
import android.widget.TextView;

import base.BaseActivity;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.top.TopPage;

public class CommonDucApiError extends BaseActivity {

	/**
	 * onCreate
	 */
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_complete);

		// The extra must be a UsageDetailRequest or absent; any other Serializable under this key
		// makes the cast throw.
		final UsageDetailRequest result =
				(UsageDetailRequest) getIntent().getSerializableExtra("PARAM_KEY_WEBAPI_RESULT");

		String str_title = getString(R.string.error_title);
		if (result != null) {
			String result_label = result.label;
			if (!AppUtils.isEmpty(result_label)) {
				str_title = result_label;
			}
		}

		String str_message = getString(R.string.error_message);
		if (result != null) {
			String result_code = result.code;
			if (!AppUtils.isEmpty(result_code)) {
				// コード「19800003000」も結果コードとして表示する
				if ("19800003000".equals(result_code)) {
					str_message = null;
					if (AppUtils.isEmpty(str_message)) {
						str_message = result_code;
					}
				} else {
					str_message = result_code;
				}
			}
		}

		TextView tv_title = (TextView) findViewById(R.id.textview_dialog_complete_title);
		tv_title.setText(Html.fromHtml(str_title));
		TextView tv_message = (TextView) findViewById(R.id.textview_dialog_complete_message);
		tv_message.setText(getString(R.string.common_error_code, str_message));
		Button btn_back_top_page = (Button) findViewById(R.id.button_back_top_page);

		btn_back_top_page.setOnClickListener(
				new BackOnClickListener(
						CommonDucApiError.this));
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
