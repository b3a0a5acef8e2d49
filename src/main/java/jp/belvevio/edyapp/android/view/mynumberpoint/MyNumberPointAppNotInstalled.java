/*
 * Shows the screen that prompts the user to install the app. It sends one analytics event on first
 * creation, then gives this activity to the listeners of the install button and the top button.
 */
package jp.belvevio.edyapp.android.view.mynumberpoint;

import android.os.Bundle;
import android.widget.Button;

import analytics.AnalyticsTracker;
import base.BaseActivity;
import jp.belvevio.edyapp.R;
import listeners.InstallButtonListener;
import listeners.TopButtonListener;

public class MyNumberPointAppNotInstalled extends BaseActivity
{
    /**
     * アプリ未導入画面のアクティビティを生成する。
     * 
     * {@inheritDoc}
     */
    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        // Tracking runs only when there is no saved state, so a recreated activity does not count
        // the screen view a second time.
        if (savedInstanceState == null)
        {
            // 「アプリのインストール促進画面」画面遷移
            AnalyticsTracker.track(null, "[Android_app]maina:apply:install", null);
        }

        super.onCreate(savedInstanceState);

        setContentView(R.layout.mynumberpoint_app_not_installed);

        {
            Button button = (Button) findViewById(R.id.mnp_ani_btn_install);
            button.setOnClickListener(new InstallButtonListener(this));
        }

        {
            Button button = (Button) findViewById(R.id.mnp_ani_top_btn);
            button.setOnClickListener(new TopButtonListener(this));
        }
    }
}
