/*
 * Shows the maintenance screen in one of two forms chosen by a boolean. The alternate form hides
 * the back button, shows a tappable back text and swaps in the maintenance_message2 and
 * maintenance_message texts; the default form shows the back button and hides the text. The
 * boolean is passed by start and kept across recreation through onSaveInstanceState, and each form
 * gets its own click listener.
 */
package jp.belvevio.edyapp.android.common.error;

import app.error.MaintenanceBackClickListener;
import app.error.MaintenanceErrorClickListener;
import toppage.TopPageParams;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import base.BaseActivity;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.top.TopPage;

/**
 * システムエラー　メンテナンス中
 */
public class SystemErrorMaintenanceActivity extends BaseActivity {

	/**
	 * 代替のレイアウトを出すかどうか
	 */
	public boolean alternateLayout;

	/**
	 * Opens the maintenance screen (alternateLayout: the foreign-IP texts with the text link).
	 */
	public static void start(android.app.Activity activity, boolean alternateLayout) {
		android.content.Intent intent = new android.content.Intent(activity, SystemErrorMaintenanceActivity.class);
		// onCreate reads this key only when there is no saved state, and a missing extra counts as
		// false.
		intent.putExtra("TRANSITION_PARAMETER", alternateLayout);
		activity.startActivity(intent);
	}

	/**
	 * onCreate
	 */
	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.maintenance);

		final Boolean parameter;
		// A fresh start takes the intent extra; after recreation the value saved under SAVED_KEY
		// wins, so the chosen form survives, for example, a rotation.
		if (savedInstanceState == null) {
			parameter = getIntent().getBooleanExtra("TRANSITION_PARAMETER", false);
		} else {
			parameter = savedInstanceState.getBoolean("SAVED_KEY", false);
		}

		alternateLayout = parameter;

		if (alternateLayout) {
			Button back_button = (Button) findViewById(R.id.back_button);
			TextView back_text = (TextView) findViewById(R.id.back_text);
			back_button.setVisibility(View.GONE);
			back_text.setVisibility(View.VISIBLE);
			// In this form the text, not the button, carries the listener.
			back_text.setOnClickListener(new MaintenanceErrorClickListener(this));

			TextView dialog_title = (TextView) findViewById(R.id.maintenance_dialog_title);
			dialog_title.setText(R.string.maintenance_message2);
			TextView dialog_description = (TextView) findViewById(R.id.maintenance_dialog_description);
			dialog_description.setText(R.string.maintenance_message);
		} else {
			Button back_button = (Button) findViewById(R.id.back_button);
			TextView back_text = (TextView) findViewById(R.id.back_text);
			back_button.setVisibility(View.VISIBLE);
			back_button.setOnClickListener(new MaintenanceBackClickListener(this));
			back_text.setVisibility(View.GONE);
		}
	}


	/**
	 * onBackPressed
	 */
	@Override
	public final void onBackPressed() {
		TopPage.startTopPage(this, new TopPageParams.TopPageTransition(), false);
		finish();
	}

	@Override
	public final void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		// This must use the same SAVED_KEY that onCreate reads back.
		outState.putBoolean("SAVED_KEY", alternateLayout);
	}
}
