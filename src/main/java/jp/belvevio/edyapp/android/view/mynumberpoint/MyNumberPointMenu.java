/*
 * Runs the menu screen. When ApplyFlow reports completion, it sends the "menu end" analytics event
 * instead of the normal one, shows the finished text and area, and hides the description and the
 * entry button. The detail link, entry button and details-select button each get a listener that
 * receives this activity. startMenu opens the screen from any activity.
 */
package jp.belvevio.edyapp.android.view.mynumberpoint;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TextView;

import analytics.AnalyticsTracker;
import base.BaseActivity;
import flow.ApplyFlow;
import jp.belvevio.edyapp.R;
import listeners.DetailLinkListener;
import listeners.DetailsSelectButtonListener;
import listeners.EntryButtonListener;

public class MyNumberPointMenu extends BaseActivity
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
            // Completion picks which of the two events is sent, and only on fresh creation. A
            // restored activity sends neither.
            if (ApplyFlow.isCompleted())
            {
                // 「マイナンバーポイントメニュー（申し込み終了）」画面遷移
                AnalyticsTracker.track(null, "[Android_app]maina:menu:end", null);
            }
            else
            {
                // 「マイナンバーポイントメニュー」画面遷移
                AnalyticsTracker.track(null, "[Android_app]maina:menu", null);
            }
        }

        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.mynumberpoint_menu);

        // Checked again after the layout is set, because the visibility changes need the views
        // from the content view.
        if (ApplyFlow.isCompleted())
        {
            // 終了時の文言
            {
                TextView finishedText = (TextView) findViewById(R.id.mnp_menu_description_finished);
                finishedText.setVisibility(View.VISIBLE);
            }

            {
                TableLayout area = (TableLayout) findViewById(R.id.mnp_menu_description_finished_area);
                area.setVisibility(View.VISIBLE);
            }

            // 説明文言
            {
                TextView descriptionText = (TextView) findViewById(R.id.mnp_menu_description);
                // The general description is hidden so that only the finished text shows once
                // applying has ended.
                descriptionText.setVisibility(View.GONE);
            }

            // 「紐づける」ボタン
            {
                Button button = (Button) findViewById(R.id.mnp_menu_btn_entry);
                button.setVisibility(View.GONE);
            }
        }

        // 「詳細」リンクのテキスト
        {
            TextView textView = (TextView) findViewById(R.id.mnp_menu_detail_link);
            textView.setOnClickListener(new DetailLinkListener(this));
        }

        // 「紐づける」ボタン
        {
            Button button = (Button) findViewById(R.id.mnp_menu_btn_entry);
            // The listener is attached even when the button was hidden above. A GONE view takes no
            // clicks, so it only matters before completion.
            button.setOnClickListener(new EntryButtonListener(this));
        }

        {
            Button button = (Button) findViewById(R.id.mnp_menu_btn_details_select);
            button.setOnClickListener(new DetailsSelectButtonListener(this));
        }
    }

    /**
     * Starts the menu on top of the caller without finishing it.
     */
    public static void startMenu(Activity activity)
    {
        activity.startActivity(new Intent(activity, MyNumberPointMenu.class));
    }
}
