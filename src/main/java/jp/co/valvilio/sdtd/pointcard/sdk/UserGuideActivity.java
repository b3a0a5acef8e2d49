/*
 * Pages through the guide in a ViewPager that is tied to a circle indicator. The button label
 * changes with the page. clickSkip stores the guide-shown flag under the same key RPCInitActivity
 * reads and returns RESULT_OK. Leaving any other way produces no OK result, and RPCInitActivity
 * then finishes.
 */
package jp.co.valvilio.sdtd.pointcard.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.viewpager.widget.ViewPager;

import androidx.appcompat.app.AppCompatActivity;

import core.SdkState;
import core.UserGuidePagerAdapter;

import jp.co.valvilio.sdtd.pointcard.sdk.utility.CirclePageIndicator;
import jp.belvevio.edyapp.R;

public class UserGuideActivity extends AppCompatActivity {
	public Button skipButton;

	@Override public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rpcsdk_activity_userguide);
		skipButton = (Button) findViewById(
				R.id.rpcsdk_skip_button);

		ViewPager viewPager = (ViewPager) findViewById(R.id.rpcsdk_userguide_pager);
		viewPager.setAdapter(new UserGuidePagerAdapter(getSupportFragmentManager()));
		CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.rpcsdk_userguide_circle_indicator);
		indicator.setViewPager(viewPager);
		// The page listener is registered on the indicator rather than on the pager, so page
		// changes reach it through the indicator.
		indicator.setOnPageChangeListener(new GuidePageChangeListener());
	}

	public void clickSkip(View view) {
		final SharedPreferences prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		String userGuideShownKey = SdkState.getOwningPackage(this) +
				".rpc.user_guide_shown";
		editor.putBoolean(userGuideShownKey, true);
		editor.apply();
		setResult(RESULT_OK);
		finish();
	}

	public final class GuidePageChangeListener extends ViewPager.SimpleOnPageChangeListener {
		@Override public final void onPageSelected(int position) {
			// Position 2, the third page counting from zero, labels the button "close"; every
			// other page labels it "skip".
			if (position + 1 == 3) {
				skipButton.setText(R.string.rpcsdk_close);
			} else {
				skipButton.setText(R.string.rpcsdk_skip);
			}
		}
	}
}
