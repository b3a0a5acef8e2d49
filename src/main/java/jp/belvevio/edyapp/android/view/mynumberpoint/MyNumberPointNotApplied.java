/*
 * Shows the screen for when no application exists. It tracks the view on fresh creation only and
 * gives the back button a listener that receives this activity.
 */
package jp.belvevio.edyapp.android.view.mynumberpoint;

import android.os.Bundle;
import android.widget.Button;

import analytics.AnalyticsTracker;
import base.BaseActivity;
import jp.belvevio.edyapp.R;
import listeners.NotAppliedBackListener;

public class MyNumberPointNotApplied extends BaseActivity
{
    /**
     * {@inheritDoc}
     */
    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        if (null == savedInstanceState)
        {
            // 「申し込みなし画面」画面遷移
            AnalyticsTracker.track(null, "[Android_app]maina:statement:nothing", null);
        }
        super.onCreate(savedInstanceState);

        // The layout must be set before findViewById can find the back button.
        setContentView(R.layout.mynumberpoint_not_applied);

        // 「戻る」ボタン
        {
            Button button = (Button) findViewById(R.id.mnpna_back_btn);
            button.setOnClickListener(new NotAppliedBackListener(this));
        }
    }
}
