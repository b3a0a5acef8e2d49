/*
 * Shows the screen for an accepted application. It tracks the view only on fresh creation and
 * gives this activity to the listeners of the "apply with another provider" and "back to top"
 * buttons.
 */
package jp.belvevio.edyapp.android.view.mynumberpoint;

import android.os.Bundle;
import android.widget.Button;

import analytics.AnalyticsTracker;
import base.BaseActivity;
import jp.belvevio.edyapp.R;
import listeners.AppliedTopListener;
import listeners.OtherApplyListener;

public class MyNumberPointApplied extends BaseActivity
{
    /**
     * アクティビティを生成する。
     * 
     * {@inheritDoc}
     */
    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        if (null == savedInstanceState)
        {
            // 「申し込み受付済み画面」画面遷移
            AnalyticsTracker.track(null, "[Android_app]maina:apply:applied", null);
        }
        super.onCreate(savedInstanceState);

        // The layout must be in place before the findViewById calls below can find these buttons.
        setContentView(R.layout.mynumberpoint_applied);

        // 「別の事業者と申し込む」のボタン
        {
            Button button = (Button) findViewById(R.id.mnpa_other_apply_button);
            button.setOnClickListener(new OtherApplyListener(this));
        }

        // 「トップへ戻る」のボタン
        {
            Button button = (Button) findViewById(R.id.mnpa_top_btn);
            button.setOnClickListener(new AppliedTopListener(this));
        }
    }
}
