/*
 * Shows the HTML message from the "rpcsdk.intent.extra.MESSAGE" extra, rendered with Html.fromHtml
 * into one TextView beneath a toolbar whose up button closes the screen.
 */
package jp.co.valvilio.sdtd.pointcard.sdk;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import jp.belvevio.edyapp.R;

public class RPCMessageActivity extends AppCompatActivity {
	
	@Override public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rpcsdk_activity_message);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		getDelegate().setSupportActionBar(toolbar);
		ActionBar ab = getSupportActionBar();
		if (ab != null) {
			ab.setDisplayHomeAsUpEnabled(true);
			ab.show();
		}
		
		String message = getIntent().getStringExtra(
				"rpcsdk.intent.extra.MESSAGE");
		TextView titleView = (TextView) findViewById(R.id.rpcsdk_message_text);
		titleView.setText(Html.fromHtml(message));
	}
	
	@Override public final boolean onSupportNavigateUp() {
		// finish runs before the superclass handler, so up closes this screen rather than
		// navigating to a parent activity.
		finish();
		return super.onSupportNavigateUp();
	}
}
