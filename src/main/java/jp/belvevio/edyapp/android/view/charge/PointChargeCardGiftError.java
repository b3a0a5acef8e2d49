/*
 * An error screen whose close button opens the top page. The button is guarded by the shared
 * ClickTimer.lastClickTime stamp, so rapid repeat taps, including taps just made on other screens
 * that use the same stamp, are ignored. Errors inside the handler are recorded through
 * ErrorReporter. The back key opens the top page directly, with no tap guard.
 */
package jp.belvevio.edyapp.android.view.charge;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import base.BaseActivity;
import app.charge.ViewHelpers;
import click.ClickTimer;
import app.crash.ErrorReporter;
import toppage.TopPageParams;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.top.TopPage;

public class PointChargeCardGiftError extends BaseActivity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_point_charge_card_gift_error);

        Button closeButton = findViewById(R.id.button_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                try {
                    // 連打防止
                    if (ViewHelpers.isClickAllowed(ClickTimer.lastClickTime)) {
                        ClickTimer.lastClickTime = System.currentTimeMillis();
                        // Neither this path nor onBackPressed calls finish, so this screen stays
                        // on the back stack beneath the top page.
                        TopPage.startTopPage(PointChargeCardGiftError.this, new TopPageParams.TopPageTransition(), false);
                    } else {
                        long currentTimeMillis = System.currentTimeMillis();
                        if (currentTimeMillis < ClickTimer.lastClickTime) {
                            // This pulls a stamp that lies in the future, because the clock went
                            // backwards, back to 500 ms before now.
                            ClickTimer.lastClickTime = currentTimeMillis - 500L;
                        }
                    }
                } catch (Throwable e) {
                    ErrorReporter.getInstance().recordException(e);
                }
            }
        });
    }

    @Override
    public final void onBackPressed() {
        TopPage.startTopPage(this, new TopPageParams.TopPageTransition(), false);
    }

}
